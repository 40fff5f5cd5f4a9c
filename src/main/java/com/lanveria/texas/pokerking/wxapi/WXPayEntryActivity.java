package com.lanveria.texas.pokerking.wxapi;

/**
 * 微信支付的回调，与登录、分享的回调一样处理
 */
public class WXPayEntryActivity extends WXEntryActivity {
}
