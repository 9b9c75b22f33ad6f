/*
 * Carries one page of entries, each an inner object holding eight String fields: id, title,
 * description, edu, picurl, snum, youxiao and atype. Entries go into a list created with the
 * return object. total is stored independently of that list, and sys keeps a SystemReturn apart
 * from the inherited state.
 */
package com.torvifen.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 红包列表
 */
public class HongBaoReturn extends SystemReturn {

	private SystemReturn sys;
	/**
	 * This list is never null and has no setter; getHongBaoEntities hands out the live list, so
	 * callers append to it directly.
	 */
	private List<HongBaoEntity> hongBaoEntities = new ArrayList<HongBaoEntity>();
	/**
	 * total stays 0 until setTotal is called and is not kept in step with the list size.
	 */
	private int total;

	public SystemReturn getSys() {
		return sys;
	}

	public void setSys(SystemReturn sys) {
		this.sys = sys;
	}

	public List<HongBaoEntity> getHongBaoEntities() {
		return hongBaoEntities;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	/**
	 * This is a non-static inner class, so each entity is created through an enclosing
	 * HongBaoReturn, as in outer.new HongBaoEntity().
	 */
	public class HongBaoEntity {

		private String id;
		private String title;
		private String description;
		/**
		 * edu and snum are Strings, so any amount or count they carry has to be parsed before
		 * arithmetic; a null or non-numeric value is stored as is.
		 */
		private String edu;
		private String picurl;
		private String snum;
		private String youxiao;
		private String atype;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getEdu() {
			return edu;
		}

		public void setEdu(String edu) {
			this.edu = edu;
		}

		public String getPicurl() {
			return picurl;
		}

		public void setPicurl(String picurl) {
			this.picurl = picurl;
		}

		public String getSnum() {
			return snum;
		}

		public void setSnum(String snum) {
			this.snum = snum;
		}

		public String getYouxiao() {
			return youxiao;
		}

		public void setYouxiao(String youxiao) {
			this.youxiao = youxiao;
		}

		public String getAtype() {
			return atype;
		}

		public void setAtype(String atype) {
			this.atype = atype;
		}
	}
}
