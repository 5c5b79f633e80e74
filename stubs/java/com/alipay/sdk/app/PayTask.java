/*
 * Stand-in for the Alipay SDK's PayTask: the SDK's billing service is not used here.
 * pay() answers unpaid (resultStatus 6001) unless a test's own call PayTask.setPaid(true)
 * set it to pay; nothing in the app calls setPaid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static boolean paid;

	/**
	 * The activity is ignored here. The SDK shows its payment screen from it.
	 */
	public PayTask(Activity activity) {
	}

	public static void setPaid(boolean paid) {
		PayTask.paid = paid;
	}

	public String pay(String orderInfo, boolean showLoading) {
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "}";
		}
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
