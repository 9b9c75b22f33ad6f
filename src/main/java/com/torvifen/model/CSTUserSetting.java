/*
 * Holds per-user setting flags as plain ints in memory. The field names match the columns of the
 * usersetting and newfunction tables that CSTSQLiteDateBaseOpenHelper creates, but this class does
 * no reading or writing of its own. All fields default to 0, and no values are validated.
 */
package com.torvifen.model;

public class CSTUserSetting {
	//新功能
	private int guestrevisit;
	private int revisittimefirstin;
	private int onefirstin;
	private int twofirstin;
	private int threefirstin;
	/**
	 * These three are public as well as having accessors, so they can be set directly without
	 * going through the setters.
	 */
	public int isnewMessage;
	public int issound;
	public int isshake;
	
	//新功能
	public int getGuestrevisit() {
		return guestrevisit;
	}
	public void setGuestrevisit(int guestrevisit) {
		this.guestrevisit = guestrevisit;
	}
	public int getRevisittimefirstin() {
		return revisittimefirstin;
	}
	public void setRevisittimefirstin(int revisittimefirstin) {
		this.revisittimefirstin = revisittimefirstin;
	}
	public int getOnefirstin() {
		return onefirstin;
	}
	public void setOnefirstin(int onefirstin) {
		this.onefirstin = onefirstin;
	}
	public int getTwofirstin() {
		return twofirstin;
	}
	public void setTwofirstin(int twofirstin) {
		this.twofirstin = twofirstin;
	}
	public int getThreefirstin() {
		return threefirstin;
	}
	public void setThreefirstin(int threefirstin) {
		this.threefirstin = threefirstin;
	}
	public int getIsnewMessage() {
		return isnewMessage;
	}
	public void setIsnewMessage(int isnewMessage) {
		this.isnewMessage = isnewMessage;
	}
	public int getIssound() {
		return issound;
	}
	public void setIssound(int issound) {
		this.issound = issound;
	}
	public int getIsshake() {
		return isshake;
	}
	public void setIsshake(int isshake) {
		this.isshake = isshake;
	}
	
	
}
