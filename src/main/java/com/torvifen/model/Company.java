/*
 * Holds one company summary as a Serializable bean: identity strings, three date strings, int
 * counters and six period values kept as strings. No serialVersionUID is declared, so any change
 * to the fields changes the computed id and breaks reading older serialized data. Unset counters
 * read as 0 while unset strings read as null, so "absent" looks different depending on the field's
 * type. There are only accessors and no logic.
 */
package com.torvifen.model;

import java.io.Serializable;

public final class Company implements Serializable {
	private String id;
	private String logo;
	private String shortname;
	private String name;
	private String startdate;
	private String afterdate;
	private String selldate;
	/**
	 * Int counters with no relation enforced between them; for example, binds plus nobinds need
	 * not equal customers.
	 */
	private int customers;
	private int fans;
	private int binds;

	/**
	 * Further independent int counts; they default to 0 when a response leaves them out.
	 */
	private int tusers;
	private int ausers;
	private int cusers;
	private int chezhus;
	private int nobinds;
	private int noregs;
	/**
	 * A string timestamp, so any ordering or date math must parse it first.
	 */
	private String dateline;

	/**
	 * These accessors come before their fields are declared, which Java allows because field order
	 * does not matter to methods.
	 */
	public String getSelldays() {
		return selldays;
	}

	public void setSelldays(String selldays) {
		this.selldays = selldays;
	}

	public String getSellmonths() {
		return sellmonths;
	}

	public void setSellmonths(String sellmonths) {
		this.sellmonths = sellmonths;
	}

	public String getSellquarters() {
		return sellquarters;
	}

	public void setSellquarters(String sellquarters) {
		this.sellquarters = sellquarters;
	}

	public String getAfterdays() {
		return afterdays;
	}

	public void setAfterdays(String afterdays) {
		this.afterdays = afterdays;
	}

	public String getAftermonths() {
		return aftermonths;
	}

	public void setAftermonths(String aftermonths) {
		this.aftermonths = aftermonths;
	}

	public String getAfterquarters() {
		return afterquarters;
	}

	public void setAfterquarters(String afterquarters) {
		this.afterquarters = afterquarters;
	}

	/**
	 * Period values are strings rather than numbers, so callers parse them before doing
	 * arithmetic.
	 */
	private String selldays;
	private String sellmonths;
	private String sellquarters;
	private String afterdays;
	private String aftermonths;
	private String afterquarters;

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public String getSelldate() {
		return selldate;
	}

	public void setSelldate(String selldate) {
		this.selldate = selldate;
	}

	public String getAfterdate() {
		return afterdate;
	}

	public void setAfterdate(String afterdate) {
		this.afterdate = afterdate;
	}

	public String getStartdate() {
		return startdate;
	}

	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}



	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getShortname() {
		return shortname;
	}

	public void setShortname(String shortname) {
		this.shortname = shortname;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getCustomers() {
		return customers;
	}

	public void setCustomers(int customers) {
		this.customers = customers;
	}

	public int getFans() {
		return fans;
	}

	public void setFans(int fans) {
		this.fans = fans;
	}

	public int getBinds() {
		return binds;
	}

	public void setBinds(int binds) {
		this.binds = binds;
	}

	public int getTusers() {
		return tusers;
	}

	public void setTusers(int tusers) {
		this.tusers = tusers;
	}

	public int getAusers() {
		return ausers;
	}

	public void setAusers(int ausers) {
		this.ausers = ausers;
	}

	public int getCusers() {
		return cusers;
	}

	public void setCusers(int cusers) {
		this.cusers = cusers;
	}

	public int getChezhus() {
		return chezhus;
	}

	public void setChezhus(int chezhus) {
		this.chezhus = chezhus;
	}

	public int getNobinds() {
		return nobinds;
	}

	public void setNobinds(int nobinds) {
		this.nobinds = nobinds;
	}

	public int getNoregs() {
		return noregs;
	}

	public void setNoregs(int noregs) {
		this.noregs = noregs;
	}
}
