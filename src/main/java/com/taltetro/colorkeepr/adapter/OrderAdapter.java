/*
 * Lists orders and sends a request for an order when its row's button is tapped. The tap builds a
 * map of the stored uid, order id and type, and submits an OrderReceiving task to the executor.
 * That task encrypts, signs and sends the map, decrypts the reply and posts a result code to its
 * Handler. On the main thread the Handler removes the order and redraws the list, or only shows a
 * toast.
 */
package com.taltetro.colorkeepr.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.taltetro.colorkeepr.BaseActivity;
import com.taltetro.colorkeepr.R;
import com.taltetro.colorkeepr.bean.Order;
import com.taltetro.colorkeepr.bean.Result;
import com.taltetro.colorkeepr.bean.WorkType;
import com.taltetro.colorkeepr.net.ExecutorUtil;
import com.taltetro.colorkeepr.net.HttpRequest;
import com.taltetro.colorkeepr.net.ImageLoader;
import com.taltetro.colorkeepr.utils.Algorithm;
import com.taltetro.colorkeepr.utils.CommUtil;
import com.taltetro.colorkeepr.utils.SharedPreferenceUtil;
import com.taltetro.colorkeepr.utils.ToastUtil;
import com.taltetro.colorkeepr.view.CircleImageView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderAdapter extends MyBaseAdapter<Order> {

	/**
	 * Kept only so the Handler can end the pull-to-refresh state after a positive server result.
	 */
	private PullToRefreshListView distribute_listview = null;

	public OrderAdapter(Context context, List<Order> data,
			PullToRefreshListView distribute_listview) {
		super(context, data);
		this.distribute_listview = distribute_listview;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.order_item, null);
			holder = new ViewHolder();
			holder.lefttime = (TextView) convertView.findViewById(R.id.lefttime);
			holder.order_head = (CircleImageView) convertView
					.findViewById(R.id.order_head);
			holder.order_name = (TextView) convertView
					.findViewById(R.id.order_name);
			holder.order_type = (TextView) convertView
					.findViewById(R.id.order_type);
			holder.order_address = (TextView) convertView
					.findViewById(R.id.order_address);
			holder.order_time = (TextView) convertView
					.findViewById(R.id.order_time);
			holder.order_note = (TextView) convertView
					.findViewById(R.id.order_note);
			holder.order_income = (TextView) convertView
					.findViewById(R.id.order_income);
			holder.order_receive = (Button) convertView
					.findViewById(R.id.order_receive);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The click listener below captures this final order, so it is attached again on every
		// bind; a recycled row would otherwise keep acting on the order it showed before.
		final Order order = data.get(position);
		// Icons are loaded from the service base address plus the stored path; rows without one
		// get the bundled small head image, which also replaces a picture left on a recycled row.
		if (!CommUtil.isEmpty(order.getIcon())) {
			ImageLoader.getInstance(context).displayImage(
					"http://api.service.example/" + order.getIcon(),
					holder.order_head, false);
		} else {
			holder.order_head.setImageResource(R.drawable.head_small);
		}
		// For example a lefttime of 15 reads 剩余 15 分钟, and a commission of 30 reads 30 元.
		holder.lefttime.setText("剩余 " + order.getLefttime() + " 分钟");
		holder.order_name.setText(order.getName());
		holder.order_type.setText(WorkType.getTypeName(order.getType()));
		holder.order_address.setText(order.getRegion() + " " + order.getBuilding() + " " + order.getHousename());
		holder.order_time.setText(order.getCreatetime());
		holder.order_note.setText(order.getNote());
		holder.order_income.setText(order.getCommission() + " 元");
		holder.order_receive.setTag(order.getId());
		holder.order_receive.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Map<String, Object> map = new HashMap<String, Object>();
				String uid = SharedPreferenceUtil.query(
						SharedPreferenceUtil.getSharedPreferences("user", null), "uid");
				map.put("uid", uid);
				map.put("orderid", order.getId());
				map.put("type", order.getType());
				ExecutorUtil.getInstance().submit(new OrderReceiving("set.order.list", map, order));
			}
		});
		return convertView;
	}

	private class ViewHolder {
		private TextView lefttime = null;
		private CircleImageView order_head = null;
		private TextView order_name = null;
		private TextView order_type = null;
		private TextView order_address = null;
		private TextView order_income = null;
		private TextView order_time = null;
		private TextView order_note = null;
		private Button order_receive = null;
	}

	private class OrderReceiving implements Runnable {

		private String method = null;
		private Map<String, Object> map = null;
		private Order order = null;
		/**
		 * Built with the no-argument constructor, so it binds to the looper of the thread that
		 * constructs OrderReceiving, which is the main thread when it is built in the click
		 * listener.
		 */
		private Handler orderHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Code 0 follows a server total above zero: the order leaves the list,
				// BaseActivity.refresh is set and the pull-to-refresh list is told to finish.
				case 0:
					data.remove(order);
					BaseActivity.refresh = true;
					notifyDataSetChanged();
					distribute_listview.onRefreshComplete();
					ToastUtil.showToast(context, (String) msg.obj);
					break;
				// Code 1 carries the server's message; the order is still removed from the list,
				// but the pull-to-refresh state is left alone.
				case 1:
					data.remove(order);
					notifyDataSetChanged();
					ToastUtil.showToast(context, (String) msg.obj);
					break;
				case 2:
					ToastUtil.showToast(context, (String) msg.obj);
					break;
				default:
					break;
				}
			}
		};

		public OrderReceiving(String method, Map<String, Object> map, Order order) {
			this.method = method;
			this.map = map;
			this.order = order;
		}

		@Override
		public void run() {
			try {
				// The map is serialized to JSON and DES-encrypted; the signature is the MD5 of the
				// key, the literal Method and Params markers with their values, and the key again.
				String param = Algorithm.DesEncrypt(new Gson().toJson(map),
						"SECRET_KEY");
				String sign = Algorithm.Md5Encrypt("SECRET_KEY" + "Method" + method + "Params"
						+ param + "SECRET_KEY");
				String url = "http://api.service.example/?Method=" + method
						+ "&Params=" + param + "&Sign=" + sign;
				// An empty reply is treated as a network failure, and any exception in encryption,
				// the request, decryption or parsing ends in the same code 2 message.
				String result = HttpRequest.get(url);
				if (!CommUtil.isEmpty(result)) {
					String json = URLDecoder.decode(
							Algorithm.DesDecrypt(result, "SECRET_KEY"), "UTF-8");
					Gson gson = new Gson();
					Result res = gson.fromJson(json, Result.class);
					// A total above zero counts as success; zero or less sends the server's msg
					// text with code 1.
					if (res.getTotal() > 0) {
						Message msg = new Message();
						msg.what = 0;
						orderHandler.sendMessage(msg);
					} else {
						Message message = Message.obtain();
						message.obj = res.getMsg();
						message.what = 1;
						orderHandler.sendMessage(message);
					}
				} else {
					orderHandler.sendMessage(orderHandler.obtainMessage(2, "网络异常"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				orderHandler.sendMessage(orderHandler.obtainMessage(2, "网络异常"));
			}
		}
	}
}
