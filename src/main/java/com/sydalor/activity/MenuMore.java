/*
 * Dropdown menu popup with two entries, correction and mode, shown just below a given view at the
 * right edge. Clicking either entry dismisses it; only the correction entry also opens
 * CorrectionActivity.
 */
package com.sydalor.activity;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.sydalor.basepopup.BasePopupWindow;
import com.sydalor.categoryId_1.R;

public class MenuMore extends BasePopupWindow implements View.OnClickListener {

	private Activity act;
	private int viewLocation[];

	public MenuMore(Activity context) {
		super(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		act = context;
		mPopupView.findViewById(R.id.text_menu_correction)
		.setOnClickListener(this);
		mPopupView.findViewById(R.id.text_menu_mode)
		.setOnClickListener(this);
		setNeedPopupFade(false);
		viewLocation = new int[2];
	}

	@Override
	protected Animation getShowAnimation() {
		// 为弹窗提供打开时的动画的接口
		return null;
	}

	@Override
	public Animator getShowAnimator() {
		return null;
	}

	@Override
	public void showPopupWindow(View v) {
		try {
			// Same placement as the main screen's popup: y is the view's screen top plus its
			// height plus 1 pixel. Exceptions here are only logged, so a failed show leaves the
			// menu closed.
			v.getLocationOnScreen(viewLocation);
			mPopupWindow.showAtLocation(v, Gravity.TOP | Gravity.RIGHT, 0, (viewLocation[1] + v.getHeight() + 1)); // 弹出窗口显示在titleBar下方，离右边的距离为0

		} catch (Exception e) {
			Log.w("error", "error");
		}
	}

	@Override
	protected View getClickToDismissView() {
		return null;
	}

	@Override
	public View getPopupView() {
		return getPopupViewById(R.layout.menu_more);
	}

	@Override
	public View getAnimaView() {
		return mPopupView.findViewById(R.id.popup_contianer);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_menu_correction: //答题纠错
			Intent intent = new Intent(act, CorrectionActivity.class);
			act.startActivity(intent);
			break;
		}
		// Runs after the switch for both entries, including the mode entry, which has no case of
		// its own.
		dismiss();
	}
}
