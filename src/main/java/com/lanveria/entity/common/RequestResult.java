package com.lanveria.entity.common;

/**
 * 请求结果：code 0 成功，其他失败；data 服务器返回的内容
 */
public class RequestResult {
	public int code;
	public String data;
}
