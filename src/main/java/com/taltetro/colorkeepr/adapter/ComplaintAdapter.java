/*
 * Binds each complaint in the adapter's data list to a row inflated from the complaint_item
 * layout, showing its type, contents and creation time as text; recycled rows reuse the view
 * lookups cached in their tag.
 */
package com.taltetro.colorkeepr.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltetro.colorkeepr.R;
import com.taltetro.colorkeepr.bean.Complaint;

import java.util.List;

public class ComplaintAdapter extends MyBaseAdapter<Complaint> {

	public ComplaintAdapter(Context context, List<Complaint> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when the list has no recycled view to offer; its three text
		// views are looked up once and kept in the tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.complaint_item, null);
			holder = new ViewHolder();
			holder.complaint_type = (TextView) convertView
					.findViewById(R.id.complaint_type);
			holder.complaint_content = (TextView) convertView
					.findViewById(R.id.complaint_content);
			holder.complaint_time = (TextView) convertView
					.findViewById(R.id.complaint_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Complaint complaint = data.get(position);
		holder.complaint_type.setText(complaint.getType());
		holder.complaint_content.setText(complaint.getContents());
		holder.complaint_time.setText(complaint.getCreatetime());
		return convertView;
	}

	private class ViewHolder {
		private TextView complaint_type = null;
		private TextView complaint_content = null;
		private TextView complaint_time = null;
	}
}
