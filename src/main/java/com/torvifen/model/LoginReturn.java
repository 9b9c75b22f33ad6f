/*
 * Holds string, int and list values, each with a getter and setter and no other logic. It extends
 * SystemReturn and also keeps its own SystemReturn in sys, which, like userPermsList and unlike
 * every other object field here, starts non-null. Many of its fields match MainReturn's by name
 * and type.
 */
package com.torvifen.model;

import java.util.ArrayList;

public final class LoginReturn extends SystemReturn {

    private String id;
    private String name;
    /**
     * Because it starts as a new SystemReturn, getSys returns an object on a fresh instance.
     * setSys may still replace it, including with null.
     */
    private SystemReturn sys = new SystemReturn();
    /**
     * A string rather than a boolean, so its value is whatever the setter receives. Nothing here
     * maps it to true or false.
     */
    private String isAdmin;
    private String au_password;
    private String areaids;
    private String a_areaid;
    private String mongoid;
    private String msg;
    private String userIcon;
    private String advphone;
    private String qrcode;
    private String advid;
    private String aid;
    /**
     * A primitive, so it reads 0 until setHapi runs and, unlike the string fields, can never be
     * null.
     */
    private int hapi;
    /**
     * The date and period values here are stored as text exactly as set. This class does not parse
     * them or check their format.
     */
    private String selldate;
    private String startdate;
    private String afterdate;
    /**
     * Starts empty, so it can be iterated without a null check. The getter returns this same list,
     * so adding to it changes this object, and setUserPermsList replaces the reference.
     */
    private ArrayList<UserPerms> userPermsList = new ArrayList<UserPerms>();
    /**
     * Held apart from sys and from msg, and nothing here keeps these in step, so a caller that
     * sets one must also set any of the others it needs.
     */
    private String errcode;
    private String appversion;
    private String sellquarters;
    private String aftermonths;
    private String sellmonths;
    private String afterquarters;
    private String selldays;
    private String afterdays;
    
    public ArrayList<UserPerms> getUserPermsList() {
        return userPermsList;
    }
    public void setUserPermsList(ArrayList<UserPerms> userPermsList) {
        this.userPermsList = userPermsList;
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
    public String getErrcode() {
        return errcode;
    }
    public void setErrcode(String errcode) {
        this.errcode = errcode;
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

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public int getHapi() {
        return hapi;
    }

    public void setHapi(int hapi) {
        this.hapi = hapi;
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

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getAdvid() {
        return advid;
    }

    public void setAdvid(String advid) {
        this.advid = advid;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The matching getSys is declared at the end of the class.
     */
    public void setSys(SystemReturn sys) {
        this.sys = sys;
    }


    public String getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(String isAdmin) {
        this.isAdmin = isAdmin;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

	public String getAu_password() {
		return au_password;
	}

	/**
	 * Stores the value as passed; no hashing, trimming or checking happens here.
	 */
	public void setAu_password(String au_password) {
		this.au_password = au_password;
	}

	public String getAreaids() {
		return areaids;
	}

	public void setAreaids(String areaids) {
		this.areaids = areaids;
	}

	public String getA_areaid() {
		return a_areaid;
	}

	public void setA_areaid(String a_areaid) {
		this.a_areaid = a_areaid;
	}
	public SystemReturn getSys() {
		return sys;
	}
    
}
