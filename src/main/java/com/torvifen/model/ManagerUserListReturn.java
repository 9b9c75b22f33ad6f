/*
 * Carries a list of ManagerUser records with an int total and a separate SystemReturn in sys, set
 * and read through getters and setters only.
 */
package com.torvifen.model;

import java.util.ArrayList;

public final class ManagerUserListReturn extends SystemReturn {

    private int total;
    private SystemReturn sys;
    /**
     * Starts empty and is returned by reference; total is set on its own, not taken from the
     * list's size.
     */
    private ArrayList<ManagerUser> items = new ArrayList<ManagerUser>();

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public SystemReturn getSys() {
        return sys;
    }

    public void setSys(SystemReturn sys) {
        this.sys = sys;
    }

    public ArrayList<ManagerUser> getItems() {
        return items;
    }

    public void setItems(ArrayList<ManagerUser> items) {
        this.items = items;
    }

}
