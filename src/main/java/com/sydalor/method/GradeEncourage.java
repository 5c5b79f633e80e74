package com.sydalor.method;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * 评分：询问是否去应用市场给本应用评分
 */
public class GradeEncourage {

	public static void GradeDialog(final Context context) {
		new AlertDialog.Builder(context)
				.setTitle("给我们评分")
				.setMessage("如果您喜欢这个应用，请到应用市场给我们评个分吧！")
				.setPositiveButton("好的", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openMarket(context);
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}

	/** 打开应用市场中本应用的页面；没有应用市场时提示 */
	public static void openMarket(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + context.getPackageName()));
		// resolveActivity returns null when nothing handles market links, and checking first keeps
		// startActivity from throwing ActivityNotFoundException.
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			Toast.makeText(context, "未找到应用市场", Toast.LENGTH_SHORT).show();
		} else {
			context.startActivity(intent);
		}
	}
}
