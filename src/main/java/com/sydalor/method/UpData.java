/*
 * Asks the server for the latest version on a background task. When the reported versionCode is
 * above the installed one, it shows a dialog whose OK button calls GradeEncourage.openMarket.
 * initDatas starts the check. VersionAsyncTask fetches and parses the reply off the main thread,
 * and onPostExecute then chooses between the dialog and the toasts. The static show flag is set
 * through setShow before initDatas and is shared by all instances. It is read and cleared when a
 * check finishes, so it only affects the next check to complete.
 */
package com.sydalor.method;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalor.categoryId_1.R;
import com.sydalor.data.ReturnData;
import com.sydalor.utils.ParseJsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 检查更新：向服务器取最新版本，比本应用的 versionCode 新时弹出更新对话框；
 * 已是最新时只有 setShow(true) 之后才提示（提示标志用一次就清除）。
 */
public class UpData {

	/**
	 * Static, so a setShow(true) call anywhere applies to whichever check completes next.
	 */
	private static boolean show = false;
	private Context context;

	public UpData(Context context) {
		this.context = context;
	}

	public static void setShow(boolean show) {
		UpData.show = show;
	}

	public void initDatas() {
		new VersionAsyncTask().execute();
	}

	private int getVersionCode() {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// The 0 fallback makes any positive server versionCode count as newer.
			return 0;
		}
	}

	private void showUpdateDialog(String versionName, String note) {
		View dialogLayout = LayoutInflater.from(context).inflate(
				R.layout.dialog_update, null);
		TextView tv_title = (TextView) dialogLayout
				.findViewById(R.id.textview_updata_dialog_title);
		TextView tv_content = (TextView) dialogLayout
				.findViewById(R.id.textview_updata_dialog_reminder_content);
		tv_title.setText("发现新版本 " + versionName);
		tv_content.setText(note);
		final Dialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		// 在 show() 之后设置内容，否则会被 AlertDialog 自己的内容覆盖
		dialog.getWindow().setContentView(dialogLayout);
		View.OnClickListener dismiss = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		};
		Button btnOk = (Button) dialogLayout
				.findViewById(R.id.button_updata_Otherdialog_OK);
		btnOk.setText("更新");
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GradeEncourage.openMarket(context);
				dialog.dismiss();
			}
		});
		Button btnCancel = (Button) dialogLayout
				.findViewById(R.id.button_updata_Otherdialog_cancel);
		btnCancel.setText("以后再说");
		btnCancel.setVisibility(View.VISIBLE);
		btnCancel.setOnClickListener(dismiss);
	}

	private class VersionAsyncTask extends AsyncTask<Object, Object, JSONObject> {

		@Override
		protected JSONObject doInBackground(Object... params) {
			// The empty map sends an empty POST body.
			String result = RequestUrl.sendData("common/getVersion.do",
					new HashMap<String, Object>());
			if (result == null) {
				return null;
			}
			ReturnData dt = ParseJsonUtils.parseJson(result);
			// A reply whose c is not 200, or that has no data, is treated like a network failure.
			if (dt.getC() != 200 || dt.getData() == null) {
				return null;
			}
			try {
				// data holds the version object as JSON text, because ParseJsonUtils keeps objects
				// as text.
				return new JSONObject(dt.getData());
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// The flag is copied and cleared before any branch runs, so a failed check also uses
			// it up.
			boolean showToast = show;
			show = false;
			if (result == null) {
				if (showToast) {
					Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
				}
				return;
			}
			// optInt gives 0 when versionCode is missing, so such a reply never beats an installed
			// code of 0 or more. Example: server 12 against installed 11 opens the dialog with
			// versionName and note.
			if (result.optInt("versionCode") > getVersionCode()) {
				showUpdateDialog(result.optString("versionName"),
						result.optString("note"));
			} else if (showToast) {
				Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
