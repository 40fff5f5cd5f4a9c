/*
 * Stand-in for the Weibo SDK's Oauth2AccessToken, which is not available here: a token and its
 * lifetime in seconds, valid while the token is there and the lifetime has not run out.
 */
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
	private final String token;
	private long expiresTime;

	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token;
		try {
			expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		} catch (NumberFormatException e) {
			expiresTime = 0;
		}
	}

	public boolean isSessionValid() {
		return token != null && token.length() > 0 && System.currentTimeMillis() < expiresTime;
	}
}
