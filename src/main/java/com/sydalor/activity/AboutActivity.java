/*
 * Shows the application label and the installed version name, both read from PackageManager in
 * onCreate, and finishes when the back image button is pressed.
 */
package com.sydalor.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sydalor.categoryId_1.R;
import com.sydalor.utils.BaseActivity;

/**
 * 关于：应用名称和版本
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		TextView tv_name = (TextView) findViewById(R.id.textView_about_name);
		TextView tv_version = (TextView) findViewById(R.id.textView_about_version);
		PackageManager pm = getPackageManager();
		tv_name.setText(pm.getApplicationLabel(getApplicationInfo()));
		try {
			// versionName comes from this package's own PackageInfo. If the lookup throws
			// NameNotFoundException, the version text keeps its layout default and only the stack
			// trace is printed.
			String versionName = pm.getPackageInfo(getPackageName(), 0).versionName;
			tv_version.setText("版本 " + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		ImageButton ib_back = (ImageButton) findViewById(R.id.imageButton_about_back);
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
