/*
 * Mutable user record holding uid, icon, real name, mobile, totals, balance and allow, each with a
 * getter and a setter.
 */
package com.taltetro.colorkeepr.bean;

public class User {

	private String uid;
	private String icon;
	private String realname;
	private String mobile;
	private int totalnum;
	private double totalincome;
	private int totalrange;
	/**
	 * balance and totalincome are doubles, so decimal amounts are stored in binary floating point
	 * and may not be exact.
	 */
	private double balance;
	private int allow;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getTotalnum() {
		return totalnum;
	}

	public void setTotalnum(int totalnum) {
		this.totalnum = totalnum;
	}

	public double getTotalincome() {
		return totalincome;
	}

	public void setTotalincome(double totalincome) {
		this.totalincome = totalincome;
	}

	public int getTotalrange() {
		return totalrange;
	}

	public void setTotalrange(int totalrange) {
		this.totalrange = totalrange;
	}

	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public int getAllow() {
		return allow;
	}

	public void setAllow(int allow) {
		this.allow = allow;
	}
}
