/*
 * Builds a multipart/form-data POST by hand: a text part named time, then one file part streamed
 * from disk, then the closing boundary. It turns the reply into a RequestResult. Any IOException,
 * including a missing file, gives code -1, so callers treat only code 0 as success.
 */
package com.lanveria.entity.file;

import com.lanveria.entity.common.RequestResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 以multipart/form-data上传一个文件和时间字段
 */
public class FileUpload {
	private static final String LINE_END = "\r\n";

	/**
	 * 文件放在表单字段fileKey下，time放在字段"time"；timeout为连接和读取超时（毫秒）。
	 * HTTP 200 时code为0、data为服务器返回内容，否则code为HTTP状态码或-1
	 */
	public RequestResult upload(String url, String filePath, String fileName, int timeout,
			String time, String fileKey, String mimeType) {
		RequestResult result = new RequestResult();
		// The boundary is four dashes plus the current milliseconds; it must not appear anywhere
		// inside the body.
		String boundary = "----" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			// Each part opens with "--" plus the boundary, and a blank line ends its headers; the
			// file bytes follow directly after the last header block.
			out.write(("--" + boundary + LINE_END
					+ "Content-Disposition: form-data; name=\"time\"" + LINE_END + LINE_END
					+ time + LINE_END
					+ "--" + boundary + LINE_END
					+ "Content-Disposition: form-data; name=\"" + fileKey + "\"; filename=\""
					+ fileName + "\"" + LINE_END
					+ "Content-Type: " + mimeType + LINE_END + LINE_END).getBytes("UTF-8"));
			// FileUtil.copy closes the file stream when it finishes, including on a write error.
			FileUtil.copy(new FileInputStream(new File(filePath)), out);
			// The last boundary ends with an extra "--", which marks the end of the form.
			out.write((LINE_END + "--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
			out.close();

			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				result.code = 0;
				ByteArrayOutputStream answer = new ByteArrayOutputStream();
				FileUtil.copy(conn.getInputStream(), answer);
				result.data = answer.toString("UTF-8");
			} else {
				// data stays null for any non-200 status.
				result.code = code;
			}
		} catch (IOException e) {
			e.printStackTrace();
			result.code = -1;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}
}
