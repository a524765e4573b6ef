/*
 * Binds work records to rows showing icon, name, type, address, trade info, time and note, plus a
 * status line saying whether the user cancelled. Two switches set from outside, iscache and flag,
 * are read on every bind; the setters only store them, so a change appears once rows are redrawn.
 */
package com.taltetro.colorkeepr.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltetro.colorkeepr.R;
import com.taltetro.colorkeepr.bean.Work;
import com.taltetro.colorkeepr.bean.WorkType;
import com.taltetro.colorkeepr.net.ImageLoader;
import com.taltetro.colorkeepr.utils.CommUtil;
import com.taltetro.colorkeepr.view.CircleImageView;

import java.util.List;

public class WorkAdapter extends MyBaseAdapter<Work> {

	/**
	 * Passed as the last argument of displayImage for each icon, where OrderAdapter always passes
	 * false.
	 */
	private boolean iscache = false;
	/**
	 * Decides whether the status line is visible at all; its text is computed for every row either
	 * way.
	 */
	private boolean flag = false;

	public WorkAdapter(Context context, List<Work> data) {
		super(context, data);
	}
	
	public void setStatus(boolean iscache) {
		this.iscache = iscache;
	}
	
	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.work_item, null);
			holder = new ViewHolder();
			holder.work_head = (CircleImageView) convertView
					.findViewById(R.id.work_head);
			holder.work_name = (TextView) convertView
					.findViewById(R.id.work_name);
			holder.work_type = (TextView) convertView
					.findViewById(R.id.work_type);
			holder.work_address = (TextView) convertView
					.findViewById(R.id.work_address);
			holder.work_status = (TextView) convertView
					.findViewById(R.id.work_status);
			holder.work_trade = (TextView) convertView
					.findViewById(R.id.work_trade);
			holder.work_time = (TextView) convertView
					.findViewById(R.id.work_time);
			holder.work_note = (TextView) convertView
					.findViewById(R.id.work_note);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Work work = data.get(position);
		// Without an icon path the default head image is set, which also replaces any picture a
		// recycled row still shows.
		if (!CommUtil.isEmpty(work.getIcon())) {
			ImageLoader.getInstance(context).displayImage(
					"http://api.service.example/" + work.getIcon(),
					holder.work_head, iscache);
		} else {
			holder.work_head.setImageResource(R.drawable.head_small);
		}
		holder.work_name.setText(work.getName());
		holder.work_type.setText(WorkType.getTypeName(work.getType()));
		holder.work_address.setText(work.getRegion() + " " + work.getBuilding() + " " + work.getHousename());
		// Only an enabled value of 0 reads as cancelled by the user; any other value, such as 1 or
		// 2, reads as normal.
		if (work.getEnabled() == 0) {
			holder.work_status.setText("订单状态：用户已取消");
		} else {
			holder.work_status.setText("订单状态：正常");
		}
		// Visibility is set in both branches since recycled rows keep whatever visibility they
		// had.
		if (flag) {
			holder.work_status.setVisibility(View.VISIBLE);
		} else {
			holder.work_status.setVisibility(View.GONE);
		}
		holder.work_trade.setText(work.getTradeinfo());
		holder.work_time.setText(work.getCreatetime());
		holder.work_note.setText(work.getNote());
		return convertView;
	}

	private class ViewHolder {
		private CircleImageView work_head = null;
		private TextView work_name = null;
		private TextView work_type = null;
		private TextView work_address = null;
		private TextView work_status = null;
		private TextView work_trade = null;
		private TextView work_time = null;
		private TextView work_note = null;
	}
}
