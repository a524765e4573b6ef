/*
 * Maps a numeric gender code to a display title: 1 gives the male form, and any other value gives
 * the female form.
 */
package com.taltetro.colorkeepr.bean;

public class Gender {
	public static String getGenderName(int type){
		return (type==1)?"男士":"女士";
	}
}
