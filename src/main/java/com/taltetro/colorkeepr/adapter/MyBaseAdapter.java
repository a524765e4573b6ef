/*
 * Shared base for list adapters: it holds a context and a replaceable data list, and subclasses
 * supply getView.
 */
package com.taltetro.colorkeepr.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class MyBaseAdapter<T> extends BaseAdapter {

	protected Context context = null;
	protected List<T> data = null;

	public MyBaseAdapter(Context context, List<T> data) {
		super();
		this.context = context;
		this.data = data;
	}

	/**
	 * Only swaps the list; callers then call notifyDataSetChanged, as LeftworkActivity does.
	 */
	public void setData(List<T> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
