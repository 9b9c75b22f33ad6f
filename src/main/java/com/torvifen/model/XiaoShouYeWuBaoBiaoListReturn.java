/*
 * Carries a list of XiaoShouYeWuBaoBiaoListItem rows, a total and a nested SystemReturn.
 */
package com.torvifen.model;

import java.util.ArrayList;

public final class XiaoShouYeWuBaoBiaoListReturn extends SystemReturn {
	/**
	 * Unlike the public items list, total is private and reached only through its accessors, and
	 * nothing ties it to items.size().
	 */
	private int total;
	public ArrayList<XiaoShouYeWuBaoBiaoListItem> items = new ArrayList<XiaoShouYeWuBaoBiaoListItem>();
	private SystemReturn sys;
	
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public ArrayList<XiaoShouYeWuBaoBiaoListItem> getItems() {
		return items;
	}
	public void setItems(ArrayList<XiaoShouYeWuBaoBiaoListItem> items) {
		this.items = items;
	}
	public SystemReturn getSys() {
		return sys;
	}
	public void setSys(SystemReturn sys) {
		this.sys = sys;
	}
	
}
