/*
 * Holds a user's credit summary as ints along with a list of IntegralEntityData rows, and unlike
 * the response classes beside it, it neither extends SystemReturn nor is final. The figures are
 * set one by one, so no relation such as available_credits plus cost_credits equalling total is
 * kept here.
 */
package com.torvifen.model;

import java.util.ArrayList;
import java.util.List;

public class IntegralEntity {
    /**
	 * 总消费积分
	 */
	private int cost_credits;
	/**
	 * 可用积分
	 */
	private int available_credits;
	/**
	 * 累计获得积分
	 */
	private int total;
	/**
	 * 昨日获得积分
	 */
	private int yesterday;
	/**
	 * 月可获得积分
	 */
	private int monthly_limit;
	/**
	 * 本月已获得积分
	 */
	private int this_month_credits;
	/**
	 * 用户角色编号
	 */
	private int roleid;
	/**
	 * Starts empty, so getDataList returns an empty list rather than null unless setDataList(null)
	 * is called; the setter keeps the caller's List reference without copying and accepts any List
	 * implementation.
	 */
	private List<IntegralEntityData> dataList = new ArrayList<IntegralEntityData>();
	
	public int getCost_credits() {
		return cost_credits;
	}
	public void setCost_credits(int cost_credits) {
		this.cost_credits = cost_credits;
	}
	public int getAvailable_credits() {
		return available_credits;
	}
	public void setAvailable_credits(int available_credits) {
		this.available_credits = available_credits;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public int getYesterday() {
		return yesterday;
	}
	public void setYesterday(int yesterday) {
		this.yesterday = yesterday;
	}
	public int getMonthly_limit() {
		return monthly_limit;
	}
	public void setMonthly_limit(int monthly_limit) {
		this.monthly_limit = monthly_limit;
	}
	public int getThis_month_credits() {
		return this_month_credits;
	}
	public void setThis_month_credits(int this_month_credits) {
		this.this_month_credits = this_month_credits;
	}
	public int getRoleid() {
		return roleid;
	}
	public void setRoleid(int roleid) {
		this.roleid = roleid;
	}
	public List<IntegralEntityData> getDataList() {
		return dataList;
	}
	public void setDataList(List<IntegralEntityData> dataList) {
		this.dataList = dataList;
	}
}
