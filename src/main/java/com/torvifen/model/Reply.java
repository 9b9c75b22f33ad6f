/*
 * Declares only getters and no code here assigns the fields, so a plain new Reply() returns null
 * from all four.
 */
package com.torvifen.model;

/**
 * 回复
 */
public class Reply {

	private String chepai;
	private String content;
	private String date;
	private String model;

	public String getChepai() {
		return chepai;
	}

	public String getContent() {
		return content;
	}

	public String getDate() {
		return date;
	}

	public String getModel() {
		return model;
	}
}
