/*
 * Holds a Serializable company list response: a total, a final Companies list of Company rows and
 * a nested SystemReturn. The list has no setter, so it is filled through getCompanies().add, and
 * total is not checked against its size.
 */
package com.torvifen.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class CompanyReturn extends SystemReturn implements Serializable {

	private int total;
	private final List<Company> Companies = new ArrayList<Company>();
	private SystemReturn sys;

	public SystemReturn getSys() {
		return sys;
	}

	public void setSys(SystemReturn sys) {
		this.sys = sys;
	}

	public List<Company> getCompanies() {
		return Companies;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}


}
