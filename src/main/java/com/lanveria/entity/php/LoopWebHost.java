/*
 * Pings every host in the array at once on a pool with one thread per host. It takes the first URL
 * whose ping succeeds and reports it to Lua as {"url": ...} under kChooseBestUrl. When there are
 * no hosts, or none answer, it raises the failure event instead.
 */
package com.lanveria.entity.php;

import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;

import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

/**
 * 同时试各个服务器地址，把最先应答的发给Lua（chooseBestUrl），都不应答时通知失败
 */
public class LoopWebHost {

	public void loop(final JSONArray hosts) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String best = null;
				int count = hosts.length();
				if (count > 0) {
					// With one thread per host, every ping starts at once. For count 0 no pool is
					// made and the result is null.
					ExecutorService pool = Executors.newFixedThreadPool(count);
					CompletionService<String> service = new ExecutorCompletionService<String>(pool);
					for (int i = 0; i < count; i++) {
						// A missing entry gives a null URL. Its ping fails, so it returns null and
						// can never be chosen.
						final String url = hosts.optString(i, null);
						service.submit(new Callable<String>() {
							@Override
							public String call() {
								return new HttpErrorHelper().ping(url) ? url : null;
							}
						});
					}
					try {
						// 按应答先后取结果，第一个通的就是最快的
						for (int i = 0; i < count && best == null; i++) {
							// take() returns tasks in the order they finish, so failed pings that
							// finish first are skipped. The loop stops at the first non-null URL,
							// or after all count results.
							best = service.take().get();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// shutdownNow interrupts the pings still running once a winner is found.
					pool.shutdownNow();
				}
				// Reached in every case, so Lua always receives either a URL or a failure.
				sendResult(best);
			}
		}).start();
	}

	private void sendResult(final String best) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				if (best == null) {
					HandMachine.getHandMachine().luaCallEventFail(HandMachine.kChooseBestUrl, null);
					return;
				}
				TreeMap<String, Object> map = new TreeMap<String, Object>();
				map.put("url", best);
				HandMachine.getHandMachine().luaCallEvent(HandMachine.kChooseBestUrl,
						new JsonUtil(map).toString());
			}
		});
	}
}
