/*
 * Ranking entry holding a rank position, a real name and an income, read through getters only.
 */
package com.taltetro.colorkeepr.bean;

public class Rank {

	private int rank;
	private String realname;
	private double income;

	public int getRank() {
		return rank;
	}

	public String getRealname() {
		return realname;
	}

	public double getIncome() {
		return income;
	}
}
