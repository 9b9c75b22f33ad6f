/*
 * Holds an appointment list response with two counts (total and nototal) and a nested
 * SystemReturn. Neither count is checked against the list size.
 */
package com.torvifen.model;

import java.util.ArrayList;
import java.util.List;

public final class AppointmentReturn extends SystemReturn {

	private int total, nototal;
	/**
	 * Final and has no setter, so the list itself is never replaced and is filled through
	 * getItems().add; it is never null.
	 */
	private final List<Appointment> items = new ArrayList<Appointment>();
	private SystemReturn sys;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getNototal() {
		return nototal;
	}

	public void setNototal(int nototal) {
		this.nototal = nototal;
	}

	public SystemReturn getSys() {
		return sys;
	}

	public void setSys(SystemReturn sys) {
		this.sys = sys;
	}

	public List<Appointment> getItems() {
		return items;
	}

}
