/*
 * Carries a list of ReportListItem with a SystemReturn in sys and gives a readable toString.
 */
package com.torvifen.model;

import java.util.ArrayList;

public final class ReportReturn extends SystemReturn {

    private SystemReturn sys;
    public ArrayList<ReportListItem> items = new ArrayList<ReportListItem>();

    public SystemReturn getSys() {
        return sys;
    }

    public void setSys(SystemReturn sys) {
        this.sys = sys;
    }

    public ArrayList<ReportListItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<ReportListItem> items) {
        this.items = items;
    }

	@Override
	public String toString() {
		// Builds the text from the toString of sys and of the list. With sys unset and no items it
		// yields ReportReturn [sys=null, items=[]].
		return "ReportReturn [sys=" + sys + ", items=" + items + "]";
	}

    
}
