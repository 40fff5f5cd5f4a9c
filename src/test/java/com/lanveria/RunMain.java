package com.lanveria;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** The start: runs Game under Robolectric (InteractiveSession) outside of surefire. */
public class RunMain {
	public static void main(String[] args) {
		Result r = new JUnitCore().run(InteractiveSession.class);
		for (Failure f : r.getFailures()) {
			System.out.println("FAILURE: " + f.getTestHeader() + ": " + f.getMessage());
			System.out.println(f.getTrace());
		}
		// Robolectric leaves a non-daemon main thread alive, so leave the JVM explicitly.
		System.exit(r.wasSuccessful() ? 0 : 1);
	}
}
