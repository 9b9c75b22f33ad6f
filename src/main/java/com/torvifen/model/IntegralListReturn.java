/*
 * Carries a list of InteGral records plus three string values and an int total. It extends
 * SystemReturn and also holds a separate SystemReturn in sys. It has getters and setters only.
 */
package com.torvifen.model;

import java.util.ArrayList;

public final class IntegralListReturn extends SystemReturn {
    private int total;
    private String totaljifen;
    private String jifen;
    private String depjifen;
    private SystemReturn sys;
    /**
     * Starts empty rather than null, so getItems can be iterated on a fresh object without a null
     * check. The getter hands back this same list, so adding to it changes this object, and
     * setItems(null) makes later reads return null.
     */
    private ArrayList<InteGral> items = new ArrayList<InteGral>();

    public String getJifen() {
        return jifen;
    }

    public void setJifen(String jifen) {
        this.jifen = jifen;
    }

    public String getDepjifen() {
        return depjifen;
    }

    public void setDepjifen(String depjifen) {
        this.depjifen = depjifen;
    }

    public String getTotaljifen() {
        return totaljifen;
    }

    public void setTotaljifen(String totaljifen) {
        this.totaljifen = totaljifen;
    }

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

    public ArrayList<InteGral> getItems() {
        return items;
    }

    public void setItems(ArrayList<InteGral> items) {
        this.items = items;
    }
}
