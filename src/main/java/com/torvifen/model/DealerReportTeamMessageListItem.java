/*
 * Holds one team message as five independent String fields with plain getters and setters. Nothing
 * is parsed or checked, so each value comes back exactly as set, and any field never set reads as
 * null.
 */
package com.torvifen.model;

import java.io.Serializable;

/**
 * 团队消息
 */
public class DealerReportTeamMessageListItem implements Serializable {

	/**
	 * senddate stays a String rather than a date type, so sorting it or formatting it is left to
	 * the caller.
	 */
	private String senddate;
	private String sendtype;
	private String content;
	private String msgto;
	private String msgfrom;

	public String getSenddate() {
		return senddate;
	}

	public void setSenddate(String senddate) {
		this.senddate = senddate;
	}

	public String getSendtype() {
		return sendtype;
	}

	public void setSendtype(String sendtype) {
		this.sendtype = sendtype;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMsgto() {
		return msgto;
	}

	public void setMsgto(String msgto) {
		this.msgto = msgto;
	}

	public String getMsgfrom() {
		return msgfrom;
	}

	public void setMsgfrom(String msgfrom) {
		this.msgfrom = msgfrom;
	}
}
