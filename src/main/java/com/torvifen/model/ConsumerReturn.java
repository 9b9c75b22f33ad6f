/*
 * Wraps a list of vehicle-owner rows with a total count and a separate SystemReturn in sys, on top
 * of the state inherited from SystemReturn. Each row is a plain String holder of the inner type.
 */
package com.torvifen.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 车主管理实体类。
 *
 */
public final class ConsumerReturn extends SystemReturn {

	/**
	 * Kept apart from the inherited SystemReturn state, so setting one does not touch the other.
	 */
	private SystemReturn sys;

	/**
	 * Starts as an empty list, so reading it before any setter does not give null, though
	 * setConsumernList may replace it with null.
	 */
	private List<ConsumernEtityReturn> consumernList = new ArrayList<ConsumerReturn.ConsumernEtityReturn>();

	/**
	 * Set on its own and not derived from consumernList.size().
	 */
	private int total;

	public SystemReturn getSys() {
		return sys;
	}

	public void setSys(SystemReturn sys) {
		this.sys = sys;
	}

	public List<ConsumernEtityReturn> getConsumernList() {
		return consumernList;
	}

	public void setConsumernList(List<ConsumernEtityReturn> consumernList) {
		this.consumernList = consumernList;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	/**
	 * As a non-static inner class, each row is bound to an enclosing ConsumerReturn and must be
	 * created as outer.new ConsumernEtityReturn(); its fields start as null.
	 */
	public class ConsumernEtityReturn implements Serializable {

		private String uid;

		private String name;

		private String chepai;

		private String regtype;

		private String regdate;

		private String baoyang;

		private String xubao;

		private String wface;

		private String isRead;

		public String getUid() {
			return uid;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getChepai() {
			return chepai;
		}

		public void setChepai(String chepai) {
			this.chepai = chepai;
		}

		public String getRegtype() {
			return regtype;
		}

		public void setRegtype(String regtype) {
			this.regtype = regtype;
		}

		public String getRegdate() {
			return regdate;
		}

		public void setRegdate(String regdate) {
			this.regdate = regdate;
		}

		public String getBaoyang() {
			return baoyang;
		}

		public void setBaoyang(String baoyang) {
			this.baoyang = baoyang;
		}

		public String getXubao() {
			return xubao;
		}

		public void setXubao(String xubao) {
			this.xubao = xubao;
		}

		public String getWface() {
			return wface;
		}

		public void setWface(String wface) {
			this.wface = wface;
		}

		public String getIsRead() {
			return isRead;
		}

		public void setIsRead(String isRead) {
			this.isRead = isRead;
		}

	}

}
