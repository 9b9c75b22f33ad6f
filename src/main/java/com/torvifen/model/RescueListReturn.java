/*
 * Carries RescueListItem records with an int total and a SystemReturn in sys, through getters and
 * setters only.
 */
package com.torvifen.model;

import java.util.ArrayList;

public final class RescueListReturn extends SystemReturn{
    private SystemReturn sys;
    private int total;
    /**
     * Public and also returned by getItems, so it can be changed directly; total is set
     * separately, not taken from its size.
     */
    public ArrayList<RescueListItem> items = new ArrayList<RescueListItem>();
    
    public int getTotal() {
        return total;
    }
    public void setTotal(int total) {
        this.total = total;
    }
    public ArrayList<RescueListItem> getItems() {
        return items;
    }
    public void setItems(ArrayList<RescueListItem> items) {
        this.items = items;
    }
    public SystemReturn getSys() {
        return sys;
    }
    public void setSys(SystemReturn sys) {
        this.sys = sys;
    }
    
}
