/*
 * Stand-in for the WeChat SDK's WXMediaMessage, which is not available here: a shared message,
 * its title, thumbnail and content (image or webpage).
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class WXMediaMessage {

	/** The message's content, written into the request for the client. */
	public interface IMediaObject {
		void serialize(Bundle bundle);
	}

	public String title;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
