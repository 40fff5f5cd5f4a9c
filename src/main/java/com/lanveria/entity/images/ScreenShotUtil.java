/*
 * Captures a rectangle of the current GL framebuffer as a Bitmap and saves bitmaps as PNG through
 * BitmapUtil.
 */
package com.lanveria.entity.images;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.lanveria.entity.common.utils.BitmapUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 截屏：读取GL画面，保存为PNG
 */
public class ScreenShotUtil {

	/**读取当前GL画面的一块（须在GL线程），上下翻转成Bitmap**/
	public static Bitmap saveGLPixels(int x, int y, int w, int h, Bitmap.Config config) {
		// Four bytes per RGBA pixel; little-endian order makes each int read back as 0xAABBGGRR.
		ByteBuffer buffer = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.LITTLE_ENDIAN);
		GLES20.glReadPixels(x, y, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
		int[] rgba = new int[w * h];
		buffer.asIntBuffer().get(rgba);
		int[] argb = new int[w * h];
		for (int i = 0; i < h; i++) {
			for (int j = 0; j < w; j++) {
				// RGBA字节按小端读成ABGR整数，交换R和B得到ARGB；GL的第一行在最下面
				int pixel = rgba[i * w + j];
				int red = (pixel << 16) & 0x00ff0000;
				int blue = (pixel >> 16) & 0x000000ff;
				// Example: bytes R=0x11, G=0x22, B=0x33, A=0xFF read as 0xFF332211; keeping A and
				// G, moving R up and B down gives 0xFF112233. Row i is written to row h-1-i.
				argb[(h - i - 1) * w + j] = (pixel & 0xff00ff00) | red | blue;
			}
		}
		return Bitmap.createBitmap(argb, w, h, config);
	}

	/**把bmp以PNG写到path下的fileName；没有文件名时不写**/
	public static void saveBitmap(Bitmap bmp, String path, String fileName) {
		BitmapUtil.saveBitmapAsFile(bmp, path, fileName, Bitmap.CompressFormat.PNG);
	}
}
