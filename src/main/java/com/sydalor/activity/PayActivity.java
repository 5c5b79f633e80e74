/*
 * Runs a three-step purchase flow. On creation it fetches the product for the current privateeduId
 * and customerId and shows its name, expiry and prices. Tapping pay requests an order from the
 * server, passes the returned pay string to the payment SDK on a worker thread, and on success
 * reports the SDK result to the server before finishing. Each network step is an AsyncTask that
 * shows the shared progress dialog, which its onPostExecute dismisses. State moves between steps
 * through SydalorApp (goods id and type) and the fields mPayInfo and mPaySuccessInfo.
 */
package com.sydalor.activity;

import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.sydalor.categoryId_1.R;
import com.sydalor.data.ProductInfoData;
import com.sydalor.data.ProductOrderData;
import com.sydalor.data.ReturnData;
import com.sydalor.global.SydalorApp;
import com.sydalor.method.PayResult;
import com.sydalor.method.ProgressDialogLoader;
import com.sydalor.method.RequestUrl;
import com.sydalor.utils.BaseActivity;
import com.sydalor.utils.DateUtil;
import com.sydalor.utils.JsonUtils;
import com.sydalor.utils.ParseJsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 产品信息的实现
 * 
 */
public class PayActivity extends BaseActivity {
	private Button bu_pay;
	private ImageButton ib_back;
	private String mPrivateeduId;
	private String mCustomerId;
	private String mGoodsId;
	private String mGoodsType;
	private String mPayType;
	private String mCreateSource;
	private String mPayInfo;
	private String mPaySuccessInfo;
	private TextView tv_nameInfo;
	private TextView tv_validityInfo;
	private TextView tv_payMoneyInfo;
	private TextView tv_originalMoneyInfo;
	private ProgressDialogLoader loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay);
		/* 初始化视图 */
		initViews();
		/* 初始化数据 */
		initDatas();
		/* 初始化点击事件 */
		initClick();
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		tv_nameInfo = (TextView) findViewById(R.id.textView_ProductInfo_nameInfo);
		tv_validityInfo = (TextView) findViewById(R.id.textView_ProductInfo_validityInfo);
		tv_payMoneyInfo = (TextView) findViewById(R.id.textView_ProductInfo_payMoney);
		tv_originalMoneyInfo = (TextView) findViewById(R.id.textView_ProductInfo_originalMoney);
		bu_pay = (Button) findViewById(R.id.button_ProductInfo_pay);
		ib_back = (ImageButton) findViewById(R.id.imageButton_ProductPay_back);
	}

	/**
	 * 初始化数据
	 */
	private void initDatas() {
		mPrivateeduId = SydalorApp.getPrivateeduId();
		mCustomerId = SydalorApp.getCustomerId();
		loader = new ProgressDialogLoader(this);
		// The dialog stays up until ProductInfoAsycnTask.onPostExecute dismisses it, which happens
		// even when the fetch yields null.
		loader.showProgressDialog();
		new ProductInfoAsycnTask().execute();
	}

	/**
	 * 初始化点击事件
	 */
	private void initClick() {
		ClickListener clickListener = new ClickListener();
		bu_pay.setOnClickListener(clickListener);
		ib_back.setOnClickListener(clickListener);
	}

	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	/**
	 * Built in a field initializer on the main thread, so it handles messages sent from the pay
	 * thread on the UI thread, where Toasts and AsyncTask.execute can run.
	 */
	private Handler mPayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.resultStatus;

				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					SydalorApp.setAllTabsFlag();
					Toast.makeText(PayActivity.this, "支付成功",
							Toast.LENGTH_SHORT).show();
					// The dialog is shown again while the server confirms the payment;
					// PayOrderSucessAsycnTask dismisses it.
					loader.showProgressDialog();
					new PayOrderSucessAsycnTask().execute();
				} else {
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						// setAllTabsFlag runs for both confirmed and pending results, but not for
						// failures.
						SydalorApp.setAllTabsFlag();
						Toast.makeText(PayActivity.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();
					} else {
						// 其他值判断为支付失败
						Toast.makeText(PayActivity.this, "支付失败",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(PayActivity.this, "检查结果为：" + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * 点击事件
	 */
	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_ProductInfo_pay:
				// Goods id and type are read back from SydalorApp, where ProductInfoAsycnTask
				// stored them. If that fetch produced nothing, whatever values SydalorApp already
				// held are sent.
				mGoodsId = SydalorApp.getGoodsId();
				mCustomerId = SydalorApp.getCustomerId();
				mGoodsType = SydalorApp.getGoodsType();
				mPayType = "Alipay";
				mCreateSource = "Android";
				loader.showProgressDialog();
				new ProductOrderAsycnTask().execute();
				break;
			case R.id.imageButton_ProductPay_back:
				finish();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 获取产品信息
	 */
	private class ProductInfoAsycnTask extends
			AsyncTask<String, Void, ProductInfoData> {
		@Override
		protected ProductInfoData doInBackground(String... paramss) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("privateeduId", mPrivateeduId);
			data.put("customerId", mCustomerId);
			String url = "pay/getProductInfo.do";
			String result = RequestUrl.sendData(url, data);
			ProductInfoData object = null;
			// When sendData returns null, the task returns null and onPostExecute leaves every
			// label unchanged.
			if (null != result) {
				ReturnData jsonData = ParseJsonUtils.parseJson(result);
				String resultData = jsonData.getData();
				object = JsonUtils.getObject(resultData,
						ProductInfoData.class);
			}
			return object;
		}

		@Override
		protected void onPostExecute(ProductInfoData object) {
			super.onPostExecute(object);
			if (null != object) {
				// 设置服务有效期
				String serviceDay = object.getServiceDay();
				// The validity label shows the value DateUtil.getNextDay derives from serviceDay,
				// not serviceDay itself.
				String expireTime = DateUtil.getNextDay(serviceDay);
				tv_nameInfo.setText(object.getName());
				tv_validityInfo.setText(expireTime);
				tv_payMoneyInfo.setText(object.getPayMoney());
				tv_originalMoneyInfo.setText("￥" + object.getOriginalMoney());
				// setFlags replaces all paint flags with strike-through alone, so the next line
				// turns antialiasing back on.
				tv_originalMoneyInfo.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
				tv_originalMoneyInfo.getPaint().setAntiAlias(true);

				// Stored so the pay click can read these back when it builds the order request.
				SydalorApp.setGoodsId(object.getId());
				SydalorApp.setGoodsType(object.getEduServiceType());
			}
			loader.dismissProgressDialog();
		}
	}

	/**
	 * 获取产品订单
	 */
	private class ProductOrderAsycnTask extends
			AsyncTask<String, Void, ProductOrderData> {
		@Override
		protected ProductOrderData doInBackground(String... paramss) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("goodsId", mGoodsId);
			data.put("customerId", mCustomerId);
			data.put("goodsType", mGoodsType);
			data.put("payType", mPayType);
			data.put("createSource", mCreateSource);
			String url = "pay/getProductOrder.do";
			String result = RequestUrl.sendData(url, data);
			ProductOrderData object = null;
			if (null != result) {
				ReturnData jsonData = ParseJsonUtils.parseJson(result);
				String resultData = jsonData.getData();
				object = JsonUtils.getObject(resultData,
						ProductOrderData.class);
			}
			return object;
		}

		@Override
		protected void onPostExecute(ProductOrderData object) {
			super.onPostExecute(object);
			// Payment starts only when the order carries a payInfo string. Otherwise the dialog is
			// dismissed with no message shown.
			if (null != object && null != object.getPayInfo()) {
				mPayInfo = object.getPayInfo();
				pay();
			}
			loader.dismissProgressDialog();
		}
	}

	/**
	 * 获取支付成功
	 */
	private class PayOrderSucessAsycnTask extends AsyncTask<String, Void, ReturnData> {
		@Override
		protected ReturnData doInBackground(String... paramss) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("customerId", mCustomerId);
			data.put("createSource", mPayType);
			// mPaySuccessInfo is the raw string the SDK returned in pay(), set before the handler
			// started this task.
			data.put("paySuccessInfo", mPaySuccessInfo);
			String url = "pay/payOrderSucess.do";
			String result = RequestUrl.sendData(url, data);
			ReturnData jsonData = null;
			if (null != result) {
				jsonData = ParseJsonUtils.parseJson(result);
			}
			return jsonData;
		}

		@Override
		protected void onPostExecute(ReturnData jsonData) {
			super.onPostExecute(jsonData);
			if (null != jsonData) {
				int c = jsonData.getC();
				// Only code 200 calls SydalorApp.setFinish(true) and closes the screen. Any other
				// code shows the server's message m, and a null response shows nothing.
				if (c == 200) {
					SydalorApp.setFinish(true);
					finish();
				}else {
					Toast.makeText(PayActivity.this, jsonData.getM(), Toast.LENGTH_SHORT).show();
				}
			}
			loader.dismissProgressDialog();
		}
	}
	
	/**
	 * 支付宝支付业务
	 */
	public void pay() {
		// PayTask.pay returns only when the SDK finishes, so it runs off the main thread. Its
		// result is written to mPaySuccessInfo before the message is sent, so the success task can
		// read it later.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				/* 调用支付接口 */
				PayTask alipay = new PayTask(PayActivity.this);
				mPaySuccessInfo = alipay.pay(mPayInfo, true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = mPaySuccessInfo;
				mPayHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
}
