/*
 * Drives a pick, crop and upload flow across activity results. doPickPhotoFromGallery records the
 * upload URL and opens the picker, and cropPhoto starts a square crop. onCropped saves the
 * returned bitmap and uploads it on a worker thread behind a progress dialog. The same instance
 * must serve every step, because mUrl is set in the first step and read in the last. Every ending,
 * including a failed save, reaches callLua, which sends exactly one event under mKey.
 */
package com.lanveria.entity.images;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.lanveria.entity.common.OnThreadTask;
import com.lanveria.entity.common.RequestResult;
import com.lanveria.entity.common.ThreadTask;
import com.lanveria.entity.common.utils.BitmapUtil;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.entity.file.FileUpload;
import com.lanveria.made.AppActivity;
import com.lanveria.texas.pokerking.R;

import java.io.File;
import java.util.TreeMap;

/**
 * 从图库选图、裁剪，保存成PNG后上传；结果以key事件通知Lua：
 * 成功时带服务器的返回(result)和文件名(imageName)，失败时CallResult为1
 */
public class SaveImage {
	/**图库选图、裁剪的请求号，Game.onActivityResult按这些处理**/
	private static final int PHOTO_PICKED = 1001;
	private static final int PHOTO_CROPPED = 1003;
	/**拍照保存的文件名，在图片目录下**/
	private static final String CAMERA_FILE = "camera.jpg";
	/**裁剪后的边长**/
	private static final int CROP_SIZE = 150;
	/**
	 * Upload timeout in milliseconds, applied to both connect and read.
	 */
	private static final int UPLOAD_TIMEOUT = 20000;

	private Activity mActivity;
	private String mKey;
	private String mUrl;

	public SaveImage(Activity activity, String key) {
		mActivity = activity;
		mKey = key;
	}

	/**记下上传地址，打开图库选图**/
	public void doPickPhotoFromGallery(String url) {
		mUrl = url;
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		mActivity.startActivityForResult(intent, PHOTO_PICKED);
	}

	/**裁剪图片；uri为null时裁剪拍照的文件**/
	public void cropPhoto(Uri uri) {
		if (uri == null) {
			// A null uri selects the camera file in the image directory, i.e.
			// <imagePath>/camera.jpg.
			uri = Uri.fromFile(new File(AppActivity.mActivity.getImagePath(), CAMERA_FILE));
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP_SIZE);
		intent.putExtra("outputY", CROP_SIZE);
		// Asks the crop activity to return the bitmap in the result's "data" extra, which
		// onCropped reads.
		intent.putExtra("return-data", true);
		mActivity.startActivityForResult(intent, PHOTO_CROPPED);
	}

	/**保存裁剪结果并在工作线程上传**/
	public void onCropped(Intent data) {
		// A null intent gives a null photo, which is passed to saveBitmapAsFile as it is.
		Bitmap photo = data == null ? null : (Bitmap) data.getParcelableExtra("data");
		final long time = System.currentTimeMillis();
		final String imagePath = AppActivity.mActivity.getImagePath();
		// The file is named after the millisecond time, e.g. time 1234567 gives "1234567.png"; a
		// null return means the save failed.
		final String fileName = BitmapUtil.saveBitmapAsFile(photo, imagePath, time + ".png",
				Bitmap.CompressFormat.PNG);
		if (fileName == null) {
			callLua(null, null);
			return;
		}
		// A one-element array lets the anonymous callbacks share the upload result: onThreadRun
		// writes it, and onAfterUIRun reads it afterwards.
		final RequestResult[] result = new RequestResult[1];
		ThreadTask.start(mActivity, mActivity.getResources().getString(R.string.progress), false,
				new OnThreadTask() {
					@Override
					public void onThreadRun() {
						// imagePath + fileName is plain concatenation, so getImagePath must end
						// with a separator. The time field is sent in whole seconds, e.g. 1234567
						// ms becomes "1234".
						result[0] = new FileUpload().upload(mUrl, imagePath + fileName, fileName,
								UPLOAD_TIMEOUT, String.valueOf(time / 1000), "file", "image/png");
					}

					@Override
					public void onAfterUIRun() {
						callLua(result[0], fileName);
					}

					@Override
					public void onUIBackPressed() {
					}
				});
	}

	/**上传成功(code 0)时发结果和文件名，否则通知失败**/
	private void callLua(RequestResult result, String fileName) {
		String json = null;
		// Only code 0 counts as success; an HTTP status code and the I/O error -1 both lead to the
		// failure event.
		if (result != null && result.code == 0) {
			TreeMap<String, Object> map = new TreeMap<String, Object>();
			map.put("result", result.data);
			map.put(HandMachine.kImageName, fileName);
			json = new JsonUtil(map).toString();
		}
		final String strmap = json;
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				if (strmap != null) {
					HandMachine.getHandMachine().luaCallEvent(mKey, strmap);
				} else {
					HandMachine.getHandMachine().luaCallEventFail(mKey, null);
				}
			}
		});
	}
}
