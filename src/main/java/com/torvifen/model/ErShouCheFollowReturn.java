/*
 * Carries one page of follow-up records. Entries are added to a list that is created with the
 * object, and the count goes in a separate total. A SystemReturn is kept in sys next to the
 * SystemReturn state this class inherits, and the two are not linked by any code here.
 */
package com.torvifen.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 二手车跟进记录列表
 */
public class ErShouCheFollowReturn extends SystemReturn {

	private SystemReturn sys;
	/**
	 * This list is never null and has no setter; the getter returns this same list, so callers
	 * fill it in place.
	 */
	private List<ErShouCheFollowEntity> erShouCheEntities = new ArrayList<ErShouCheFollowEntity>();
	/**
	 * total is not computed from the list size and stays 0 until setTotal is called.
	 */
	private int total;

	public SystemReturn getSys() {
		return sys;
	}

	public void setSys(SystemReturn sys) {
		this.sys = sys;
	}

	public List<ErShouCheFollowEntity> getErShouCheEntities() {
		return erShouCheEntities;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	/**
	 * This is a non-static inner class, so each entry needs an enclosing ErShouCheFollowReturn to
	 * be created, as in outer.new ErShouCheFollowEntity().
	 */
	public class ErShouCheFollowEntity {

		private String name;
		private String addtime;
		private String content;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getAddtime() {
			return addtime;
		}

		public void setAddtime(String addtime) {
			this.addtime = addtime;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}
	}
}
