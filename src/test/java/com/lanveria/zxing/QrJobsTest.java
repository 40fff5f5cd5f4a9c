/*
 * Checks the QR events end to end with ZXing and Robolectric. The crateQRcode event writes a PNG,
 * createShareQRcode writes two cards 700 pixels high, and saveQRcode copies the image into the
 * media store. The scanQR event starts CaptureActivity, whose decoded text returns to Lua through
 * Game's activity result. Each written image is read back and decoded with QRCodeReader, so the
 * tests check the content of the images and not only that the files exist.
 */
package com.lanveria.zxing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanveria.GameHarness;
import com.lanveria.application.Game;
import com.lanveria.zxing.activity.CaptureActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

/**
 * Native graphics mode gives bitmaps real pixel content, which the decode checks depend on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrJobsTest extends GameHarness {

	private File image(String name) {
		return new File(game.getImagePath(), name);
	}

	/**
	 * Turns the ARGB pixels into a luminance source, binarizes them with HybridBinarizer and
	 * decodes, and throws when no QR code is found.
	 */
	private static String decode(Bitmap b) throws Exception {
		int w = b.getWidth(), h = b.getHeight();
		int[] px = new int[w * h];
		b.getPixels(px, 0, w, 0, 0, w, h);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(w, h, px)))).getText();
	}

	private void createQR(String name) {
		luaCall("crateQRcode", "{\"file_name\":\"" + name + "\",\"url\":\"http://h/p\",\"content\":\"a=1\"}");
	}

	@Test
	public void createQRcodeSavesDecodablePng() throws Exception {
		createQR("q.png");
		assertEquals("{\"result\":\"q.png\"}", last("crateQRcode").payload);
		assertEquals("http://h/p?a=1", decode(BitmapFactory.decodeFile(image("q.png").getPath())));
		// Without a url, no file is written.
		luaCall("crateQRcode", "{\"file_name\":\"n.png\",\"content\":\"a=1\"}");
		assertFalse(image("n.png").exists());
	}

	@Test
	public void createShareQRcodeWritesRedAndWhiteCards() throws Exception {
		createQR("q.png");
		String share = "{\"nick\":\"N\",\"mid\":\"1\",\"content\":\"c\",\"qrName\":\"q.png\",\"whiteName\":\"w.png\",\"redName\":\"r.png\",\"iconName\":\"";
		// Both a head of man and an image file as icon must yield decodable cards, and each card
		// is deleted so that a later round cannot pass on an old file.
		for (String head : new String[] {"man", "q.png"}) {
			luaCall("createShareQRcode", share + head + "\"}");
			for (String card : new String[] {"w.png", "r.png"}) {
				Bitmap b = BitmapFactory.decodeFile(image(card).getPath());
				assertEquals(700, b.getHeight());
				assertEquals("http://h/p?a=1", decode(b));
				image(card).delete();
			}
		}
		// An empty iconName writes neither card.
		luaCall("createShareQRcode", share + "\"}");
		assertFalse(image("w.png").exists() || image("r.png").exists());
	}

	@Test
	public void saveQRcodeInsertsIntoGallery() throws Exception {
		createQR("q.png");
		ShadowContentResolver resolver = shadowOf(game.getContentResolver());
		ByteArrayOutputStream gallery = new ByteArrayOutputStream();
		// Registers a stream for the first inserted image row, so the JPEG that saveQRcode writes
		// can be captured and decoded.
		resolver.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), gallery);
		luaCall("saveQRcode", "{\"file_name\":\"q.png\"}");
		assertEquals("q.png", resolver.getInsertStatements().get(0).getContentValues().get(MediaStore.MediaColumns.DISPLAY_NAME));
		byte[] jpeg = gallery.toByteArray();
		assertEquals("http://h/p?a=1", decode(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length)));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(sent.size() - 1).getAction());
	}

	private void returnTo(ActivityController<CaptureActivity> scan) {
		ShadowActivity result = shadowOf(scan.get());
		// Replays the capture activity's result code and intent into Game under QR_CODE_DATA.
		shadowOf(game).callOnActivityResult(Game.QR_CODE_DATA, result.getResultCode(), result.getResultIntent());
		settle();
	}

	@Test
	public void scanQRGivesTextToLuaAndBackGivesNothing() throws Exception {
		luaCall("scanQR", "");
		ShadowActivity.IntentForResult open = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(Game.QR_CODE_DATA, open.requestCode);
		ActivityController<CaptureActivity> scan = Robolectric.buildActivity(CaptureActivity.class, open.intent).setup();
		// The activity's camera is read from mCamera so that preview frames can be fed in by hand.
		Camera camera = ReflectionHelpers.getField(scan.get(), "mCamera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The buffer is NV21-sized, with width times height luma bytes plus half as many for
		// chroma, and while it is all zero it holds no code, so the activity keeps running.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		shadowOf(camera).invokePreviewCallback(frame);
		assertFalse(scan.get().isFinishing());
		// Draws a square code as wide as the preview height into the luma plane, with dark modules
		// 0 and everything else 255.
		BitMatrix qr = new QRCodeWriter().encode("hello", BarcodeFormat.QR_CODE, size.height, size.height);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				frame[y * size.width + x] = (byte) (x < size.height && qr.get(x, y) ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		assertTrue(scan.get().isFinishing());
		returnTo(scan);
		assertEquals("{\"result\":\"hello\"}", last("scanQR").payload);

		luaCalls.clear();
		// A second capture, left with back, returns RESULT_CANCELED and Lua gets no scanQR answer.
		scan = Robolectric.buildActivity(CaptureActivity.class, open.intent).setup();
		scan.get().onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(scan.get()).getResultCode());
		returnTo(scan);
		assertNull(last("scanQR"));
	}
}
