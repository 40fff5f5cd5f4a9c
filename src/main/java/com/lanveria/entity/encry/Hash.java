package com.lanveria.entity.encry;

import android.util.Log;

import com.lanveria.common.LanveriaApp;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 安装包的校验值
 */
public class Hash {

	/**安装包文件（sourceDir）的MD5，读不到时为null**/
	public String giveHash() {
		String path = LanveriaApp.getApplication().getApplicationInfo().sourceDir;
		InputStream in = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			in = new FileInputStream(path);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				md.update(buf, 0, n);
			}
			return Md5.toHex(md.digest());
		} catch (IOException e) {
			Log.d("Hash", e.toString());
			return null;
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
