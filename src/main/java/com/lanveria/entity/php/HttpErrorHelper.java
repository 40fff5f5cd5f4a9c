/*
 * Checks whether a URL answers over HTTP within a five-second connect and read limit.
 */
package com.lanveria.entity.php;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 检测网络：向url发请求，看有没有应答
 */
public class HttpErrorHelper {
	/**连接和读取的超时，毫秒**/
	private static final int TIMEOUT = 5000;

	/**url在超时内有HTTP应答时为true；无应答、url错误或为null时为false**/
	public boolean ping(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// Any HTTP status counts as an answer, including 404 or 500. Only a response that is
			// not valid HTTP gives -1.
			return conn.getResponseCode() != -1;
		} catch (Exception e) {
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
