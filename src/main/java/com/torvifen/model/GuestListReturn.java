/*
 * Bundles several guest counts and eight GuestItem lists into one response on top of SystemReturn.
 * Each list starts empty, so a list that was never filled reads as empty rather than null, while
 * the counts are Strings that start as null. Getters return the live lists and setters replace the
 * list reference without copying, so callers can either append to a list or swap it out.
 */
package com.torvifen.model;

import java.util.ArrayList;

/**
 * 返回一切信息
 */
public final class GuestListReturn extends SystemReturn {
	/**
	 * Counts are held as text, and nothing here ties total or revisitNum to the size of any list.
	 */
	public String customers, telusers, advusers, carusers, total,revisitNum;

	public ArrayList<GuestItem> timeitems = new ArrayList<GuestItem>();
	/**
	 * This one declaration builds three separate ArrayList objects, one per name, so filling
	 * rankitems leaves allitems and satimeitems untouched.
	 */
	public ArrayList<GuestItem> rankitems = new ArrayList<GuestItem>(),
			allitems = new ArrayList<GuestItem>(),
			satimeitems = new ArrayList<GuestItem>();
	public ArrayList<GuestItem> registeritems = new ArrayList<GuestItem>();
	public ArrayList<GuestItem> baoyangitems = new ArrayList<GuestItem>();// 保养提醒
	public ArrayList<GuestItem> genjinitems = new ArrayList<GuestItem>();// 回访提醒
	public ArrayList<GuestItem> xubaoitems = new ArrayList<GuestItem>();// 续保提醒、
																		// 年检提醒

	public ArrayList<GuestItem> getXubaoitems() {
		return xubaoitems;
	}

	public void setXubaoitems(ArrayList<GuestItem> xubaoitems) {
		this.xubaoitems = xubaoitems;
	}

	public ArrayList<GuestItem> getBaoyangitems() {
		return baoyangitems;
	}

	public ArrayList<GuestItem> getGenjinitems() {
		return genjinitems;
	}

	public String getRevisitNum() {
		return revisitNum;
	}

	public void setRevisitNum(String revisitNum) {
		this.revisitNum = revisitNum;
	}

	/**
	 * Replaces the list outright; passing null makes getBaoyangitems return null instead of an
	 * empty list.
	 */
	public void setBaoyangitems(ArrayList<GuestItem> baoyangitems) {
		this.baoyangitems = baoyangitems;
	}

	public void setGenjinitems(ArrayList<GuestItem> genjinitems) {
		this.genjinitems = genjinitems;
	}

	/**
	 * Nested status object apart from the inherited SystemReturn state; stays null until setSys is
	 * called.
	 */
	private SystemReturn sys;

	public String getCustomers() {
		return customers;
	}

	public void setCustomers(String customers) {
		this.customers = customers;
	}

	public String getTelusers() {
		return telusers;
	}

	public void setTelusers(String telusers) {
		this.telusers = telusers;
	}

	public String getAdvusers() {
		return advusers;
	}

	public void setAdvusers(String advusers) {
		this.advusers = advusers;
	}

	public String getCarusers() {
		return carusers;
	}

	public void setCarusers(String carusers) {
		this.carusers = carusers;
	}

	public ArrayList<GuestItem> getAllitems() {
		return allitems;
	}

	public void setAllitems(ArrayList<GuestItem> allitems) {
		this.allitems = allitems;
	}

	public ArrayList<GuestItem> getRegisteritems() {
		return registeritems;
	}

	public void setRegisteritems(ArrayList<GuestItem> registeritems) {
		this.registeritems = registeritems;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public ArrayList<GuestItem> getTimeitems() {
		return timeitems;
	}

	public void setTimeitems(ArrayList<GuestItem> timeitems) {
		this.timeitems = timeitems;
	}

	public ArrayList<GuestItem> getRankitems() {
		return rankitems;
	}

	public void setRankitems(ArrayList<GuestItem> rankitems) {
		this.rankitems = rankitems;
	}

	public SystemReturn getSys() {
		return sys;
	}

	public void setSys(SystemReturn sys) {
		this.sys = sys;
	}

	public ArrayList<GuestItem> getSatimeitems() {
		return satimeitems;
	}

	public void setSatimeitems(ArrayList<GuestItem> satimeitems) {
		this.satimeitems = satimeitems;
	}
}
