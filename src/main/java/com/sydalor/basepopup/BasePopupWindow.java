/*
 * Base for popups. The constructor asks the subclass for its view, wraps it in a PopupWindow of
 * the given size and wires an optional view whose click dismisses it. showPopupWindow centres the
 * window and starts whichever show animation the subclass supplies.
 */
package com.sydalor.basepopup;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.PopupWindow;

/**
 * 弹窗基类：子类给出弹窗的布局（getPopupView）和显示位置（showPopupWindow）。
 */
public abstract class BasePopupWindow {
	protected Activity mContext;
	protected View mPopupView;// 弹窗的布局
	protected PopupWindow mPopupWindow;

	public BasePopupWindow(Activity context, int width, int height) {
		// mContext is set before getPopupView runs, so subclass layouts can use getPopupViewById;
		// subclass fields are not yet initialised during this call.
		mContext = context;
		mPopupView = getPopupView();
		mPopupWindow = new PopupWindow(mPopupView, width, height);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable());// 点击窗口外关闭窗口
		mPopupWindow.setFocusable(true);// 获得焦点，监听回退按钮
		mPopupWindow.setOutsideTouchable(true);
		// Fade is on by default; setNeedPopupFade(false) shows the window with no animation style.
		setNeedPopupFade(true);

		View dismissView = getClickToDismissView();
		if (dismissView != null) {
			dismissView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	/** 弹窗打开时的动画（Animation），没有时返回 null */
	protected abstract Animation getShowAnimation();

	/** 弹窗打开时的动画（Animator），没有时返回 null */
	public abstract Animator getShowAnimator();

	/** 点击后关闭弹窗的View，没有时返回 null */
	protected abstract View getClickToDismissView();

	/** 弹窗的布局 */
	public abstract View getPopupView();

	/** 执行动画的View */
	public abstract View getAnimaView();

	/**
	 * 显示弹窗（默认居中，子类可改变位置）
	 */
	public void showPopupWindow(View v) {
		// v only supplies the window to attach to, and the zero offsets keep the popup at the
		// centre.
		mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
		Animation animation = getShowAnimation();
		// Both kinds can run: the Animation on getAnimaView and the Animator independently of it.
		if (animation != null && getAnimaView() != null) {
			getAnimaView().startAnimation(animation);
		}
		Animator animator = getShowAnimator();
		if (animator != null) {
			animator.start();
		}
	}

	public View getPopupViewById(int layoutId) {
		return LayoutInflater.from(mContext).inflate(layoutId, null);
	}

	/**
	 * 弹窗是否淡入淡出
	 */
	public void setNeedPopupFade(boolean needPopupFade) {
		mPopupWindow.setAnimationStyle(needPopupFade ? android.R.style.Animation_Toast : 0);
	}

	public void setOnDismissListener(final OnDismissListener listener) {
		// Each call replaces any earlier listener, and a null listener is tolerated.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (listener != null) {
					listener.onDismiss();
				}
			}
		});
	}

	public void dismiss() {
		mPopupWindow.dismiss();
	}

	public interface OnDismissListener {
		void onDismiss();
	}
}
