/*
 * Generic response wrapper holding a count, a message and a typed data list, each with a getter
 * and a setter.
 */
package com.taltetro.colorkeepr.bean;

import java.util.List;

/**
 * 接口返回结果：total大于0为成功，否则msg为失败原因
 */
public class Result<T> {

	private int total;
	private String msg;
	private List<T> data;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public List<T> getData() {
		return data;
	}

	public void setData(List<T> data) {
		this.data = data;
	}
}
