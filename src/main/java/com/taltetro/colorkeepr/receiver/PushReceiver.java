/*
 * Receives callbacks from the push library. On bind, it reads the saved uid from the "user"
 * preferences and passes uid, push user id and channel id to a background BindChannel task, which
 * encrypts, signs and sends them to the app server. Pass-through messages 6001 and 6002 clear the
 * saved user data and show a confirm dialog on the top activity in BaseActivity.activitys; its
 * button opens the login screen and finishes every tracked activity. When a notification arrives,
 * the code either refreshes the top activity if its title is "main" or sets BaseActivity.refresh;
 * a click on it reopens the welcome screen.
 */
package com.taltetro.colorkeepr.receiver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.taltetro.colorkeepr.BaseActivity;
import com.taltetro.colorkeepr.LoginActivity;
import com.taltetro.colorkeepr.WelcomeActivity;
import com.taltetro.colorkeepr.bean.Result;
import com.taltetro.colorkeepr.net.ExecutorUtil;
import com.taltetro.colorkeepr.net.HttpRequest;
import com.taltetro.colorkeepr.utils.Algorithm;
import com.taltetro.colorkeepr.utils.CommUtil;
import com.taltetro.colorkeepr.utils.NormalDialogUtil;
import com.taltetro.colorkeepr.utils.SharedPreferenceUtil;
import com.google.gson.Gson;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Push消息处理receiver。 onBind用来处理startWork返回值；
 * onMessage用来接收透传消息； onSetTags、onDelTags、onListTags是tag相关操作的回调；
 * onNotificationClicked在通知被点击时回调； onUnbind是stopWork接口的返回值回调
 */
public class PushReceiver extends PushMessageReceiver {

	// 接口数据加解密及签名使用的密钥
	private static final String KEY = "YOUR_KEY";

