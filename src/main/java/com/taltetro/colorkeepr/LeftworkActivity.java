/*
 * Lists the user's pending work items. loadWorks requests the list for the uid, and the handler
 * puts it into the WorkAdapter. A failure empties the list and shows the message as a toast.
 * Tapping an item opens WorkInfoActivity with that Work as an extra, and returning with result
 * 1001 reloads the list.
 */
package com.taltetro.colorkeepr;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.taltetro.colorkeepr.adapter.WorkAdapter;
import com.taltetro.colorkeepr.bean.Work;
import com.taltetro.colorkeepr.net.CommHttpTask;
import com.taltetro.colorkeepr.net.ExecutorUtil;
import com.taltetro.colorkeepr.net.HttpTask;
import com.taltetro.colorkeepr.utils.Constants;
import com.taltetro.colorkeepr.utils.Method;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

/**
 * 待办事项
 */
public class LeftworkActivity extends BaseActivity {

	/**
	 * Request code that marks returns from WorkInfoActivity, so onActivityResult reacts only to
	 * those.
	 */
	private static final int WORK_INFO = 1000;

	private ListView work_listview = null;
	private WorkAdapter workAdapter = null;

	/**
	 * Each reply replaces the adapter's whole list, so a failed reload also clears any items shown
	 * before.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.SUCCESS:
				workAdapter.setData((List<Work>) msg.obj);
				workAdapter.notifyDataSetChanged();
				break;
			case Constants.FAIL:
				workAdapter.setData(new ArrayList<Work>());
				workAdapter.notifyDataSetChanged();
				toastShow((String) msg.obj);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leftwork);
		initView();
		// The adapter starts empty and is attached before loadWorks runs, because the handler
		// writes into it.
		workAdapter = new WorkAdapter(context, new ArrayList<Work>());
		workAdapter.setFlag(true);
		work_listview.setAdapter(workAdapter);
		loadWorks();
	}

	@Override
	public void initView() {
		work_listview = (ListView) findViewById(R.id.work_listview);
		work_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, WorkInfoActivity.class);
				// Work implements Serializable, which lets it travel as an intent extra.
				intent.putExtra(Constants.TASK, (Work) workAdapter.getItem(position));
				startActivityForResult(intent, WORK_INFO);
			}
		});
	}

	private void loadWorks() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Constants.UID, uid);
		ExecutorUtil.getInstance().submit(new CommHttpTask<Object>(map, Method.GET_WORK_LIST, new HttpTask.OnHttpComplete<Object>() {
			@Override
			public void onComplete(List<Object> result) {
				// The whole result list is re-serialized through JSONArray, and Gson parses it
				// into List<Work>; the TypeToken keeps the element type.
				List<Work> works = gson.fromJson(JSONArray.fromObject(result).toString(), new TypeToken<List<Work>>() {
				}.getType());
				sendMessage(handler, Constants.SUCCESS, works);
			}

			@Override
			public void onError(String message) {
				sendMessage(handler, Constants.FAIL, message);
			}
		}));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 完成订单后重新读取列表
		if (requestCode == WORK_INFO && resultCode == 1001) {
			loadWorks();
		}
	}

	@Override
	public void click(View view) {
		if (view.getId() == R.id.work_back) {
			finish();
		}
	}
}
