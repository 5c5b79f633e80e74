/*
 * Shows the terms layout, and its only behaviour is the back button, which finishes the activity.
 */
package com.sydalor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.sydalor.categoryId_1.R;
import com.sydalor.utils.BaseActivity;

/**
 * 服务条款（文字在字符串资源 license_text 中）
 */
public class LicenseActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.license);
		ImageButton ib_back = (ImageButton) findViewById(R.id.imageButton_license_back);
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
