/*
 * Wraps a map in a JSONObject and returns one-line JSON text; Guest, DownloadManager and SaveImage
 * send this text on to Lua.
 */
package com.lanveria.entity.common.utils;

import java.util.Map;

import org.json.JSONObject;

/**
 * 把Map转成发给Lua的JSON文本
 */
public class JsonUtil {
	private final JSONObject json;

	public JsonUtil(Map<String, ? extends Object> map) {
		json = new JSONObject(map);
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
