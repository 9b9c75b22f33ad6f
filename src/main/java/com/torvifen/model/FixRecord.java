/*
 * Holds one follow-up record as four Strings (time, name, content, prefix) with matching getters
 * and setters. Each is null until set, and Serializable covers the whole object because every
 * field is a String.
 */
package com.torvifen.model;

import java.io.Serializable;

/**
 * 跟进记录
 */
public class FixRecord implements Serializable {

	private String time;
	private String name;
	private String content;
	private String prefix;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
}
