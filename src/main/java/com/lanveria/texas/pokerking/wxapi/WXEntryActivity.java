/*
 * Receives WeChat responses and hands login codes and pay results to the running Game. When
 * Game.mgame is null, it stores them on the application object instead. The activity finishes as
 * soon as it has passed on its intent.
 */
package com.lanveria.texas.pokerking.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.lanveria.application.Game;
import com.lanveria.common.LanveriaApp;
import com.lanveria.entity.platform.WeChat;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信登录、分享、支付的回调：结果交给运行中的游戏，游戏没在运行时存起来等OnBeforeLuaLoad
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Its own api: WeChatApi's shared one is bound to the game, which may not be running.
		WXAPIFactory.createWXAPI(this, WeChat.APP_ID).handleIntent(getIntent(), this);
		// Finishing right away means this activity never shows a screen of its own.
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only login and pay responses are handled here. Any other response type, such as a share
		// result, is ignored.
		if (resp instanceof SendAuth.Resp) {
			String code = ((SendAuth.Resp) resp).code;
			if (Game.mgame != null) {
				Game.mgame.onWeChatLoginResultCallBack(code, resp.errCode);
			} else {
				// With no game running, the code and error code are stored on the application
				// object instead of being lost.
				LanveriaApp.getApplication().setWeChatLoginData(code, resp.errCode);
			}
		} else if (resp instanceof PayResp) {
			if (Game.mgame != null) {
				Game.mgame.onWeChatPayResultCallBack(resp.errCode);
			} else {
				LanveriaApp.getApplication().setWeChatPayData(resp.errCode);
			}
		}
	}
}
