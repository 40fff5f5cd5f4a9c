/*
 * Follows uploadImage from its Lua call through the pick and crop screens to the multipart upload,
 * playing each screen's result by hand. Request code 1001 is pick, 1002 is camera and 1003 is
 * crop. A local HttpServer on /up collects the body and answers with a status the test can switch.
 * The cropped bitmap must be saved under the game's image path, and its file name must be sent as
 * the upload filename.
 */
package com.lanveria.entity.images;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.lanveria.GameHarness;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Native graphics mode lets the saved PNG decode back to real pixels.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadImageTest extends GameHarness {

	@Test
	public void uploadImagePicksCropsSavesAndUploads() throws Exception {
		final ByteArrayOutputStream body = new ByteArrayOutputStream();
		// An array lets the handler read the status the test later changes from 200 to 500.
		final int[] status = {200};
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/up", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				InputStream in = ex.getRequestBody();
				for (int b; (b = in.read()) != -1; ) {
					body.write(b);
				}
				// Answers with the two-byte body ok whatever the status is.
				ex.sendResponseHeaders(status[0], 2);
				ex.getResponseBody().write("ok".getBytes());
				ex.close();
			}
		});
		server.start();
		try {
			luaCall("uploadImage", "http://127.0.0.1:" + server.getAddress().getPort() + "/up");
			ShadowActivity shadow = shadowOf(game);
			ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
			assertEquals(1001, pick.requestCode);
			assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
			Uri picked = Uri.parse("content://media/external/images/media/7");
			// A picked image goes straight to crop with the same URI and with return-data set.
			shadow.callOnActivityResult(1001, Activity.RESULT_OK, new Intent().setData(picked));
			ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
			assertEquals(1003, crop.requestCode);
			assertEquals(picked, crop.intent.getData());
			assertTrue(crop.intent.getBooleanExtra("return-data", false));

			Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
			cropped.eraseColor(Color.RED);
			shadow.callOnActivityResult(1003, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
			JSONObject result = new JSONObject(await("uploadImage").payload);
			assertEquals("ok", result.getString("result"));
			String name = result.getString("imageName");
			Bitmap saved = BitmapFactory.decodeFile(new File(game.getImagePath(), name).getPath());
			// The centre pixel of the 150 by 150 bitmap must still be red after the save.
			assertEquals(Color.RED, saved.getPixel(75, 75));
			assertTrue(body.toString("ISO-8859-1").contains("filename=\"" + name + "\""));

			// camera photo (1002) is cropped from its file; a refused upload or no bitmap tells Lua it failed
			shadow.callOnActivityResult(1002, Activity.RESULT_OK, null);
			assertEquals("camera.jpg", shadow.getNextStartedActivityForResult().intent.getData().getLastPathSegment());
			status[0] = 500;
			// Clearing before each result makes await see only the answer that this result brings.
			luaCalls.clear();
			shadow.callOnActivityResult(1003, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
			assertNull(await("uploadImage").payload);
			luaCalls.clear();
			shadow.callOnActivityResult(1003, Activity.RESULT_OK, new Intent());
			assertNull(await("uploadImage").payload);
		} finally {
			server.stop(0);
		}
	}
}
