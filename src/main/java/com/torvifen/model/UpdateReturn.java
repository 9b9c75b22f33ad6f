/*
 * Holds the update and binding response: the inherited status fields, a separate nested sys
 * status, a url, an integer versionCode, and bind and remind as strings. Every field is a plain
 * property with no checks, and nothing here compares versions.
 */
package com.torvifen.model;

/**
 * 版本更新 / 微信绑定的返回
 */
public class UpdateReturn extends SystemReturn {

	private SystemReturn sys;
	private String url;
	private int versionCode;
	private String bind;
	private String remind;

	public SystemReturn getSys() {
		return sys;
	}

	public void setSys(SystemReturn sys) {
		this.sys = sys;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getBind() {
		return bind;
	}

	public void setBind(String bind) {
		this.bind = bind;
	}

	public String getRemind() {
		return remind;
	}

	public void setRemind(String remind) {
		this.remind = remind;
	}
}
