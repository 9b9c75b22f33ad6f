/*
 * Data holder for one chat message. price, picurl and faceurl are public, so callers can read or
 * write them directly as well as through the setters.
 */
package com.torvifen.model;

/**
 * 聊天记录中的一条消息
 */
public class ChatBackItem {

	/**
	 * auid, fromid, advisorid and suid are ints and stay 0 until set.
	 */
	private int auid;
	private int fromid;
	/**
	 * An int code that this class stores without interpreting.
	 */
	private int messageType;
	/**
	 * Public, so assignments made directly bypass setPrice; the two ways of writing it are
	 * equivalent.
	 */
	public String price;
	private String etype;
	private String description;
	private String deadline;
	public String picurl;
	private String url;
	public String faceurl;
	private String content;
	private int advisorid;
	private int suid;
	private String dateline;
	private String timestamp;
	/**
	 * Held as a long, while dateline and timestamp are kept as strings; the three fields are
	 * independent and never converted into one another here.
	 */
	private long lastInterflow;
	private String name;

	public int getAuid() {
		return auid;
	}

	public void setAuid(int auid) {
		this.auid = auid;
	}

	public int getFromid() {
		return fromid;
	}

	public void setFromid(int fromid) {
		this.fromid = fromid;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getEtype() {
		return etype;
	}

	public void setEtype(String etype) {
		this.etype = etype;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDeadline(String deadline) {
		this.deadline = deadline;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFaceurl() {
		return faceurl;
	}

	public void setFaceurl(String faceurl) {
		this.faceurl = faceurl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setAdvisorid(int advisorid) {
		this.advisorid = advisorid;
	}

	public void setSuid(int suid) {
		this.suid = suid;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public long getLastInterflow() {
		return lastInterflow;
	}

	public void setLastInterflow(long lastInterflow) {
		this.lastInterflow = lastInterflow;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
