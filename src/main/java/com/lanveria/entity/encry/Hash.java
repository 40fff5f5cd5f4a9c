/*
 * Hashes the installed package file at sourceDir with FileUtil.getFileMD5; a read error is logged
 * and yields null.
 */
package com.lanveria.entity.encry;

import android.util.Log;

import com.lanveria.common.LanveriaApp;
import com.lanveria.entity.file.FileUtil;

import java.io.File;
import java.io.IOException;

/**
 * 安装包的校验值
 */
public class Hash {

	/**安装包文件（sourceDir）的MD5，读不到时为null**/
	public String giveHash() {
		String path = LanveriaApp.getApplication().getApplicationInfo().sourceDir;
		try {
			return new FileUtil().getFileMD5(new File(path));
		} catch (IOException e) {
			Log.d("Hash", e.toString());
			return null;
		}
	}
}
