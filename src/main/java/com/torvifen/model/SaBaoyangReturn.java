/*
 * Holds a list and a SystemReturn in sys, and declares BaoyangEtity, a record of three strings.
 */
package com.torvifen.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class SaBaoyangReturn extends SystemReturn{
    private SystemReturn sys;
    /**
     * Typed as List<Object>, so it accepts any element and readers must cast. Nothing ties its
     * contents to BaoyangEtity.
     */
    private List<Object> baoyangList = new ArrayList<Object>();
    public SystemReturn getSys() {
        return sys;
    }
    public void setSys(SystemReturn sys) {
        this.sys = sys;
    }
    public List<Object> getBaoyangList() {
        return baoyangList;
    }
    public void setBaoyangList(List<Object> baoyangList) {
        this.baoyangList = baoyangList;
    }
   /**
    * An inner, non-static class, so each instance needs an enclosing SaBaoyangReturn, written
    * outer.new BaoyangEtity(), and keeps a reference to that outer object.
    */
   public class BaoyangEtity implements Serializable{
        private String count;
        private String bystatus;
        private String name;
        public String getCount() {
            return count;
        }
        public void setCount(String count) {
            this.count = count;
        }
        public String getBystatus() {
            return bystatus;
        }
        public void setBystatus(String bystatus) {
            this.bystatus = bystatus;
        }
        public String getName() {
            return name;
        }
        public void setName(String name) {
            this.name = name;
        }
        
    }
}
