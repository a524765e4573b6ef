/*
 * Shows property listings in a WebView and switches between the pending list and the reviewed
 * list. refresh builds the list URL from the verified flag and the uid. A link whose URL contains
 * "id=" opens HouseDetailActivity with the URL, the uid and the flag, and a result code of 1001
 * reloads the current list.
 */
package com.taltetro.colorkeepr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.taltetro.colorkeepr.utils.Constants;

/**
 * 房源审核：待审核与已审核的房源列表（H5页面），点击房源进入现场详情
 */
public class InformationActivity extends BaseActivity {

	private WebView webView = null;
	private Button change_status = null;
	/** 当前显示的是否为已审核列表 */
	private boolean verified = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_housing);
		initView();
		refresh();
	}

	@Override
	public void initView() {
		change_status = (Button) findViewById(R.id.change_status);
		webView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links without "id=" load inside the WebView; returning true stops the WebView
				// from loading a detail URL itself.
				if (!url.contains("id=")) {
					return false;
				}
				Intent intent = new Intent(context, HouseDetailActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("uid", uid);
				intent.putExtra("verify", verified);
				startActivityForResult(intent, 0);
				return true;
			}
		});
	}

	/**
	 * 按当前状态加载房源列表
	 */
	@Override
	public void refresh() {
		// For example, with verified false the label is housing_verify and house/verify loads;
		// toggling the flag swaps both the label and the list.
		change_status.setText(verified ? R.string.housing_list : R.string.housing_verify);
		webView.loadUrl(Constants.H5PATH + (verified ? "house/list" : "house/verify") + "?uid=" + uid);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code keeps the page that is already showing.
		if (resultCode == 1001) {
			refresh();
		}
	}

	@Override
	public void click(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.change_status:
			verified = !verified;
			refresh();
			break;
		}
	}
}
