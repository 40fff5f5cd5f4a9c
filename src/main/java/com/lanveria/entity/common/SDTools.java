/*
 * Storage helpers. One checks whether external storage is mounted, one saves a bitmap as PNG
 * through BitmapUtil, and one copies the bundled man and woman drawables into a directory as PNG
 * files. copyDrawable skips any file that already exists, so repeated calls never overwrite an
 * earlier copy.
 */
package com.lanveria.entity.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.lanveria.entity.common.utils.BitmapUtil;
import com.lanveria.texas.pokerking.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SD卡和图片文件
 */
public class SDTools {
	private static final String TAG = "SDTools";

	/**SD卡是否可写**/
	public static boolean isExternalStorageWriteable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**把图片存为 path + name + ".png"**/
	public static void saveBitmap(Context context, String path, String name, Bitmap bitmap) {
		// path is joined by plain concatenation, so it must end with a separator; ".png" is
		// appended to name.
		BitmapUtil.saveBitmapAsFile(bitmap, path, name + ".png", Bitmap.CompressFormat.PNG);
	}

	/**把自带的默认头像 man.png、woman.png 存到图片目录，已有的不再写**/
	public static void batchSaveBmp(Context context, String path) {
		// Same rule: path must end with a separator, e.g. "/x/img/" gives "/x/img/man.png".
		copyDrawable(context, R.drawable.man, new File(path + "man.png"));
		copyDrawable(context, R.drawable.woman, new File(path + "woman.png"));
	}

	private static void copyDrawable(Context context, int id, File file) {
		if (file.exists()) {
			return;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getResources().openRawResource(id);
			out = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			int n;
			// read returns -1 at end of stream, and the > 0 test stops there.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			Log.d(TAG, e.toString());
			// Removes the partial file; otherwise the exists check above would skip it on the next
			// call.
			file.delete();
		} finally {
			close(in);
			close(out);
		}
	}

	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
