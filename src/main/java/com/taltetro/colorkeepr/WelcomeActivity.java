/*
 * Shows the welcome layout for one second, then opens MainActivity when the "user" preferences
 * contain a uid key and LoginActivity otherwise, finishing itself either way. If the activity is
 * already finishing when the delay ends, nothing is launched.
 */
package com.taltetro.colorkeepr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.taltetro.colorkeepr.utils.SharedPreferenceUtil;

public class WelcomeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		
		initView();
		
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(isFinishing()) return;
				SharedPreferences userShare = SharedPreferenceUtil.getSharedPreferences("user", context);
				// Only the key's presence is tested, so even an empty stored uid routes to
				// MainActivity.
				if(userShare.contains("uid")){
					Intent intent = new Intent(context, MainActivity.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
				}
				finish();
			}
		}, 1000);
	}
	
	@Override
	public void initView() {
		
	}

	@Override
	public void click(View view) {
		
	}

}
