/*
 * Holds one chat message summary, both as public fields and through matching accessors. A fixed
 * serialVersionUID keeps serialized instances readable across changes that serialization treats as
 * compatible, such as adding a field. The time appears both as numbers (timestamp, lastInterflow)
 * and as the string dateline, and nothing syncs these. The ID fields are ints, while wid and utype
 * are strings.
 */
package com.torvifen.model;

import java.io.Serializable;

public final class ChatMessageItem implements Serializable {

	/**
	 * Fixed so that recompiling does not change the stream id; it must be changed by hand when a
	 * field change breaks older serialized data.
	 */
	private static final long serialVersionUID = -7502808958652331824L;

	public String content;
	public int count;
	public long timestamp;
	/**
	 * Int IDs default to 0 when unset, so 0 cannot be told apart from "not provided".
	 */
	public int auid;
	public int suid;
	public int areaid;
	public int advisorid;
	public String status;
	public String dateline;
	public String faceurl;
	public String utype;
	public String wid;
	public String name;
	public String tel;

	/**
	 * Separate from timestamp; nothing here updates one from the other.
	 */
	public long lastInterflow;

	public String getTel() {
		return tel;
	}

	/**
	 * Assigns the value as given, with no trimming or format check.
	 */
	public void setTel(String tel) {



		this.tel = tel;
	}

	public long getLastInterflow() {
		return lastInterflow;
	}

	public void setLastInterflow(long lastInterflow) {
		this.lastInterflow = lastInterflow;
	}

	public String getWid() {
		return wid;
	}

	public void setWid(String wid) {
		this.wid = wid;
	}

	public String getUtype() {
		return utype;
	}

	public void setUtype(String utype) {
		this.utype = utype;
	}

	public String getFaceurl() {
		return faceurl;
	}

	public void setFaceurl(String faceurl) {
		this.faceurl = faceurl;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getAuid() {
		return auid;
	}

	public void setAuid(int auid) {
		this.auid = auid;
	}

	public int getSuid() {
		return suid;
	}

	public void setSuid(int suid) {
		this.suid = suid;
	}

	public int getAreaid() {
		return areaid;
	}

	public void setAreaid(int areaid) {
		this.areaid = areaid;
	}

	public int getAdvisorid() {
		return advisorid;
	}

	public void setAdvisorid(int advisorid) {
		this.advisorid = advisorid;
	}
}
