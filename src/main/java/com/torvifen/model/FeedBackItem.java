/*
 * Holds one feedback message: content, a dateline string, separate day, month and year strings,
 * two long ids and an int messageType. The date parts are set on their own and are never derived
 * from dateline.
 */
package com.torvifen.model;

/**
 * 意见反馈中的一条消息
 */
public class FeedBackItem {

	/**
	 * auid and suid are primitives that default to 0, not null, so an unset id cannot be told
	 * apart from a real 0 by its value. Like day, month and year, they have only setters here.
	 */
	private long auid;
	private String content;
	private String dateline;
	private String day;
	private String month;
	private String year;
	private long suid;
	/**
	 * messageType is 0 until setMessageType is called.
	 */
	private int messageType;

	public void setAuid(long auid) {
		this.auid = auid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public void setSuid(long suid) {
		this.suid = suid;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}
}