	/**
	 * 绑定请求的结果通过onBind返回，将获取的channel id和user id上传到应用server。
	 * 
	 * @param context
	 *            BroadcastReceiver的执行Context
	 * @param errorCode
	 *            绑定接口返回值
	 * @param appid
	 *            应用id
	 * @param userId
	 *            应用user id
	 * @param channelId
	 *            应用channel id
	 * @param requestId
	 *            向服务端发起的请求id
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		String responseString = "errorCode=" + errorCode + ",channelId="
				+ channelId + "userId=" + userId;
		System.out.println(responseString);
		// BindChannel serializes this map with Gson, so its keys become the JSON field names sent
		// to the server, and ostype is always android.
		Map<String, Object> map = new HashMap<String, Object>();

		SharedPreferences user = SharedPreferenceUtil.getSharedPreferences(
				"user", null);
		String uid = SharedPreferenceUtil.query(user, "uid");
		map.put("uid", uid);
		map.put("userid", userId);
		map.put("channelid", channelId);
		map.put("ostype", "android");
		// 建立线程将uid、user id与channel id同步到服务器
		ExecutorUtil.getInstance().submit(new BindChannel(map, "set.oauser.phone"));

	}

	/**
	 * 接收透传消息的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param message
	 *            推送的消息
	 * @param customContentString
	 *            自定义内容
	 */
	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		System.out.println(message + "," + customContentString);
		// Only these two codes are acted on; any other message is only printed.
		if ("6001".equals(message) || "6002".equals(message)) {
			SharedPreferences user = SharedPreferenceUtil.getSharedPreferences(
					"user", null);
			// 清除用户信息并返回到登陆页面
			SharedPreferenceUtil.clear(user);
			String content = "";
			if ("6001".equals(message)) {
				content = "账号密码已修改，请重新登录！";
			} else if ("6002".equals(message)) {
				content = "账号已禁用！";
			} else {
				content = "账号异常";
			}
			// The dialog needs a live Activity, so it is attached to the last-added tracked
			// activity, taken as the one on top; with none tracked, nothing is shown although the
			// user data is already cleared.
			if (BaseActivity.activitys != null
					&& BaseActivity.activitys.size() > 0) {
				final Activity activity = BaseActivity.activitys
						.get(BaseActivity.activitys.size() - 1);
				Dialog confirmDialog = NormalDialogUtil
						.createConfirmtDialog(
								activity,
								content,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Login is started before the loop, so finishing every
										// tracked activity, including the one hosting this dialog,
										// leaves the login screen visible.
										Intent intent = new Intent(activity,
												LoginActivity.class);
										activity.startActivity(intent);
										for (int i = 0; i < BaseActivity.activitys
												.size(); i++) {
											BaseActivity.activitys.get(i)
													.finish();
										}
									}
								});
				confirmDialog.show();

			}
		}

	}

	/**
	 * 接收通知到达的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容
	 */
	@Override
	public void onNotificationArrived(Context context, String title,
			String description, String customContentString) {
		// With no tracked activity there is no screen to refresh now, so only the flag is set for
		// the main screen to act on later.
		if (BaseActivity.activitys == null
				|| BaseActivity.activitys.size() == 0) {
			BaseActivity.refresh = true;
			return;
		}
		// 判断当前处于哪个Activity之下，如果是主界面则直接刷新
		final BaseActivity activity = BaseActivity.activitys
				.get(BaseActivity.activitys.size() - 1);
		System.out.println(activity.getTitle() + "-------------");
		// The main screen is recognised only by its title being exactly "main".
		if ("main".equals(activity.getTitle())) {
			System.out.println("refresh==============");
			activity.refresh();
		} else {
			// 当前不处于主界面，回到主界面时再刷新
			BaseActivity.refresh = true;
		}

	}

	/**
	 * 接收通知点击的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容
	 */
	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
		Intent intent = new Intent();
		intent.setClass(context.getApplicationContext(),
				WelcomeActivity.class);
		// The application context is not an Activity, so starting an activity from it needs a new
		// task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.getApplicationContext().startActivity(intent);

	}

	/**
	 * Tag and unbind results are not used by this receiver.
	 */
	@Override
	public void onSetTags(Context context, int errorCode, List<String> successTags,
			List<String> failTags, String requestId) {

	}

	@Override
	public void onDelTags(Context context, int errorCode, List<String> successTags,
			List<String> failTags, String requestId) {

	}

	@Override
	public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {

	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {

	}

	/**
	 * 把Channel ID同步至服务器
	 */
	private class BindChannel implements Runnable {
		private Map<String, Object> map = null;
		private String method = null;

		public BindChannel(Map<String, Object> map, String method) {
			this.map = map;
			this.method = method;
		}

		@Override
		public void run() {
			try {
				// 访问服务器端数据接口
				String params = Algorithm.DesEncrypt(new Gson().toJson(map),
						KEY);
				String sign = Algorithm.Md5Encrypt(KEY
						+ "Method" + method + "Params" + params
						+ KEY);
				String url = "http://api.service.example/?Method=" + method
						+ "&Params=" + params + "&Sign=" + sign;
				String result = HttpRequest.get(url);
				// An empty reply is ignored. Otherwise it is decrypted with the same KEY,
				// URL-decoded as UTF-8 and parsed as Result, where a total above zero counts as a
				// successful bind.
				if (!CommUtil.isEmpty(result)) {
					// 解密数据
					result = Algorithm
							.DesDecrypt(result, KEY);
					result = URLDecoder.decode(result, "UTF-8");
					Gson gson = new Gson();
					Result entity = gson.fromJson(result, Result.class);
					if (entity.getTotal() > 0) {
						System.out.println(" 绑定成功");
					} else {
						System.out.println(" 绑定失败");
					}
				}
			} catch (Exception e) {
				// Any network, crypto or parse failure is only printed, and the bind is not
				// retried here.
				e.printStackTrace();
			}
		}
	}

}
