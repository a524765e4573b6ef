/*
 * List adapter that shows each Area's name in an area_item row.
 */
package com.taltetro.colorkeepr.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltetro.colorkeepr.R;
import com.taltetro.colorkeepr.bean.Area;

import java.util.List;

public class AreaAdapter extends MyBaseAdapter<Area> {

	public AreaAdapter(Context context, List<Area> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is passed in; a recycled row just receives
		// the new name.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.area_item, null);
		}
		TextView area_name = (TextView) convertView.findViewById(R.id.area_name);
		area_name.setText(data.get(position).getName());
		return convertView;
	}
}
