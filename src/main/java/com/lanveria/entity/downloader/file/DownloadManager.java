/*
 * Downloads one URL on a new thread into a directory and reports the outcome to Lua under
 * kDownloadFile. On HTTP 200 it sends the caller's flags plus a filePath entry as JSON; otherwise
 * it sends a failure that carries the URL. The three-argument constructor uses the app's external
 * Downloads directory, or a download folder in internal storage when that is unavailable. The flag
 * map is copied into a new map, so the caller's map is left unchanged.
 */
package com.lanveria.entity.downloader.file;

import android.os.Environment;

import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.entity.file.FileUtil;
import com.lanveria.made.AppActivity;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * 在工作线程下载文件，保存后把文件路径和标记发给Lua（downloadFile），失败时通知失败
 */
public class DownloadManager {
	/**连接和读取的超时，毫秒**/
	private static final int TIMEOUT = 10 * 1000;
	private final String mUrl;
	private final String mSavePath;
	private final String mFileName;
	/**原样带回给Lua的标记**/
	private final HashMap<String, String> mFlagMap;

	public DownloadManager(String url, String savePath, String fileName,
			HashMap<String, String> flagMap) {
		mUrl = url;
		mSavePath = savePath;
		mFileName = fileName;
		mFlagMap = flagMap;
	}

	/**保存到应用的下载目录**/
	public DownloadManager(String url, String fileName, HashMap<String, String> flagMap) {
		this(url, getDownloadDir(), fileName, flagMap);
	}

	/**
	 * getExternalFilesDir returns null when shared storage is unavailable, which is why the
	 * internal fallback exists.
	 */
	private static String getDownloadDir() {
		File dir = AppActivity.mActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (dir == null) {
			dir = new File(AppActivity.mActivity.getFilesDir(), "download");
		}
		return dir.getAbsolutePath();
	}

	public void startDownload() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String json = null;
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(mUrl).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					// Any other status leaves json null and is reported as a failure.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						File file = new FileUtil().write2SDFromInput(mSavePath, mFileName,
								conn.getInputStream());
						// TreeMap sorts keys, giving the JSON a stable key order; a flag named
						// filePath is overwritten by the next line.
						TreeMap<String, Object> map = new TreeMap<String, Object>(mFlagMap);
						map.put("filePath", file.getAbsolutePath());
						json = new JsonUtil(map).toString();
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				// Called after finally, so the connection is closed before the result goes out; a
				// null json means failure.
				sendResult(json);
			}
		}).start();
	}

	private void sendResult(final String json) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				if (json == null) {
					// The failure event carries the URL instead of the flags.
					HandMachine.getHandMachine().luaCallEventFail(HandMachine.kDownloadFile, mUrl);
				} else {
					HandMachine.getHandMachine().luaCallEvent(HandMachine.kDownloadFile, json);
				}
			}
		});
	}
}
