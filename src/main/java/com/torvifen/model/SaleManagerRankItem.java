/*
 * Holds one ranking entry as eighteen Strings. Different rankings fill different subsets: adviser
 * fields (advname, advid, hpic), SA fields (saname, said) and model fields (modelname, modelid).
 * Counts and the percentage are kept as text and are never recomputed, so percent may not match
 * count against total. type has a setter but no getter.
 */
package com.torvifen.model;

import java.io.Serializable;

/**
 * 排行条目（顾问、SA、车型）
 */
public class SaleManagerRankItem implements Serializable {

	private String title;
	/**
	 * type has only a setter here, so it cannot be read back through this class.
	 */
	private String type;
	/**
	 * count, total, dropcount, okcount and liushi are Strings; any arithmetic or sorting on them
	 * means parsing first, with null possible for fields the current ranking leaves unset.
	 */
	private String count;
	/**
	 * percent is stored as given and is not derived from count and total here.
	 */
	private String percent;
	private String total;
	private String dropcount;
	private String okcount;
	private String advname;
	/**
	 * advid and advname, modelid and modelname, and said and saname are each set independently, so
	 * an id and its name can disagree if only one is updated.
	 */
	private String advid;
	private String hpic;
	private String no;
	private String modelname;
	private String modelid;
	private String h;
	private String a;
	private String saname;
	private String said;
	private String liushi;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getPercent() {
		return percent;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getDropcount() {
		return dropcount;
	}

	public void setDropcount(String dropcount) {
		this.dropcount = dropcount;
	}

	public String getOkcount() {
		return okcount;
	}

	public void setOkcount(String okcount) {
		this.okcount = okcount;
	}

	public String getAdvname() {
		return advname;
	}

	public void setAdvname(String advname) {
		this.advname = advname;
	}

	public String getAdvid() {
		return advid;
	}

	public void setAdvid(String advid) {
		this.advid = advid;
	}

	public String getHpic() {
		return hpic;
	}

	public void setHpic(String hpic) {
		this.hpic = hpic;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getModelname() {
		return modelname;
	}

	public void setModelname(String modelname) {
		this.modelname = modelname;
	}

	public String getModelid() {
		return modelid;
	}

	public void setModelid(String modelid) {
		this.modelid = modelid;
	}

	public String getH() {
		return h;
	}

	public void setH(String h) {
		this.h = h;
	}

	public String getA() {
		return a;
	}

	public void setA(String a) {
		this.a = a;
	}

	public String getSaname() {
		return saname;
	}

	public void setSaname(String saname) {
		this.saname = saname;
	}

	public String getSaid() {
		return said;
	}

	public void setSaid(String said) {
		this.said = said;
	}

	public String getLiushi() {
		return liushi;
	}

	public void setLiushi(String liushi) {
		this.liushi = liushi;
	}
}
