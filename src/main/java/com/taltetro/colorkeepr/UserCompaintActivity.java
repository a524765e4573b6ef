/*
 * Complaint screen that only inflates activity_user_compaint; its view setup and click handler are
 * empty, so taps do nothing.
 */
package com.taltetro.colorkeepr;

import android.os.Bundle;
import android.view.View;

public class UserCompaintActivity extends BaseActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_compaint);
		initView();
	}

	@Override
	public void initView()
	{

	}

	@Override
	public void click(View view)
	{

	}

}
