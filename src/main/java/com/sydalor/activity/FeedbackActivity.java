/*
 * Sends the user's typed feedback to the server and closes the screen on success. The submit
 * button trims the text and rejects an empty result. It then shows the progress dialog and passes
 * the text to FeedbackAsyncTask as its only parameter.
 */
package com.sydalor.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.sydalor.categoryId_1.R;
import com.sydalor.data.ReturnData;
import com.sydalor.global.SydalorApp;
import com.sydalor.method.ProgressDialogLoader;
import com.sydalor.method.RequestUrl;
import com.sydalor.utils.BaseActivity;
import com.sydalor.utils.ParseJsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {

	private EditText et_content;
	private ProgressDialogLoader loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		et_content = (EditText) findViewById(R.id.editText_feedback_content);
		loader = new ProgressDialogLoader(this);
		ImageButton ib_back = (ImageButton) findViewById(R.id.imageButton_feedback_back);
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button bt_submit = (Button) findViewById(R.id.button_feedback_submit);
		bt_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = et_content.getText().toString().trim();
				// Whitespace-only input trims to length 0 and is rejected here, so no request is
				// sent.
				if (content.length() == 0) {
					Toast.makeText(FeedbackActivity.this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
					return;
				}
				loader.showProgressDialog();
				new FeedbackAsyncTask().execute(content);
			}
		});
	}

	private class FeedbackAsyncTask extends AsyncTask<String, Void, ReturnData> {

		@Override
		protected ReturnData doInBackground(String... params) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("customerId", SydalorApp.getCustomerId());
			// params[0] is the trimmed text handed to execute.
			data.put("content", params[0]);
			String result = RequestUrl.sendData("customer/feedback.do", data);
			// A null reply skips parsing and ends as the network-error toast.
			if (result == null) {
				return null;
			}
			return ParseJsonUtils.parseJson(result);
		}

		@Override
		protected void onPostExecute(ReturnData result) {
			super.onPostExecute(result);
			// Closed first so the dialog goes away on every outcome.
			loader.dismissProgressDialog();
			if (result == null) {
				Toast.makeText(FeedbackActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			} else if (result.getC() == 200) {
				Toast.makeText(FeedbackActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(FeedbackActivity.this, result.getM(), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
