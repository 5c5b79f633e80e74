/*
 * Displays the account name and the current category name, both read once in onCreate, with a back
 * button that finishes the screen.
 */
package com.sydalor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sydalor.categoryId_1.R;
import com.sydalor.global.SydalorApp;
import com.sydalor.method.UserInfo;
import com.sydalor.utils.BaseActivity;

/**
 * 账户信息：账号和类别名称
 */
public class AccountActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account);
		TextView tv_usr = (TextView) findViewById(R.id.textView_account_usr);
		TextView tv_category = (TextView) findViewById(R.id.textView_account_category);
		// Reads the "usr" key from UserInfo's preferences, the same key ChangePwdActivity reads
		// before saving new login info. A missing key shows an empty string.
		tv_usr.setText(UserInfo.getPref(this).getString("usr", ""));
		tv_category.setText(SydalorApp.getCategoryName());
		ImageButton ib_back = (ImageButton) findViewById(R.id.imageButton_account_back);
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
