/*
 * Stand-in for the WeChat SDK's SendAuth, which is not available here: the login request
 * (command "sendAuth") and its answer, the login code.
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

	public static class Req extends BaseReq {
		public String scope;
		public String state;

		@Override
		public void toBundle(Bundle bundle) {
			super.toBundle(bundle);
			bundle.putString("wx_command", "sendAuth");
			bundle.putString("wx_auth_scope", scope);
			bundle.putString("wx_auth_state", state);
		}
	}

	public static class Resp extends BaseResp {
		public String code;
	}
}
