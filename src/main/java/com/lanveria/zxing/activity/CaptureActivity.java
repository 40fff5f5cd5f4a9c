/*
 * Shows a camera preview and tries to decode a QR code from one frame at a time. On success it
 * returns RESULT_OK with the text in the extra "result". The camera is opened in onResume and
 * released in onPause. The preview starts only once both the camera and the surface exist,
 * whichever comes second.
 */
package com.lanveria.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.EnumSet;
import java.util.Hashtable;

/**
 * 扫描二维码：显示相机预览，逐帧识别，识别到后以RESULT_OK返回，文字在extra "result"中；
 * 返回键结束时为RESULT_CANCELED
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final String TAG = "CaptureActivity";
	private Camera mCamera;
	private Camera.Size mPreviewSize;
	/**预览画面可用时不为null**/
	private SurfaceHolder mHolder;
	/**
	 * One reader is reused for every frame. The hints set in onCreate limit it to QR codes.
	 */
	private final MultiFormatReader mReader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		mReader.setHints(hints);
		SurfaceView preview = new SurfaceView(this);
		preview.getHolder().addCallback(this);
		setContentView(preview);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open() opens the first back-facing camera. It returns null when there is none
			// and throws when the camera cannot be opened, and both cases finish below.
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			// 没有相机或相机被占用
			Log.e(TAG, "open camera failed", e);
		}
		if (mCamera == null) {
			finish();
			return;
		}
		// This rotates only the on-screen preview. Frames reach onPreviewFrame in the sensor's own
		// orientation.
		mCamera.setDisplayOrientation(90);
		mPreviewSize = mCamera.getParameters().getPreviewSize();
		// A one-shot callback delivers only the next frame, so at most one frame is being decoded
		// at a time. onPreviewFrame sets it again after a miss.
		mCamera.setOneShotPreviewCallback(this);
		// The surface may not exist yet. If it doesn't, surfaceCreated starts the preview later.
		if (mHolder != null) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		try {
			mCamera.setPreviewDisplay(mHolder);
		} catch (IOException e) {
			Log.e(TAG, "preview display failed", e);
		}
		mCamera.startPreview();
	}

	/**识别一帧（NV21，前面是亮度）；没有识别到就等下一帧**/
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Guards against a frame delivered after onPause has released the camera.
		if (mCamera == null) {
			return;
		}
		// Reads only the first width*height bytes, which in NV21 are the luminance plane. For
		// 640x480 that is 307200 bytes, and the color data after them is ignored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, mPreviewSize.width,
				mPreviewSize.height, 0, 0, mPreviewSize.width, mPreviewSize.height, false);
		Result result = null;
		try {
			result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
		} finally {
			// decodeWithState keeps state between calls, so the reader is reset after every frame
			// whether or not it found a code.
			mReader.reset();
		}
		if (result == null) {
			// A ReaderException means no code was found in this frame, so the callback is set
			// again for the next one.
			mCamera.setOneShotPreviewCallback(this);
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("result", result.getText());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		// The camera may not be open yet. If it isn't, onResume starts the preview once it is.
		if (mCamera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHolder = null;
	}
}
