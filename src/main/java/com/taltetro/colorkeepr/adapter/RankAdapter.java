/*
 * Draws ranking rows: the top three ranks show a medal image in place of the number, and every row
 * shows the name and income.
 */
package com.taltetro.colorkeepr.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltetro.colorkeepr.R;
import com.taltetro.colorkeepr.bean.Rank;

import java.util.List;

public class RankAdapter extends MyBaseAdapter<Rank> {

	public RankAdapter(Context context, List<Rank> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.rank_item, null);
			holder = new ViewHolder();
			holder.rank_img = (ImageView) convertView
					.findViewById(R.id.rank_img);
			holder.rank_num = (TextView) convertView
					.findViewById(R.id.rank_num);
			holder.rank_realname = (TextView) convertView
					.findViewById(R.id.rank_realname);
			holder.rank_income = (TextView) convertView
					.findViewById(R.id.rank_income);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Rank rank = data.get(position);
		// Each branch sets both views' visibility because a recycled row may still carry the other
		// state from the rank it showed last.
		switch (rank.getRank()) {
		case 1:
			holder.rank_num.setVisibility(View.GONE);
			holder.rank_img.setVisibility(View.VISIBLE);
			holder.rank_img.setImageResource(R.drawable.rank_first1);
			break;
		case 2:
			holder.rank_num.setVisibility(View.GONE);
			holder.rank_img.setVisibility(View.VISIBLE);
			holder.rank_img.setImageResource(R.drawable.rank_second1);
			break;
		case 3:
			holder.rank_num.setVisibility(View.GONE);
			holder.rank_img.setVisibility(View.VISIBLE);
			holder.rank_img.setImageResource(R.drawable.rank_third1);
			break;
		// Ranks outside 1 to 3, for example 7, show the text 7; the image becomes INVISIBLE rather
		// than GONE, so it still takes its place in the layout.
		default:
			holder.rank_num.setVisibility(View.VISIBLE);
			holder.rank_img.setVisibility(View.INVISIBLE);
			// String.valueOf is needed here: setText given an int would look it up as a string
			// resource id.
			holder.rank_num.setText(String.valueOf(rank.getRank()));
			break;
		}
		holder.rank_realname.setText(rank.getRealname());
		holder.rank_income.setText(String.valueOf(rank.getIncome()));
		return convertView;
	}

	private class ViewHolder {
		private ImageView rank_img = null;
		private TextView rank_num = null;
		private TextView rank_realname = null;
		private TextView rank_income = null;
	}
}
