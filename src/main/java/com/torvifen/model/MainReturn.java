/*
 * Holds string, int and list values with getters and setters and no other logic, extending
 * SystemReturn and implementing Serializable with a fixed serialVersionUID. It is not final, so
 * subclasses can add fields. A second SystemReturn lives in the field Sys, and six int fields
 * default to -1 instead of 0. Many of its fields match LoginReturn's by name and type.
 */
package com.torvifen.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MainReturn extends SystemReturn implements Serializable{

    /**
     * Declared explicitly so the serialization id stays the same when the class is edited or
     * recompiled. Incompatible field changes still need care when older serialized data is read.
     */
    private static final long serialVersionUID = 1L;
    private String aid;
    private String name;
    private String advid;
    private String advphone;
    private String userIcon;
    private String appversion;
    private String mongoid;
    private String startdate;
    private String selldate;
    private String afterdate;
    private String sellquarters;
    private String aftermonths;
    private String sellmonths;
    private String afterquarters;
    private String selldays;
    private String afterdays;
    /**
     * Unlike the six ints below, this one starts at 0, so an unset value cannot be told apart from
     * an explicit 0.
     */
    private int hapi;
    /**
     * Named with a capital S and starts null. getSys and setSys read and write it, so a serializer
     * that goes by bean getters sees a property called sys, while one that reads fields directly
     * sees Sys.
     */
    private SystemReturn Sys; 
    /**
     * These six ints start at -1, so each getter returns -1 until its setter runs. That keeps an
     * unset value apart from an explicit 0.
     */
    private int csbb = -1;
    private int dhxx = -1;
    private int sjyy = -1;
    private int shhb = -1;
    private int gcxj = -1;
    private int xshb = -1;
    /**
     * Starts empty and is handed out by reference. setUserPermsList replaces the whole list, and
     * passing null makes later reads return null.
     */
    private ArrayList<UserPerms> userPermsList = new ArrayList<UserPerms>();

 
    public SystemReturn getSys() {
        return Sys;
    }

    public void setSys(SystemReturn sys) {
        Sys = sys;
    }
    public String getSelldays() {
        return selldays;
    }
    public void setSelldays(String selldays) {
        this.selldays = selldays;
    }
    public String getSellmonths() {
        return sellmonths;
    }
    public void setSellmonths(String sellmonths) {
        this.sellmonths = sellmonths;
    }
    public String getSellquarters() {
        return sellquarters;
    }
    public void setSellquarters(String sellquarters) {
        this.sellquarters = sellquarters;
    }
    public String getAfterdays() {
        return afterdays;
    }
    public void setAfterdays(String afterdays) {
        this.afterdays = afterdays;
    }
    public String getAftermonths() {
        return aftermonths;
    }
    public void setAftermonths(String aftermonths) {
        this.aftermonths = aftermonths;
    }
    public String getAfterquarters() {
        return afterquarters;
    }
    public void setAfterquarters(String afterquarters) {
        this.afterquarters = afterquarters;
    }
    public String getAppversion() {
        return appversion;
    }
    public void setAppversion(String appversion) {
        this.appversion = appversion;
    }
    public String getMongoid() {
        return mongoid;
    }
    public void setMongoid(String mongoid) {
        this.mongoid = mongoid;
    }
    public String getAdvphone() {
        return advphone;
    }
    public void setAdvphone(String advphone) {
        this.advphone = advphone;
    }
    public String getStartdate() {
        return startdate;
    }
    public void setStartdate(String startdate) {
        this.startdate = startdate;
    }
    public String getSelldate() {
        return selldate;
    }
    public void setSelldate(String selldate) {
        this.selldate = selldate;
    }
    public String getAfterdate() {
        return afterdate;
    }
    public void setAfterdate(String afterdate) {
        this.afterdate = afterdate;
    }
    public int getHapi() {
        return hapi;
    }
    public void setHapi(int hapi) {
        this.hapi = hapi;
    }
    public String getAid() {
        return aid;
    }
    public void setAid(String aid) {
        this.aid = aid;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getAdvid() {
        return advid;
    }
    public void setAdvid(String advid) {
        this.advid = advid;
    }
    public String getUserIcon() {
        return userIcon;
    }
    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }
    public int getCsbb() {
        return csbb;
    }
    public void setCsbb(int csbb) {
        this.csbb = csbb;
    }
    public int getDhxx() {
        return dhxx;
    }
    public void setDhxx(int dhxx) {
        this.dhxx = dhxx;
    }
    public int getSjyy() {
        return sjyy;
    }
    public void setSjyy(int sjyy) {
        this.sjyy = sjyy;
    }
    public int getShhb() {
        return shhb;
    }
    public void setShhb(int shhb) {
        this.shhb = shhb;
    }
    public int getGcxj() {
        return gcxj;
    }
    public void setGcxj(int gcxj) {
        this.gcxj = gcxj;
    }
    public int getXshb() {
        return xshb;
    }
    public void setXshb(int xshb) {
        this.xshb = xshb;
    }

    public ArrayList<UserPerms> getUserPermsList() {
        return userPermsList;
    }

    public void setUserPermsList(ArrayList<UserPerms> userPermsList) {
        this.userPermsList = userPermsList;
    }
    
    
    
}
