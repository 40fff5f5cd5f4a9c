/*
 * Downloads an XML file on a background thread, saves it under the app's XML directory, and passes
 * its MD5 and its JSON form to Lua as the systemXml event. systemXmlToJson only parses the URL and
 * starts DownLoadTask. A malformed URL or any I/O or JSON failure is printed, and no event is
 * sent.
 */
package com.lanveria.entity.common.utils;

import android.os.AsyncTask;

import com.lanveria.entity.core.HandMachine;
import com.lanveria.entity.file.FileUtil;
import com.lanveria.made.AppActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**
 *======================================================
 *
 * 类说明: 解析大厅重要XML到JSON,传给Lua端
 * 
 *======================================================
 */
public class SystemXmlUtil {

	public static void systemXmlToJson(String strUrl) {

		URL url;

		try {
			url = new URL(strUrl);
			DownLoadTask down = new DownLoadTask();
			down.execute(url);

		} catch (MalformedURLException e) {
			
			e.printStackTrace();
		}

	}

	static class DownLoadTask extends AsyncTask<URL, Void, Void> {

		@Override
		protected Void doInBackground(final URL... params) {

			HttpURLConnection httpConnection;
			try {
				URLConnection urlConnection = params[0].openConnection();
				urlConnection.setConnectTimeout(10 * 1000);
				httpConnection = (HttpURLConnection) urlConnection;
				httpConnection.setDoInput(true);

				try {

					InputStream is = new BufferedInputStream(httpConnection.getInputStream());
					FileUtil fileUtil = new FileUtil();
					String path = fileUtil.getXmlDir();
					String fileName = params[0].getFile();

					// Keeps only the last path segment as the file name, so /conf/hall.xml becomes
					// hall.xml. A name whose only slash is at index 0, such as /hall.xml, is left
					// unchanged.
					if (fileName.lastIndexOf("/") > 0) {
						fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
					}
					File resultFile = fileUtil.write2SDFromInput(path, fileName, is);
					String md5Str = fileUtil.getFileMD5(resultFile);
					String resultStr = fileUtil.getFile2Str(resultFile);
					try {
						// The XML is converted to JSON text, which is then stored as a string
						// value. Lua therefore gets an object whose json_data field holds nested
						// JSON text beside the md5 field.
						String jsonData = XML.toJSONObject(resultStr).toString();
						TreeMap<String, String> map = new TreeMap<String, String>();
						map.put("md5", md5Str);
						map.put("json_data", jsonData);
						final String jsonStr = new JSONObject(map).toString();

						AppActivity.mActivity.runOnLuaThread(new Runnable() {
							@Override
							public void run() {
								HandMachine.getHandMachine().luaCallEvent("systemXml", jsonStr);
							}
						});
				
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} finally {
					// Runs even when reading, writing, hashing or converting throws, so the
					// connection is closed on every path once it has been opened.
					httpConnection.disconnect();
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

}
