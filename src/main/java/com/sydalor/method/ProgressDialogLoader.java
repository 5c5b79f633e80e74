/*
 * Keeps at most one loading dialog in dialogLeader: each show method first dismisses one that is
 * showing, and dismissProgressDialog closes and forgets it. The no-argument show inflates the
 * loading layout, starts its spinner animation and displays it in a transparent, non-cancelable
 * dialog.
 */
package com.sydalor.method;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sydalor.categoryId_1.R;

/**
 * 展示进度条的Dialog
 * 
 */
public class ProgressDialogLoader {

	private Context context;
	private Dialog dialogLeader;
	private LinearLayout layout;
	private LayoutInflater inflater;
	private ImageView im_loader;

	public ProgressDialogLoader(Context context) {
		this.context = context;
	}

	@SuppressLint("NewApi")
	public void showProgressDialog() {
		if (dialogLeader != null && dialogLeader.isShowing()) {
			dialogLeader.dismiss();
			dialogLeader = null;
		}
		inflater = LayoutInflater.from(context);
		layout = (LinearLayout) inflater.inflate(R.layout.loading, null);
		ImageView imageView = (ImageView) layout
				.findViewById(R.id.spinnerImageView);
		// The image's background must be an AnimationDrawable, otherwise the cast throws.
		AnimationDrawable spinner = (AnimationDrawable) imageView
				.getBackground();
		spinner.start();
		// This Builder constructor with a theme needs API 11, which the NewApi suppression covers.
		dialogLeader = new AlertDialog.Builder(context, R.style.transparent)
				.create();
		dialogLeader.setCancelable(false);
		dialogLeader.show();
		dialogLeader.getWindow().setContentView(layout);
	}

	/**
	 * 关闭当前的Dialog并换成新建的ProgressDialog（不显示）
	 * @param msg
	 */
	public void showProgressDialog(String msg) {
		if (dialogLeader != null && dialogLeader.isShowing()) {
			dialogLeader.dismiss();
			dialogLeader = null;
		}
		// Created but not shown, so isShowing() is false and a later dismissProgressDialog leaves
		// it in place.
		dialogLeader = new ProgressDialog(context);

	}

	/**
	 * 创建带提示文字的ProgressDialog
	 * @param msg
	 */
	public ProgressDialog createProgressDialog(String msg) {
		// Not stored in dialogLeader, so the caller shows and dismisses it.
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(msg);
		return progressDialog;
	}

	/**
	 * 隐藏进度条
	 */
	public void dismissProgressDialog() {
		if (dialogLeader != null && dialogLeader.isShowing()) {
			dialogLeader.dismiss();
			dialogLeader = null;
		}
	}
}
