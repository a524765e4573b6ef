/*
 * Logs in with a phone number and a password. click checks that both are non-empty, shows the wait
 * dialog and posts them. On success, the uid from the first result element is saved to shared
 * preferences, MainActivity starts and this screen finishes. The register and forgot-password
 * buttons open their own screens.
 */
package com.taltetro.colorkeepr;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.taltetro.colorkeepr.net.CommHttpTask;
import com.taltetro.colorkeepr.net.ExecutorUtil;
import com.taltetro.colorkeepr.net.HttpTask;
import com.taltetro.colorkeepr.utils.CommUtil;
import com.taltetro.colorkeepr.utils.Constants;
import com.taltetro.colorkeepr.utils.Method;
import com.taltetro.colorkeepr.utils.SharedPreferenceUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

public class LoginActivity extends BaseActivity {

	private EditText phone_num = null;
	private EditText password = null;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed for every reply, so a failure leaves the form usable again.
			waitDialog.dismiss();
			switch (msg.what) {
			case Constants.SUCCESS:
				// The uid is stored before MainActivity starts, so it is in place when the next
				// screen is created.
				SharedPreferenceUtil.save(SharedPreferenceUtil.getSharedPreferences(Constants.USER, context), Constants.UID, (String) msg.obj);
				startActivity(new Intent(context, MainActivity.class));
				finish();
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
		setContentView(R.layout.activity_login);
		initView();
	}

	@Override
	public void initView() {
		phone_num = (EditText) findViewById(R.id.phone_num);
		password = (EditText) findViewById(R.id.password);
	}

	@Override
	public void click(View view) {
		switch (view.getId()) {
		case R.id.login:
			String mobile = phone_num.getText().toString();
			String psd = password.getText().toString();
			// If either field is empty, a toast is shown and no request is sent.
			if (CommUtil.isEmpty(mobile) || CommUtil.isEmpty(psd)) {
				toastShow("手机号和密码不能为空！");
				return;
			}
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("mobile", mobile);
			map.put("password", psd);
			waitDialog.show();
			ExecutorUtil.getInstance().submit(new CommHttpTask<Object>(map, Method.GET_OAUSER_LOGIN, new HttpTask.OnHttpComplete<Object>() {
				@Override
				public void onComplete(List<Object> result) {
					sendMessage(handler, Constants.SUCCESS, JSONObject.fromObject(result.get(0)).getString(Constants.UID));
				}

				@Override
				public void onError(String message) {
					sendMessage(handler, Constants.FAIL, message);
				}
			}));
			break;
		case R.id.register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.forget_psd:
			startActivity(new Intent(this, ResetActivity.class));
			break;
		}
	}
}
