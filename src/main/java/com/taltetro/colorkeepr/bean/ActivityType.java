/*
 * Two activity kinds, USERINFO and CARD, as a plain enum with no behavior.
 */
package com.taltetro.colorkeepr.bean;

public enum ActivityType {
	USERINFO,
    CARD;
}
