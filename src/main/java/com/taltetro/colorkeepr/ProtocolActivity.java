/*
 * Shows the service agreement from Constants.protocol as HTML-styled text, with a back button that
 * closes the screen.
 */
package com.taltetro.colorkeepr;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.taltetro.colorkeepr.utils.Constants;

/**
 * 服务协议
 */
public class ProtocolActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protocol);
		initView();
	}

	@Override
	public void initView() {
		TextView protocol = (TextView) findViewById(R.id.protocol);
		protocol.setText(Html.fromHtml(Constants.protocol));
	}

	@Override
	public void click(View view) {
		if (view.getId() == R.id.back) {
			finish();
		}
	}
}
