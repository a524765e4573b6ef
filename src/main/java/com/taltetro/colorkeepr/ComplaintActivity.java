/*
 * Lists the complaints for the logged-in user in a pull-to-refresh list and opens a reply screen
 * for a tapped complaint. The uid is read once in onCreate. The first window focus calls
 * autoRefresh, and each refresh submits GetComplaintInfoTask with that uid. The task decrypts and
 * parses the response off the UI thread and replaces the data field. It then posts to the handler,
 * which updates the adapter and ends the refresh indicator for both outcomes.
 */
package com.taltetro.colorkeepr;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.taltetro.colorkeepr.adapter.ComplaintAdapter;
import com.taltetro.colorkeepr.bean.Complaint;
import com.taltetro.colorkeepr.bean.Result;
import com.taltetro.colorkeepr.net.ExecutorUtil;
import com.taltetro.colorkeepr.net.HttpRequest;
import com.taltetro.colorkeepr.utils.Algorithm;
import com.taltetro.colorkeepr.utils.CommUtil;
import com.taltetro.colorkeepr.utils.Constants;
import com.taltetro.colorkeepr.utils.SharedPreferenceUtil;
import com.google.gson.reflect.TypeToken;
import com.jingchen.pulltorefresh.PullToRefreshLayout;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComplaintActivity extends BaseActivity {
	
	private ListView listView = null;
	private PullToRefreshLayout ptrl = null;
	
	/**
	 * Cleared after the first focus gain, so later focus changes, such as returning from the reply
	 * screen, do not trigger another automatic refresh.
	 */
	private boolean isFirstIn = true;
	private ComplaintAdapter complaintAdapter = null;
	private List<Complaint> data = null;
	private String uid = null;
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case Constants.SUCCESS:
					complaintAdapter.setData(data);
					complaintAdapter.notifyDataSetChanged();
					// Called for both SUCCESS and FAIL; without it the refresh indicator would
					// stay visible after a failed request.
					ptrl.refreshFinish(0);
					break;
				case Constants.FAIL:
					toastShow((String)msg.obj);
					ptrl.refreshFinish(0);
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complaint);
		
		initView();
		data = new ArrayList<Complaint>();
		complaintAdapter = new ComplaintAdapter(this, data);
		listView.setAdapter(complaintAdapter);
		
		// Empty string when no uid is stored. It is captured once, so a later change in
		// preferences is not seen until the screen is recreated.
		uid = SharedPreferenceUtil.getSharedPreferences("user", context).getString("uid", "");
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(isFirstIn) {
			ptrl.autoRefresh();
			isFirstIn = false;
		}
	}
	
	@Override
	public void initView() {
		ptrl = (PullToRefreshLayout)findViewById(R.id.refresh_view);
		// Only pull-down refresh is used, which is why onLoadMore below has an empty body.
		ptrl.setPullUpEnable(false);
		ptrl.setOnPullListener(pullListener);
		listView = (ListView)ptrl.getPullableView();
		listView.setOnItemClickListener(onItemClickListener);
	}
	
	@Override
	public void click(View v) {
		switch(v.getId()) {
			case R.id.back:
				finish();
				break;
		}
	}
	
	private class GetComplaintInfoTask implements Runnable {
		private Map<String, Object> map = null;
		private String method = null;
		
		public GetComplaintInfoTask(Map<String, Object> map, String method) {
			this.map = map;
			this.method = method;
		}

		@Override
		public void run() {
			try {
				String Params = Algorithm.DesEncrypt(gson.toJson(map), "YOUR_KEY");
				// signature: MD5 over key + method + params + key
				String Sign = Algorithm.Md5Encrypt("YOUR_KEY" + "Method"+ method + "Params" + Params + "YOUR_KEY");
				String url = "http://api.example/" + "?Method=" + method + "&Params=" + Params + "&Sign=" + Sign;
				String str = HttpRequest.get(url);
				if(CommUtil.isEmpty(str)) {
					sendMessage(handler, Constants.FAIL, "网络异常");
				} else {
					String result = Algorithm.DesDecrypt(str, "YOUR_KEY");
					result = URLDecoder.decode(result, "UTF-8");
					Result<Complaint> res = gson.fromJson(result, new TypeToken<Result<Complaint>>(){}.getType());
					// For a total of 0 or less, the old list is kept and only the server's msg is
					// shown.
					if(res.getTotal() > 0) {
						data = res.getData();
						handler.sendEmptyMessage(Constants.SUCCESS);
					} else {
						sendMessage(handler, Constants.FAIL, res.getMsg());
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
				sendMessage(handler, Constants.FAIL, "网络异常");
			}
		}
		
	}
	
	private PullToRefreshLayout.OnPullListener pullListener = new PullToRefreshLayout.OnPullListener() {

		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("uid", uid);
			ExecutorUtil.getInstance().submit(new GetComplaintInfoTask(map, "get.complaint.info"));
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			
		}
		
	};
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(context, ComplaintReplyActivity.class);
			// data.get(position) matches the shown row because the handler gives the adapter this
			// same list. ComplaintReplyActivity reads the Complaint back with getParcelableExtra.
			intent.putExtra("complaint", data.get(position));
			startActivity(intent);
			
		}
	};
}
