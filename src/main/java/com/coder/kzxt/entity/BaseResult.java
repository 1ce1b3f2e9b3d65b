/*
 * Holds one server response after PublicUtils.getJsonString: the numeric code, the msg text and
 * the whole decrypted JSON string for callers to parse further.
 */
package com.coder.kzxt.entity;

/**
 * 服务器返回的结果
 */
public class BaseResult {
	private int code;
	private String msg;
	private String allMsg;

	public BaseResult(int code, String msg, String allMsg) {
		this.code = code;
		this.msg = msg;
		this.allMsg = allMsg;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	/** 解密后的全部数据 */
	public String getAllMsg() {
		return allMsg;
	}
}
