package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the push SDK's PushManager, which is not available here: it connects to no push
 * server. initialize gives this installation a client id (a random id made once and kept in the
 * app's preferences, as the SDK keeps the id its server gives); getClientid returns the kept id,
 * or null while the SDK was never initialized on this device.
 */
public class PushManager {
	private static final String PREFS_NAME = "push_sdk";
	private static final String KEY_CID = "cid";
	private static PushManager instance;

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	public synchronized void initialize(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs.getString(KEY_CID, null) == null) {
			prefs.edit().putString(KEY_CID, UUID.randomUUID().toString().replace("-", "")).commit();
		}
	}

	public synchronized String getClientid(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_CID, null);
	}
}
