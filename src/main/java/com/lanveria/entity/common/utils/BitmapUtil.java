/*
 * Static Bitmap helpers with no shared state: two scalers, PNG encoding to bytes, writing a bitmap
 * to a file, a circular crop with an optional border, and a save over a white background.
 * saveBitmapAsWhiteFile builds on saveBitmapAsFile, flattening the image onto white first and then
 * handing the copy over.
 */
package com.lanveria.entity.common.utils;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具类
 *
 */
public class BitmapUtil {

	/**
	 * 按目标尺寸缩放图片，目标尺寸无效时保持原尺寸
	 * @param src		源图片
	 * @param reqWidth	目标宽度
	 * @param reqHeight	目标高度
	 * @param matrix	附加变换矩阵，可为null
	 * @return 缩放后的图片，源图片为空或已回收时返回null
	 */
	public static Bitmap createScaledBitmap(Bitmap src, int reqWidth, int reqHeight, Matrix matrix)
	{
		if (src == null || src.isRecycled()) return null;
		int width = src.getWidth();
		int height = src.getHeight();
		// A zero or negative target in either dimension keeps both dimensions at the source size.
		if (reqWidth <= 0 || reqHeight <= 0)
		{
			reqWidth = width;
			reqHeight = height;
		}
		Matrix m = matrix;
		if (reqWidth == width && reqHeight == height)
		{
			// With nothing to change, the source itself is returned rather than a copy, so
			// recycling the result also recycles the source.
			if (m == null) return src;
		} else
		{
			if (m == null) m = new Matrix();
			// preScale modifies the caller's matrix when one is passed, putting the scale before
			// that matrix's own transform. Example: 200x100 to 100x100 prescales by 0.5 and 1.0.
			m.preScale((float) reqWidth / width, (float) reqHeight / height);
		}
		// The matrix acts on the whole source, and filter true smooths the resampled pixels.
		return Bitmap.createBitmap(src, 0, 0, width, height, m, true);
	}

	/**
	 * 缩放图片
	 * @param bitmap	源图片
	 * @param w			目标宽度
	 * @param h			目标高度
	 * @return 缩放后的图片
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap,float w,float h){
		if(null == bitmap){
			return null;
		}
		float wi = bitmap.getWidth();
		float hi = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// Example: 400x200 to w 100, h 100 gives scales 0.25 and 0.5, so the result is 100x100 and
		// the aspect ratio is not kept.
		float scaleW = w/wi;
		float scaleH = h/hi;
		matrix.postScale(scaleW, scaleH);
		return Bitmap.createBitmap(bitmap, 0, 0, (int) wi,
				(int) hi, matrix, true);
	}
	
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle)
	{
		if (bmp == null) return null;
		byte[] output = null;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect on the output.
		bmp.compress(CompressFormat.PNG, 100, byteArrayOutputStream);
		// Recycling comes only after compress, because encoding needs the pixels and by then the
		// bytes are already in the stream.
		if (needRecycle)
		{
			bmp.recycle();
		}
		output = byteArrayOutputStream.toByteArray();

		try
		{
			byteArrayOutputStream.close();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return output;
	}

	
	/**
	 * @param bmp		源图片
	 * @param filePath	保存目录，直接与文件名拼接
	 * @param filename	文件名
	 * @return 成功时返回文件名，参数无效、创建或写入文件失败时返回null
	 */
	public static String saveBitmapAsFile(Bitmap bmp, String filePath,String filename,CompressFormat compressFormat)
	{
		if (filePath == null || filePath.length() == 0 || filename == null || filename.length() == 0)
			return null;
		if (bmp == null)
			return null;
		if (bmp.isRecycled()) return null;

		// No separator is added: filePath "/a/b/" with "x.png" gives /a/b/x.png, while "/a/b"
		// gives /a/bx.png.
		String strPath = filePath + filename;
		File file = new File(strPath);
		try
		{
			// Any existing file is replaced; if createNewFile throws, for example when the
			// directory does not exist, the method returns null.
			if (file.exists()) file.delete();
			file.createNewFile();
		} catch (IOException e)
		{
			
			return null;
		}
		strPath = file.getAbsolutePath();
		FileOutputStream fos = null;
		boolean saved = false;
		try
		{
			 fos = new FileOutputStream(strPath);
			if (null != fos)
			{
				// The quality 90 applies to lossy formats such as JPEG and is ignored for PNG;
				// saved holds the result of compress.
				saved = bmp.compress(compressFormat, 90, fos);
				fos.flush();
				fos.close();
			}

		} catch (FileNotFoundException e)
		{
			// fos stays null here and saved stays false.
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
			saved = false;
			// flush 失败时流还没有关闭
			try
			{
				fos.close();
			} catch (IOException e1)
			{
			}
		}
		// The caller gets back the bare filename, not the absolute path.
		return saved ? filename : null;
	}
	
	/**
	 * @param resbmp		源图片
	 * @param cw			边框宽度
	 * @param cr			边框颜色
	 * @return 圆形图片
	 */
	public static Bitmap createCircleBitmap(Bitmap resbmp, int cw, int cr){
		if(null==resbmp){
			return null;
		}
		int sw = resbmp.getWidth();
		int sh = resbmp.getHeight();
		//取宽高较小值，保证是正方形
		int w = Math.min(sw, sh);
		//以下是画圆
		int radius = w / 2;
		final int left = 0;
		final int top = 0;
		//new一个正方形画布
		Bitmap b = Bitmap.createBitmap(w, w, Config.ARGB_8888);
		//把创建的bitmap作为画板
		Canvas canvas = new Canvas(b);
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		//先画出一个圆
		canvas.drawCircle(left+radius, top+radius, radius, paint);
		//设置两张图片相交时的模式 SRC_IN取两层图像交集部份
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		//把原始图像画到画板上面
		canvas.drawBitmap(resbmp, left, top, paint);
		
		//画圆形边框
		//如果cw大于0，绘制边框部分
		if(cw>0){
			paint.setColor(cr);
			paint.setStyle(Style.STROKE);
			// The stroke straddles the circle's edge, so about half of cw falls outside the bitmap
			// and is cut off.
			paint.setStrokeWidth(cw);
			canvas.drawCircle(left+radius, top+radius, radius, paint);
		}
		
		return b;
	}
	
	/**
	 * 将图片绘制在白色背景上，并以"WHITE_"前缀的文件名保存
	 * @param bmp				源图片
	 * @param filePath			保存目录
	 * @param filename			文件名
	 * @param compressFormat	压缩格式
	 * @return 源图片为空时返回null，否则返回空串
	 */
	public static String saveBitmapAsWhiteFile(Bitmap bmp, String filePath,String filename,CompressFormat compressFormat){
		if(null==bmp){
			return null;
		}
		
		//创建一张图片,大小和原图一样
	    Bitmap whiteBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Config.ARGB_8888);
	    //创建画板
	    Canvas canvas = new Canvas(whiteBitmap);
	    //绘制白色背景
	    canvas.drawColor(Color.WHITE);
	    //绘制图片
	    canvas.drawBitmap(bmp, 0, 0, null);
	    canvas.save(Canvas.ALL_SAVE_FLAG);
	    canvas.restore();
	    // The result of saveBitmapAsFile is discarded, so a failed write still returns "".
	    saveBitmapAsFile(whiteBitmap, filePath, "WHITE_"+filename, compressFormat);
		return "";//源图片不为空时返回非null
	}

}
