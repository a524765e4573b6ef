/*
 * Order record with name, icon, type, region, building, house name, creation time, note, lefttime
 * and commission. It has no setters or constructor, so its fields are filled only by reflection.
 */
package com.taltetro.colorkeepr.bean;

public class Order {

	private String id;
	private String icon;
	private int lefttime;
	private String name;
	private int type;
	private String region;
	private String building;
	private String housename;
	private String createtime;
	private String note;
	private double commission;

	public String getId() {
		return id;
	}

	public String getIcon() {
		return icon;
	}

	public int getLefttime() {
		return lefttime;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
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

	public String getCreatetime() {
		return createtime;
	}

	public String getNote() {
		return note;
	}

	public double getCommission() {
		return commission;
	}
}
