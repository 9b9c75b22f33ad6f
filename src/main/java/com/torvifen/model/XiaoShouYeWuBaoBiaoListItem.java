/*
 * Holds one row of values, three strings and five ints, each reachable both as a public field and
 * through a getter and setter that do no checking.
 */
package com.torvifen.model;

import java.io.Serializable;

/**
 * It is Serializable, and every field is a String or an int, so an instance serializes with no
 * further work.
 */
public final class XiaoShouYeWuBaoBiaoListItem implements Serializable {
	
	public String time;
	public String per;
	public String date;
	/**
	 * The int fields default to 0 before they are set, so an unset one can't be told from a real
	 * zero.
	 */
	public int bc;
	public int dy;
	public int yy;
	public int xb;
	public int dtype;
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getPer() {
		return per;
	}
	public void setPer(String per) {
		this.per = per;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public int getBc() {
		return bc;
	}
	public void setBc(int bc) {
		this.bc = bc;
	}
	public int getDy() {
		return dy;
	}
	public void setDy(int dy) {
		this.dy = dy;
	}
	public int getYy() {
		return yy;
	}
	public void setYy(int yy) {
		this.yy = yy;
	}
	public int getXb() {
		return xb;
	}
	public void setXb(int xb) {
		this.xb = xb;
	}
	public int getDtype() {
		return dtype;
	}
	public void setDtype(int dtype) {
		this.dtype = dtype;
	}
	
}
