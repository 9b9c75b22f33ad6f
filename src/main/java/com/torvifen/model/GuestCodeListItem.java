/*
 * Holds one row of the visitor QR code list: plate, user name and QR code as Strings, two int ids,
 * a long dateline and an rtype code, all through plain accessors.
 */
package com.torvifen.model;

import java.io.Serializable;

public final class GuestCodeListItem implements Serializable {
	private String chepai;

	private String uname;

	private String qrcode;

	/**
	 * qrid and userid read 0 until set, so 0 cannot be told apart from a value that was never set.
	 */
	private int qrid;

	private int userid;

	private long dateline;

	/**
	 * setRtype keeps any int, so values other than the two in the comment, or the default 0, pass
	 * through unchanged.
	 */
	private int rtype;// 2表示修改或新增车牌号，3表示修改或新增微信昵称

	public int getRtype() {
		return rtype;
	}

	public void setRtype(int rtype) {
		this.rtype = rtype;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getChepai() {
		return chepai;
	}

	public void setChepai(String chepai) {
		this.chepai = chepai;
	}

	public String getQrcode() {
		return qrcode;
	}

	public void setQrcode(String qrcode) {
		this.qrcode = qrcode;
	}

	public int getQrid() {
		return qrid;
	}

	public void setQrid(int qrid) {
		this.qrid = qrid;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public long getDateline() {
		return dateline;
	}

	public void setDateline(long dateline) {
		this.dateline = dateline;
	}

}
