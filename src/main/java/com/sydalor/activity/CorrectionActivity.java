/*
 * Sends an error report for the question whose id is currently stored as the exam question id,
 * which ExamActivity updates as pages change. The submit button validates the trimmed text and
 * runs CorrectionAsyncTask with it while a progress dialog shows. The task posts the customer id,
 * question id and content, and onPostExecute toasts the outcome, finishing only on code 200.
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
 * 试题纠错：为 SydalorApp.getExamQuestionId() 的试题提交纠错内容
 */
public class CorrectionActivity extends BaseActivity {

	private ImageButton ib_back;
	private EditText et_content;
	private Button bt_submit;
	private ProgressDialogLoader loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.correction);

		ib_back = (ImageButton) findViewById(R.id.imageButton_correction_back);
		et_content = (EditText) findViewById(R.id.editText_correction_content);
		bt_submit = (Button) findViewById(R.id.button_correction_submit);
		loader = new ProgressDialogLoader(this);

		ClickListener clickListener = new ClickListener();
		ib_back.setOnClickListener(clickListener);
		bt_submit.setOnClickListener(clickListener);
	}

	class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imageButton_correction_back:
				finish();
				break;
			case R.id.button_correction_submit:
				String content = et_content.getText().toString().trim();
				// Trimming first means whitespace-only input also counts as empty, so nothing is
				// sent.
				if (content.equals("")) {
					Toast.makeText(CorrectionActivity.this, "请输入纠错内容",
							Toast.LENGTH_SHORT).show();
				} else {
					loader.showProgressDialog();
					new CorrectionAsyncTask().execute(content);
				}
				break;
			default:
				break;
			}
		}
	}

	class CorrectionAsyncTask extends AsyncTask<String, Void, ReturnData> {

		@Override
		protected ReturnData doInBackground(String... params) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("customerId", SydalorApp.getCustomerId());
			// The question id is read on the worker thread when the task runs, not when the screen
			// opened.
			data.put("examQuestionId", SydalorApp.getExamQuestionId());
			data.put("content", params[0]);
			String result = RequestUrl.sendData("exam/correction.do", data);
			// A null response becomes a null result, which onPostExecute reports as a network
			// error; otherwise the parsed code and message decide the toast.
			return result != null ? ParseJsonUtils.parseJson(result) : null;
		}

		@Override
		protected void onPostExecute(ReturnData result) {
			loader.dismissProgressDialog();
			if (result == null) {
				Toast.makeText(CorrectionActivity.this, "网络异常",
						Toast.LENGTH_SHORT).show();
			} else if (result.getC() == 200) {
				Toast.makeText(CorrectionActivity.this, "提交成功",
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				// Any non-200 code shows the server's message m and keeps the screen open with the
				// text intact, so it can be sent again.
				Toast.makeText(CorrectionActivity.this, result.getM(),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
