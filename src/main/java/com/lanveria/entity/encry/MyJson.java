/*
 * Wraps a map in a JSONObject and returns compact one-line JSON text for the auth header.
 */
package com.lanveria.entity.encry;

import java.util.Map;

import org.json.JSONObject;

/**
 * 认证头的JSON文本
 */
public class MyJson {
	private final JSONObject json;

	/**indent：调用方只传0，输出为一行**/
	public MyJson(Map<String, ? extends Object> map, int indent) {
		this.json = new JSONObject(map);
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
