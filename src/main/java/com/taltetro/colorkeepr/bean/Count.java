/*
 * Mutable holder for two counters, both starting at zero, read and written only through its
 * getters and setters.
 */
package com.taltetro.colorkeepr.bean;

public class Count {
    private int ordercount=0;  //工单数
    private int workcount = 0; //待办事宜数

    public int getOrdercount() {
        return ordercount;
    }

    public void setOrdercount(int ordercount) {
        this.ordercount = ordercount;
    }

    public int getWorkcount() {
        return workcount;
    }

    public void setWorkcount(int workcount) {
        this.workcount = workcount;
    }
}
