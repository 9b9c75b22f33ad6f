/*
 * Holds a typed list of SaLiushiEtity rows and a SystemReturn in sys. SaLiushiEtity is a record of
 * four strings declared inside it.
 */
package com.torvifen.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class SaLiushiReturn extends SystemReturn{
    private SystemReturn sys;
    /**
     * Starts empty and is returned by reference, so callers can add rows through getLiushiList;
     * setLiushiList replaces the whole list.
     */
    private List<SaLiushiEtity> liushiList = new ArrayList<SaLiushiEtity>();
    public SystemReturn getSys() {
        return sys;
    }
    public void setSys(SystemReturn sys) {
        this.sys = sys;
    }
    public List<SaLiushiEtity> getLiushiList() {
        return liushiList;
    }
    public void setLiushiList(List<SaLiushiEtity> liushiList) {
        this.liushiList = liushiList;
    }
    /**
     * Non-static and inner, so constructing one needs an enclosing SaLiushiReturn, written
     * outer.new SaLiushiEtity(), and each row keeps a reference to that outer object.
     */
    public class SaLiushiEtity implements Serializable{
        private String count;
        private String uloss;
        private String name;
        private String xbstatus;
        public String getCount() {
            return count;
        }
        public void setCount(String count) {
            this.count = count;
        }
        public String getUloss() {
            return uloss;
        }
        public void setUloss(String uloss) {
            this.uloss = uloss;
        }
        public String getName() {
            return name;
        }
        public void setName(String name) {
            this.name = name;
        }
        public String getXbstatus() {
            return xbstatus;
        }
        public void setXbstatus(String xbstatus) {
            this.xbstatus = xbstatus;
        }
    }
}
