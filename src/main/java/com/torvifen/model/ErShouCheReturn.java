/*
 * Carries one page of entries. Each entry is a set of String fields held in an inner class, and
 * entries are added to a list that exists from construction. The page count is kept separately in
 * total. sys holds its own SystemReturn beside the one this class inherits; getSys returns null
 * until setSys is called, whatever the inherited fields hold.
 */
package com.torvifen.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 二手车列表
 */
public class ErShouCheReturn extends SystemReturn {

	private SystemReturn sys;
	/**
	 * The list is created with the object and has no setter, so it is never null.
	 * getErShouCheEntities returns this live list, and callers add entries to it directly.
	 */
	private List<ErShouCheEntity> erShouCheEntities = new ArrayList<ErShouCheEntity>();
	/**
	 * total is independent of erShouCheEntities.size(): adding ten entries still leaves it at 0
	 * until setTotal(10) is called.
	 */
	private int total;

	public SystemReturn getSys() {
		return sys;
	}

	public void setSys(SystemReturn sys) {
		this.sys = sys;
	}

	public List<ErShouCheEntity> getErShouCheEntities() {
		return erShouCheEntities;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	/**
	 * Because this inner class is not static, every instance keeps a reference to its enclosing
	 * ErShouCheReturn. Creating one therefore takes outer.new ErShouCheEntity(), and Java
	 * serialization of an entry also has to write that enclosing object.
	 */
	public class ErShouCheEntity implements Serializable {

		private String id;
		private String wface;
		private String name;
		private String phone;
		private String carown;
		private String carlove;
		private String dateline;
		/**
		 * distance is kept as text, so any numeric comparison or sorting must parse it first.
		 */
		private String distance;
		private String advname;
		private String sptime;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getWface() {
			return wface;
		}

		public void setWface(String wface) {
			this.wface = wface;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public String getCarown() {
			return carown;
		}

		public void setCarown(String carown) {
			this.carown = carown;
		}

		public String getCarlove() {
			return carlove;
		}

		public void setCarlove(String carlove) {
			this.carlove = carlove;
		}

		public String getDateline() {
			return dateline;
		}

		public void setDateline(String dateline) {
			this.dateline = dateline;
		}

		public String getDistance() {
			return distance;
		}

		public void setDistance(String distance) {
			this.distance = distance;
		}

		public String getAdvname() {
			return advname;
		}

		public void setAdvname(String advname) {
			this.advname = advname;
		}

		public String getSptime() {
			return sptime;
		}

		public void setSptime(String sptime) {
			this.sptime = sptime;
		}
	}
}
