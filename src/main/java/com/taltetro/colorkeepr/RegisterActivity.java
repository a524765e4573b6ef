/*
 * Registers an account from a mobile number, an SMS verification code and a password typed twice.
 * Tapping get_check_code checks the number, disables the button, starts the TimerUtil countdown on
 * the handler and fires a GetCodeActTask. Tapping register_btn validates every field, shows a wait
 * dialog and submits a SetOauserRegisterTask. Both tasks run on the shared executor, and request
 * results and countdown ticks come back through the one handler.
 */
package com.taltetro.colorkeepr;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.taltetro.colorkeepr.bean.Result;
import com.taltetro.colorkeepr.net.ExecutorUtil;
import com.taltetro.colorkeepr.net.HttpRequest;
import com.taltetro.colorkeepr.utils.Algorithm;
import com.taltetro.colorkeepr.utils.CommUtil;
import com.taltetro.colorkeepr.utils.Constants;
import com.taltetro.colorkeepr.utils.NormalDialogUtil;
import com.taltetro.colorkeepr.utils.TimerUtil;
import com.taltetro.colorkeepr.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BaseActivity {

	private Button get_check_code = null;
	private EditText register_phone = null;
	private EditText check_code = null;
	private EditText register_psd = null;
	private EditText register_psd_more = null;
	/**
	 * Created only on the register path, which is why the handler checks it for null before
	 * dismissing.
	 */
	private Dialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
	}

	@Override
	public void initView() {
		get_check_code = (Button) findViewById(R.id.get_check_code);
		register_phone = (EditText) findViewById(R.id.register_phone);
		check_code = (EditText) findViewById(R.id.check_code);
		register_psd = (EditText) findViewById(R.id.register_psd);
		register_psd_more = (EditText) findViewById(R.id.register_psd_more);
	}

	@Override
	public void click(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.get_check_code:
			String phone = register_phone.getText().toString();
			if (CommUtil.isEmpty(phone) || !CommUtil.isMobileNO(phone)) {
				ToastUtil.showToast(this, "请填写正确的手机号！");
				return;
			}
			// The button stays disabled until the countdown's zero tick; GetCodeActTask posts no
			// message, so only the timer re-enables it.
			get_check_code.setEnabled(false);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("mobile", phone);
			// 倒计时
			TimerUtil.startTimer(handler);
			ExecutorUtil.getInstance().submit(
					new GetCodeActTask(map, "get.code.act"));
			break;
		case R.id.register_btn:
			String phone1 = register_phone.getText().toString();
			// Checks run in order: number, code, both passwords present, passwords equal. Only the
			// first failing rule is shown as a toast, and it stops the request.
			if (CommUtil.isEmpty(phone1) || !CommUtil.isMobileNO(phone1)) {
				ToastUtil.showToast(this, "请填写正确的手机号！");
				return;
			}
			String input_code = check_code.getText().toString();
			if (CommUtil.isEmpty(input_code)) {
				ToastUtil.showToast(this, "验证码不正确！");
				return;
			}
			String password = register_psd.getText().toString();
			String password_more = register_psd_more.getText().toString();
			if (CommUtil.isEmpty(password) || CommUtil.isEmpty(password_more)) {
				ToastUtil.showToast(this, "密码不能为空！");
				return;
			}
			if (!password.equals(password_more)) {
				ToastUtil.showToast(this, "两次输入的密码不一致！");
				return;
			}
			dialog = NormalDialogUtil.createWaitDialog(context, NormalDialogUtil.NO_MSG);
			dialog.show();
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("mobile", phone1);
			m.put("password", password);
			m.put("vercode", input_code);
			ExecutorUtil.getInstance().submit(
					new SetOauserRegisterTask(m, "set.oauser.register"));
			break;
		}
	}

	/**
	 * SUCCESS and FAIL come from SetOauserRegisterTask with a String in msg.obj. Any other what is
	 * taken as seconds left, so 0 restores the button and 42 shows 42 seconds remaining. A tick
	 * equal to Constants.SUCCESS or FAIL would be taken by those cases instead.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.SUCCESS:
				if (dialog != null) {
					dialog.dismiss();
				}
				ToastUtil.showToast(context, (String) msg.obj);
				// A successful registration closes this screen after the toast.
				context.finish();
				break;
			case Constants.FAIL:
				if (dialog != null) {
					dialog.dismiss();
				}
				ToastUtil.showToast(context, (String) msg.obj);
				break;
			case 0:
				get_check_code.setText(R.string.get_check_code);
				get_check_code.setEnabled(true);
				break;
			default:
				get_check_code.setText("剩余" + msg.what + "秒");
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Stopped here so the timer does not keep posting ticks to views of a destroyed activity.
		TimerUtil.stopTimer();
		super.onDestroy();
	}

	private class GetCodeActTask implements Runnable {

		private Map<String, Object> map = null;

		private String method = null;

		public GetCodeActTask(Map<String, Object> map, String method) {
			this.map = map;
			this.method = method;
		}

		@Override
		public void run() {
			try {
				Gson gson = new Gson();
				// Uses the same request scheme as the register task: Gson JSON, then
				// Algorithm.DesEncrypt, then a sign over the labelled method and params between
				// two copies of the key.
				String param = Algorithm.DesEncrypt(gson.toJson(map),
						"YOUR_KEY");
				String sign = Algorithm.Md5Encrypt("YOUR_KEY" + "Method"
						+ method + "Params" + param + "YOUR_KEY");
				String url = "http://api.service.example/?Method=" + method + "&Params="
						+ param + "&Sign=" + sign;
				// 抓取手机验证码
				HttpRequest.get(url);
			} catch (Exception e) {
				// Failures are only printed; no message is posted, so the user sees no toast for
				// them.
				e.printStackTrace();
			}
		}
	}

	private class SetOauserRegisterTask implements Runnable {

		private Map<String, Object> map = null;

		private String method = null;

		public SetOauserRegisterTask(Map<String, Object> map, String method) {
			this.map = map;
			this.method = method;
		}

		@Override
		public void run() {
			try {
				String param = Algorithm.DesEncrypt(gson.toJson(map),
						"YOUR_KEY");
				String sign = Algorithm.Md5Encrypt("YOUR_KEY" + "Method"
						+ method + "Params" + param + "YOUR_KEY");
				String url = "http://api.service.example/?Method=" + method + "&Params="
						+ param + "&Sign=" + sign;
				String result = HttpRequest.get(url);
				// An empty reply posts the network-error message without attempting to decode
				// anything.
				if (CommUtil.isEmpty(result)) {
					sendMessage(handler, Constants.FAIL, "网络异常");
				} else {
					result = Algorithm.DesDecrypt(result, "YOUR_KEY");
					result = URLDecoder.decode(result, "UTF-8");
					Result<Object> res = gson.fromJson(result,
							new TypeToken<Result<Object>>() {
							}.getType());
					// A total above zero counts as success and shows a fixed message; otherwise
					// the server's msg text becomes the FAIL toast.
					if (res.getTotal() > 0) {
						sendMessage(handler, Constants.SUCCESS, "注册成功");
					} else {
						sendMessage(handler, Constants.FAIL, res.getMsg());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Decryption, URL-decoding and parse errors all surface as the same network-error
				// toast.
				sendMessage(handler, Constants.FAIL, "网络异常");
			}
		}
	}
}
