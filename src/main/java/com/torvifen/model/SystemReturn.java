/*
 * Holds the status that responses share: ret, msg and errorcode, set with no checks. The response
 * classes extend it, and callers treat ret equal to 100 as success.
 */
package com.torvifen.model;

import java.io.Serializable;

/**
 * 接口返回状态：ret 100 为成功，msg 为提示，errorcode 为服务器返回的 errcode
 */
public class SystemReturn implements Serializable {

	private int ret;
	private String msg;
	private String errorcode;

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getErrorcode() {
		return errorcode;
	}

	public void setErrorcode(String errorcode) {
		this.errorcode = errorcode;
	}
}
