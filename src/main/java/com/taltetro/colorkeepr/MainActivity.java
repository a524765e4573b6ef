/*
 * Home screen that shows two counts and routes to the feature screens. On create it clears the
 * shared refresh flag, loads the counts, starts push registration and checks for an app update.
 * onResume reloads the counts only when BaseActivity.refresh is true. An update whose version is
 * newer than the installed one shows a dialog, and confirming it starts UpdateAPPService with the
 * download path.
 */
package com.taltetro.colorkeepr;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.taltetro.colorkeepr.bean.Count;
import com.taltetro.colorkeepr.net.CacheHttpTask;
import com.taltetro.colorkeepr.net.CommHttpTask;
import com.taltetro.colorkeepr.net.DataLoader;
import com.taltetro.colorkeepr.net.ExecutorUtil;
import com.taltetro.colorkeepr.net.HttpTask;
import com.taltetro.colorkeepr.service.UpdateAPPService;
import com.taltetro.colorkeepr.utils.Constants;
import com.taltetro.colorkeepr.utils.Method;
import com.taltetro.colorkeepr.utils.NormalDialogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * 主界面，标题为"main"（推送通知据此判断是否直接刷新）
 */
public class MainActivity extends BaseActivity {

	/**
	 * Key passed to PushManager.startWork when push registration starts.
	 */
	private static final String PUSH_API_KEY = "YOUR_PUSH_API_KEY";
	/**
	 * Handler code for an available update; obj carries the download path.
	 */
	private static final int UPDATE = 1;

	private TextView order_count = null;
	private TextView work_count = null;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.SUCCESS:
				Count count = (Count) msg.obj;
				// Appending "" turns the count into text, so setText does not treat the int as a
				// resource id.
				order_count.setText(count.getOrdercount() + "");
				work_count.setText(count.getWorkcount() + "");
				break;
			case UPDATE:
				// path is final so that the dialog's click listener can capture it.
				final String path = (String) msg.obj;
				NormalDialogUtil.createAlertDialog(context, R.string.update, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(context, UpdateAPPService.class);
						intent.putExtra("path", path);
						startService(intent);
					}
				}, null).show();
				break;
			case Constants.FAIL:
				toastShow((String) msg.obj);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
		// Cleared before the first load, so the onResume that follows onCreate does not load the
		// counts a second time.
		refresh = false;
		refresh();
		PushManager.startWork(getApplicationContext(), PUSH_API_KEY);
		checkUpdate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (refresh) {
			// Cleared before reloading, so each time the flag is set it causes a single reload.
			refresh = false;
			refresh();
		}
	}

	@Override
	public void initView() {
		order_count = (TextView) findViewById(R.id.order_count);
		work_count = (TextView) findViewById(R.id.work_count);
	}

	/**
	 * 读取工单数和待办数，先显示缓存
	 */
	@Override
	public void refresh() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Constants.UID, uid);
		// Unlike the other requests, this one goes through CacheHttpTask with the shared
		// DataLoader instance.
		ExecutorUtil.getInstance().submit(new CacheHttpTask<Object>(map, Method.GET_WORK_COUNT, new HttpTask.OnHttpComplete<Object>() {
			@Override
			public void onComplete(List<Object> result) {
				sendMessage(handler, Constants.SUCCESS, gson.fromJson(JSONObject.fromObject(result.get(0)).toString(), Count.class));
			}

			@Override
			public void onError(String message) {
				sendMessage(handler, Constants.FAIL, message);
			}
		}, DataLoader.getInstance(context)));
	}

	/**
	 * 服务器上的版本比当前版本新时提示更新
	 */
	private void checkUpdate() {
		final int versionCode;
		try {
			// If the package info can't be read, no update check is made.
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ostype", "android");
		ExecutorUtil.getInstance().submit(new CommHttpTask<Object>(map, Method.GET_APP_UPGRADING, new HttpTask.OnHttpComplete<Object>() {
			@Override
			public void onComplete(List<Object> result) {
				JSONObject app = JSONObject.fromObject(result.get(0));
				// For example, server version 12 against an installed versionCode of 11 posts
				// UPDATE; an equal or lower version does nothing.
				if (app.getInt("version") > versionCode) {
					sendMessage(handler, UPDATE, app.getString("path"));
				}
			}

			// Errors are ignored, so a failed check shows nothing to the user.
			@Override
			public void onError(String message) {
			}
		}));
	}

	@Override
	public void click(View view) {
		// A view id with no case leaves target null, and no screen starts.
		Class<?> target = null;
		switch (view.getId()) {
		case R.id.user:
			target = UserActivity.class;
			break;
		case R.id.distribute_pool:
			target = DistributeActivity.class;
			break;
		case R.id.left_work:
			target = LeftworkActivity.class;
			break;
		case R.id.complaint_deal:
			target = ComplaintActivity.class;
			break;
		case R.id.hero_list:
			target = HerolistActivity.class;
			break;
		case R.id.complete_work:
			target = CloseWorkActivity.class;
			break;
		case R.id.information_protect:
			target = InformationActivity.class;
			break;
		}
		if (target != null) {
			startActivity(new Intent(this, target));
		}
	}
}
