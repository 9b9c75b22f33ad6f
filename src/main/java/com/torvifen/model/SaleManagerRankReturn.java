/*
 * Carries a list of SaleManagerRankItem together with summary counts kept as strings, an int total
 * and a SystemReturn in sys. Every member is a plain field with a getter and setter, so values
 * arrive only through the setters and nothing is computed from the list.
 */
package com.torvifen.model;

import java.util.ArrayList;

public final class SaleManagerRankReturn extends SystemReturn {

    /**
     * These counts are strings, so nothing here adds them up, parses them or checks them against
     * total or the list.
     */
    private String reg;
    private String unbind;
    private String bind;
    private String satotal;
    private SystemReturn sys;
    private String customers;
    private String telusers;
    private String advusers;
    private String carusers;
    /**
     * An int, unlike the string counts above, so it reads 0 until setTotal runs.
     */
    private int total;
    /**
     * Public and also returned by getItems, so writes through either path change this object.
     */
    public ArrayList<SaleManagerRankItem> items = new ArrayList<SaleManagerRankItem>();

    public String getSatotal() {
        return satotal;
    }

    public void setSatotal(String satotal) {
        this.satotal = satotal;
    }

    public String getBind() {
        return bind;
    }

    public void setBind(String bind) {
        this.bind = bind;
    }

    public String getReg() {
        return reg;
    }

    public void setReg(String reg) {
        this.reg = reg;
    }

    public String getUnbind() {
        return unbind;
    }

    public void setUnbind(String unbind) {
        this.unbind = unbind;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public ArrayList<SaleManagerRankItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<SaleManagerRankItem> items) {
        this.items = items;
    }

    public SystemReturn getSys() {
        return sys;
    }

    public void setSys(SystemReturn sys) {
        this.sys = sys;
    }

    public String getCustomers() {
        return customers;
    }

    public void setCustomers(String customers) {
        this.customers = customers;
    }

    public String getTelusers() {
        return telusers;
    }

    public void setTelusers(String telusers) {
        this.telusers = telusers;
    }

    public String getAdvusers() {
        return advusers;
    }

    public void setAdvusers(String advusers) {
        this.advusers = advusers;
    }

    public String getCarusers() {
        return carusers;
    }

    public void setCarusers(String carusers) {
        this.carusers = carusers;
    }

}
