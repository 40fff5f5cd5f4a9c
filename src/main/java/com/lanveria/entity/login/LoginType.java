/*
 * Login methods; LanveriaApp starts with GUEST.
 */
package com.lanveria.entity.login;

/**
 * 登录方式
 */
public enum LoginType {
	GUEST, SINA, QQ, WECHAT, FB
}
