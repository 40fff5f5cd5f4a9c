/*
 * Stand-in for the WeChat SDK's SendMessageToWX, which is not available here: the share request
 * (command "sendMessage") to a chat or to the timeline.
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendMessageToWX {

	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;

		@Override
		public void toBundle(Bundle bundle) {
			super.toBundle(bundle);
			bundle.putString("wx_command", "sendMessage");
			bundle.putInt("wx_scene", scene);
			bundle.putString("wx_title", message.title);
			bundle.putByteArray("wx_thumb_data", message.thumbData);
			message.mediaObject.serialize(bundle);
		}
	}
}
