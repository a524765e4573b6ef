/*
 * Maps numeric work-type codes to display labels.
 */
package com.taltetro.colorkeepr.bean;

public class WorkType {
	public static String getTypeName(int type){
		// Only codes 0, 1, 3, 20 and 21 have labels; any other code, such as 2, matches no case
		// and returns null.
		String name = null;
		switch(type){
		case 0:
			name = "预约订单";
			break;
		case 1:
			name = "托管订单";
			break;
			
		case 3:
			name = "门锁订单";
			break;
			
		case 20:
			name = "推荐租客";
			break;
			
		case 21:
			name = "推荐房源";
			break;
		}
		return name;
	}
}
