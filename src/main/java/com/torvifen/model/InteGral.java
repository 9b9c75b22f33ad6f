/*
 * Holds one entry as twenty String fields with no logic. The fields cover names, ids, scores,
 * titles, times, urls and flags, and any subset of them may be filled. Every field is null until
 * set, and the object is Serializable because all of its fields are Strings.
 */
package com.torvifen.model;

import java.io.Serializable;

/**
 * 积分、消息、活动共用的条目
 */
public class InteGral implements Serializable {

	private String name;
	private String acname;
	private String auid;
	private String wface;
	/**
	 * jifen, credits, cishu and zongfen are separate text fields; none is computed from the
	 * others, so a total shown here is only as consistent as the values set.
	 */
	private String jifen;
	private String credits;
	private String cishu;
	private String zongfen;
	private String id;
	/**
	 * signend and signNum are Strings, so a deadline or count held here must be parsed by the
	 * caller.
	 */
	private String signend;
	private String signNum;
	private String title;
	private String addtime;
	/**
	 * isread and isdel are text flags rather than booleans, so checks on them compare Strings and
	 * must handle null.
	 */
	private String isread;
	/**
	 * url, shareurl, shortName and coverurl have setters but no getters in this class.
	 */
	private String url;
	private String shareurl;
	private String shortName;
	private String coverurl;
	private String content;
	private String isdel;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAcname() {
		return acname;
	}

	public void setAcname(String acname) {
		this.acname = acname;
	}

	public String getAuid() {
		return auid;
	}

	public void setAuid(String auid) {
		this.auid = auid;
	}

	public String getWface() {
		return wface;
	}

	public void setWface(String wface) {
		this.wface = wface;
	}

	public String getJifen() {
		return jifen;
	}

	public void setJifen(String jifen) {
		this.jifen = jifen;
	}

	public String getCredits() {
		return credits;
	}

	public void setCredits(String credits) {
		this.credits = credits;
	}

	public String getCishu() {
		return cishu;
	}

	public void setCishu(String cishu) {
		this.cishu = cishu;
	}

	public String getZongfen() {
		return zongfen;
	}

	public void setZongfen(String zongfen) {
		this.zongfen = zongfen;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSignend() {
		return signend;
	}

	public void setSignend(String signend) {
		this.signend = signend;
	}

	public String getSignNum() {
		return signNum;
	}

	public void setSignNum(String signNum) {
		this.signNum = signNum;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getIsread() {
		return isread;
	}

	public void setIsread(String isread) {
		this.isread = isread;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setShareurl(String shareurl) {
		this.shareurl = shareurl;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public void setCoverurl(String coverurl) {
		this.coverurl = coverurl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIsdel() {
		return isdel;
	}

	public void setIsdel(String isdel) {
		this.isdel = isdel;
	}
}
