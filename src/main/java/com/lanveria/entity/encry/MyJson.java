package com.lanveria.entity.encry;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 认证头的JSON文本
 */
public class MyJson {
	private final JSONObject json;
	/**每层缩进的空格数，0 为一行**/
	private final int indent;

	public MyJson(Map<String, ? extends Object> map, int indent) {
		this.json = new JSONObject(map);
		this.indent = indent;
	}

	@Override
	public String toString() {
		if (indent <= 0) {
			return json.toString();
		}
		try {
			return json.toString(indent);
		} catch (JSONException e) {
			return json.toString();
		}
	}
}
