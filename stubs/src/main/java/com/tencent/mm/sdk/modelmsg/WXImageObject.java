/*
 * Stand-in for the WeChat SDK's WXImageObject, which is not available here: an image shared by
 * its file path.
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	public String imagePath;

	public void setImagePath(String path) {
		imagePath = path;
	}

	@Override
	public void serialize(Bundle bundle) {
		bundle.putString("wx_image_path", imagePath);
	}
}
