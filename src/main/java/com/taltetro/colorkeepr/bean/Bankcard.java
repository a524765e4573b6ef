/*
 * Bank card fields that Gson fills from the card lookup in CardActivity; the class has getters
 * only.
 */
package com.taltetro.colorkeepr.bean;

public class Bankcard {

	private String cardname;
	private String card;
	private String bankname;
	private String bankcity;

	public String getCardname() {
		return cardname;
	}

	public String getCard() {
		return card;
	}

	public String getBankname() {
		return bankname;
	}

	public String getBankcity() {
		return bankcity;
	}
}
