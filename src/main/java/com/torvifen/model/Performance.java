/*
 * Holds a set of string figures and two lists of PerformanceItem, without extending SystemReturn;
 * PerformanceReturn wraps one of these. The string fields have paired getters and setters, while
 * the two lists have getters only and are filled by adding to what those getters return.
 */
package com.torvifen.model;

import java.util.ArrayList;
import java.util.List;

public final class Performance {

    /**
     * All figures are kept as strings, so nothing here parses, sums or range-checks them; their
     * format is whatever the caller sets.
     */
    private String chezhu;
    private String qianke;
    private String fans;
    private String ccn;
    private String noshefeng;
    private String tsn;
    private String cscn;
    private String per;
    private String sper;
    private String satisfy;
    private String daySatisfy;

    public String getDaySatisfy() {
        return daySatisfy;
    }

    public void setDaySatisfy(String daySatisfy) {
        this.daySatisfy = daySatisfy;
    }

    private String afterSatisfy;

    /**
     * Final and created with the object, so neither list is ever null and there is no setter.
     * Callers fill them through getSales() and getAftersales().
     */
    private final List<PerformanceItem> sales = new ArrayList<PerformanceItem>();
    private final List<PerformanceItem> aftersales = new ArrayList<PerformanceItem>();

    public String getChezhu() {
        return chezhu;
    }

    public void setChezhu(String chezhu) {
        this.chezhu = chezhu;
    }

    public String getQianke() {
        return qianke;
    }

    public void setQianke(String qianke) {
        this.qianke = qianke;
    }

    public String getFans() {
        return fans;
    }

    public void setFans(String fans) {
        this.fans = fans;
    }

    public String getCcn() {
        return ccn;
    }

    public void setCcn(String ccn) {
        this.ccn = ccn;
    }

    public String getNoshefeng() {
        return noshefeng;
    }

    public void setNoshefeng(String noshefeng) {
        this.noshefeng = noshefeng;
    }

    public String getTsn() {
        return tsn;
    }

    public void setTsn(String tsn) {
        this.tsn = tsn;
    }

    public String getCscn() {
        return cscn;
    }

    public void setCscn(String cscn) {
        this.cscn = cscn;
    }

    public String getPer() {
        return per;
    }

    public void setPer(String per) {
        this.per = per;
    }

    public String getSper() {
        return sper;
    }

    public void setSper(String sper) {
        this.sper = sper;
    }

    public String getSatisfy() {
        return satisfy;
    }

    public void setSatisfy(String satisfy) {
        this.satisfy = satisfy;
    }

    public String getAfterSatisfy() {
        return afterSatisfy;
    }

    public void setAfterSatisfy(String afterSatisfy) {
        this.afterSatisfy = afterSatisfy;
    }

    /**
     * Returns the live list, not a copy, so an item added through it appears in every later read
     * of this object.
     */
    public List<PerformanceItem> getSales() {
        return sales;
    }

    public List<PerformanceItem> getAftersales() {
        return aftersales;
    }

    

}
