/*
 * Describes one credit entry: display texts, a code, an amount and its limits, all stored as
 * given. No method enforces daily_limit_times or monthly_limit, and acquired_credits is never
 * compared with monthly_limit in this class.
 */
package com.torvifen.model;

/**
 * Has only the implicit no-argument constructor, so every int starts at 0 and every String at null
 * until its setter runs.
 */
public final class IntegralEntityData {

	/**
	 * 积分类型名称
	 */
	private String name;
	/**
	 * 积分操作描述
	 */
	private String opt_desc;
	/**
	 * 积分说明（操作规则）
	 */
	private String rule_desc;
	/**
	 * 积分单位
	 */
	private String unit;
	/**
	 * 积分数量
	 */
	private int credits;
	/**
	 * 每日上限次数
	 */
	private int daily_limit_times;
	/**
	 * 每月上限积分
	 */
	private int monthly_limit;
	/**
	 * 积分code
	 */
	private String code;
	/**
	 * 本月已获得积分
	 */
	private int acquired_credits;
	/**
	 * 备注
	 */
	private String opt_remark;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOpt_desc() {
		return opt_desc;
	}

	public void setOpt_desc(String opt_desc) {
		this.opt_desc = opt_desc;
	}

	public String getRule_desc() {
		return rule_desc;
	}

	public void setRule_desc(String rule_desc) {
		this.rule_desc = rule_desc;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public int getCredits() {
		return credits;
	}

	/**
	 * Accepts any int, zero or negative included; nothing checks it against the limit fields.
	 */
	public void setCredits(int credits) {
		this.credits = credits;
	}

	public int getDaily_limit_times() {
		return daily_limit_times;
	}

	public void setDaily_limit_times(int daily_limit_times) {
		this.daily_limit_times = daily_limit_times;
	}

	public int getMonthly_limit() {
		return monthly_limit;
	}

	public void setMonthly_limit(int monthly_limit) {
		this.monthly_limit = monthly_limit;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getAcquired_credits() {
		return acquired_credits;
	}

	/**
	 * Stored as given, so a value above monthly_limit is kept without complaint.
	 */
	public void setAcquired_credits(int acquired_credits) {
		this.acquired_credits = acquired_credits;
	}

	public String getOpt_remark() {
		return opt_remark;
	}

	public void setOpt_remark(String opt_remark) {
		this.opt_remark = opt_remark;
	}
	
}
