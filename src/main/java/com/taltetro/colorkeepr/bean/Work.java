/*
 * Work item that LeftworkActivity lists and passes to WorkInfoActivity as an extra; Gson fills it
 * from the work list response.
 */
package com.taltetro.colorkeepr.bean;

import java.io.Serializable;

public class Work implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String icon;
	private String name;
	private int type;
	private int enabled;
	private String mobile;
	private String region;
	private String building;
	private String housename;
	private String tradeinfo;
	private String createtime;
	private String note;
	private double commission;
	private int hascontract;
	private String constractid;

	public String getId() {
		return id;
	}

	public String getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public int getEnabled() {
		return enabled;
	}

	public String getMobile() {
		return mobile;
	}

	public String getRegion() {
		return region;
	}

	public String getBuilding() {
		return building;
	}

	public String getHousename() {
		return housename;
	}

	public String getTradeinfo() {
		return tradeinfo;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getNote() {
		return note;
	}

	public double getCommission() {
		return commission;
	}

	public int getHascontract() {
		return hascontract;
	}

	public String getConstractid() {
		return constractid;
	}
}
