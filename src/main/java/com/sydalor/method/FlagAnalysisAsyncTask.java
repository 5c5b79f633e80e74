/*
 * Sends the caller's parameter map to exam/errorAndMarkAnalysis.do through RequestUrl.sendData off
 * the UI thread, then opens AnalysisActivity with the response text in the Data extra, or shows a
 * short network-error toast when the result is null.
 */
package com.sydalor.method;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.sydalor.activity.AnalysisActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 向后台访问对应试题的答案和解析
 */
public class FlagAnalysisAsyncTask extends AsyncTask<String, Void, String> {

	private Map<String, Object> data = new HashMap<String, Object>();
	private Context context;

	public FlagAnalysisAsyncTask(Context context, Map<String, Object> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	protected String doInBackground(String... params) {
		// The execute() arguments are ignored; only the map from the constructor is sent.
		return RequestUrl.sendData("exam/errorAndMarkAnalysis.do", data);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null) {
			Intent intent = new Intent();
			intent.putExtra("Data", result);
			intent.setClass(context, AnalysisActivity.class);
			context.startActivity(intent);
		} else {
			Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
		}
	}

}
