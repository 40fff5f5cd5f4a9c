/*
 * Common contract for third-party platform actions; each action takes a key and a parameter string
 * and returns an int.
 */
package com.lanveria.entity.common;

/**
 * 第三方平台（微博、QQ、微信）的统一接口
 */
public interface IThirdPartySdk {
	int login(String key, String parameter);

	int share(String key, String parameter);

	int pay(String key, String parameter);

	int friends(String key, String parameter);

	int logout(String key, String parameter);
}
