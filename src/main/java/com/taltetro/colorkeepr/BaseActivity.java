/*
 * Base for every screen. Each instance joins the shared activitys list in onCreate and leaves it
 * in onDestroy, reads the stored uid and builds a wait dialog, and offers toast and
 * handler-message helpers that subclasses use from their network callbacks.
 */
package com.taltetro.colorkeepr;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.taltetro.colorkeepr.utils.NormalDialogUtil;
import com.taltetro.colorkeepr.utils.SharedPreferenceUtil;
import com.taltetro.colorkeepr.utils.ToastUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有界面的基类：记录打开的界面，提供当前用户、等待框、提示和消息发送
 */
public abstract class BaseActivity extends Activity {

	/** 当前打开的界面，最后一个在最上层 */
	public static List<BaseActivity> activitys = new ArrayList<BaseActivity>();
	/** 主界面回到前台时是否需要刷新 */
	public static boolean refresh = false;

	protected BaseActivity context = null;
	protected Gson gson = new Gson();
	protected String uid = null;
	protected Dialog waitDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		activitys.add(this);
		// The uid is read only here, so a later login does not change the value held by screens
		// that are already open.
		uid = SharedPreferenceUtil.query(SharedPreferenceUtil.getSharedPreferences("user", this), "uid");
		waitDialog = NormalDialogUtil.createWaitDialog(this, NormalDialogUtil.NO_MSG);
	}

	@Override
	protected void onDestroy() {
		activitys.remove(this);
		super.onDestroy();
	}

	public abstract void initView();

	/** 布局中android:onClick="click"的控件 */
	public abstract void click(View view);

	public void refresh() {
	}

	public void toastShow(String msg) {
		ToastUtil.showToast(this, msg);
	}

	public void toastShow(int msg) {
		ToastUtil.showToast(this, msg);
	}

	/**
	 * Wraps what and obj in a pooled Message so a callback can pass a result to the handler, which
	 * processes it on its own looper thread.
	 */
	public void sendMessage(Handler handler, int what, Object obj) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = obj;
		handler.sendMessage(msg);
	}
}
