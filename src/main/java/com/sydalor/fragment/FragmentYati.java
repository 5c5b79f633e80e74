/*
 * Shows the "payExam" paper list for the current subject and works like FragmentLinian, but uses
 * tab flag 3 and exam/getSubjectPayExamInfo.do. initDatas clears the pending flag, shows a
 * progress dialog and runs PayAsyncTask, whose parsed QuestionBankPayData goes to initAssignment
 * only when its list is non-empty. initAssignment fills the header offer and binds PayAdapter.
 * When the reply code is "1", the header and every row open PayActivity; otherwise a row stores
 * its paper ID and question type 4 and opens ExamActivity.
 */
package com.sydalor.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalor.activity.ExamActivity;
import com.sydalor.activity.PayActivity;
import com.sydalor.categoryId_1.R;
import com.sydalor.data.QuestionBankPayData;
import com.sydalor.data.QuestionBankPayDataList;
import com.sydalor.data.ReturnData;
import com.sydalor.global.SydalorApp;
import com.sydalor.method.ProgressDialogLoader;
import com.sydalor.method.RequestUrl;
import com.sydalor.utils.JsonUtils;
import com.sydalor.utils.ParseJsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentYati extends Fragment {
	private String customerId;// 用户ID
	private String subjectId;// 科目ID
	private String realOrPayExam;// 类型(payExam)
	private ListView lv_pay;// 显示题库条目
	private LinearLayout layoutHeader;// ListView的Header
	private View view;
	private Intent intent;

	private ProgressDialogLoader loader;

	/**
	 * Paper IDs in list order, filled by PayAdapter.getView and indexed by onItemClick.
	 */
	private List<String> pay_id;
	private List<String> pay_paperTitle;
	private List<String> pay_flag;
	/**
	 * Edu ID of the offer from the last reply with code "1", read by the listeners at click time.
	 */
	private String mPrivateeduId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once and cached, so a recreated view hierarchy reuses the same list
		// and header.
		if (view == null) {
			// This is set only on first creation; initDatas loads data only while
			// SydalorApp.isTabNeedUpdate(3) holds.
			SydalorApp.setTabFlag(3);
			view = inflater.inflate(R.layout.fragment_linian, container, false);
			lv_pay = (ListView) view
					.findViewById(R.id.listView_question_bank_topic);
			layoutHeader = (LinearLayout) inflater.inflate(R.layout.ads, null);
			ImageView img = (ImageView) layoutHeader
					.findViewById(R.id.imageview_ads);
			img.setImageDrawable(getResources().getDrawable(R.drawable.ads_3));
			// 给ListView加个Header，起到广告效果
			lv_pay.addHeaderView(layoutHeader);
		}
		// The cached view can still belong to the previous container; it must be removed before
		// the new container can attach it.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads only when tab flag 3 is pending.
		initDatas();
	}

	/**
	 * 初始化数据
	 */
	public void initDatas() {
		if (SydalorApp.isTabNeedUpdate(3)) {
			// Cleared first so that resumes during or after this load do not start another one.
			SydalorApp.clearTabFlag(3);
			loader = new ProgressDialogLoader(getActivity());
			loader.showProgressDialog();
			new PayAsyncTask().execute();
		}
	}

	/**
	 * 将数据填充到界面
	 * 
	 * @param payData
	 */
	private void initAssignment(final QuestionBankPayData payData) {
		// 对数据进行处理
		if (payData.getCode().equals("1")) {
			layoutHeader.findViewById(R.id.ads_container).setVisibility(
					View.VISIBLE);
			TextView payMark = (TextView) layoutHeader
					.findViewById(R.id.textview_ads_detail);
			payMark.setText(payData.getEdu().getMark());
			TextView payMoney = (TextView) layoutHeader
					.findViewById(R.id.text_ads_money);
			payMoney.setText(payData.getEdu().getPayMoney());

			Button payButton = (Button) layoutHeader
					.findViewById(R.id.button_ads_buy);

			payButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 给选中的考试赋值
					SydalorApp.setPrivateeduId(mPrivateeduId);
					intent = new Intent(getActivity(), PayActivity.class);
					startActivity(intent);
				}
			});

			// 记录待购买题库的ID
			mPrivateeduId = payData.getEdu().getId();

			layoutHeader.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 给选中的考试赋值
					SydalorApp.setPrivateeduId(mPrivateeduId);
					intent = new Intent(getActivity(), PayActivity.class);
					startActivity(intent);
				}
			});

		} else {
			layoutHeader.findViewById(R.id.ads_container).setVisibility(
					View.GONE);
		}

		// Rebinding replaces the previous adapter and item listener, so the last successful reply
		// decides what a tap does.
		PayAdapter payAdapter = new PayAdapter(payData.getList());
		// 防止ListView滚动时背景颜色改变
		lv_pay.setCacheColorHint(Color.TRANSPARENT);
		lv_pay.setAdapter(payAdapter);
		lv_pay.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (payData.getCode().equals("1")) {
					// 给选中的考试赋值
					SydalorApp.setPrivateeduId(mPrivateeduId);
					intent = new Intent(getActivity(), PayActivity.class);
					startActivity(intent);
				} else {
					// 将this.id保存到全局
					int newpos = (int) parent.getAdapter().getItemId(position);
					// Header没有对应的条目
					if (newpos < 0) {
						return;
					}
					SydalorApp.setPaperId(pay_id.get(newpos));

					// 将this.type保存到全局
					SydalorApp.setQuestionsType(4);
					intent = new Intent(getActivity(), ExamActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 
	 * 练题列表（网络操作）
	 */
	public class PayAsyncTask extends
			AsyncTask<String, Void, QuestionBankPayData> {

		@Override
		protected QuestionBankPayData doInBackground(String... params) {

			// 获取用户ID
			customerId = SydalorApp.getCustomerId();
			// IDs are read from SydalorApp on the worker thread for each load.
			subjectId = SydalorApp.getSubjectId();
			realOrPayExam = "payExam";
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("customerId", customerId);
			data.put("subjectId", subjectId);
			data.put("realOrPayExam", realOrPayExam);
			QuestionBankPayData object = null;
			String result = RequestUrl.sendData("exam/getSubjectPayExamInfo.do",
					data);
			// A null reply skips parsing, and onPostExecute sees null.
			if (result != null) {
				ReturnData returnData = ParseJsonUtils.parseJson(result);
				String resultData = returnData.getData();
				object=JsonUtils.getObject(resultData,QuestionBankPayData.class);
			}
			return object;
		}

		@Override
		protected void onPostExecute(QuestionBankPayData result) {

			// 界面已关闭（Fragment已脱离Activity）时不再显示结果
			if (getActivity() == null) {
				return;
			}
			// Unlike the realExam list, an empty reply does not reach initAssignment, so the
			// header and list keep whatever the previous load set.
			if (result == null || result.getList().size() == 0) {
				Toast.makeText(getActivity(), "没有内容", Toast.LENGTH_SHORT)
						.show();

			} else {
				initAssignment(result);
			}
			// The dialog is dismissed on every outcome that is shown.
			loader.dismissProgressDialog();
		}
	}

	/**
	 * 练题界面信息列表（数据加载适配器）--押题
	 */
	public class PayAdapter extends BaseAdapter {
		private List<QuestionBankPayDataList> dataInfos;

		public PayAdapter(List<QuestionBankPayDataList> dataInfos) {
			this.dataInfos = dataInfos;
		}

		@Override
		public int getCount() {
			// Counts only the papers; the header is added by the ListView wrapper.
			return dataInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return dataInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the ID that onItemClick uses to index pay_id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder;
			if (convertView == null) {
				mHolder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.listview_item_linian, null, true);
				mHolder.pay_icon = (ImageView) convertView
						.findViewById(R.id.imageView_topic_pay_ico);
				mHolder.pay_title = (TextView) convertView
						.findViewById(R.id.textView_question_bank_topic_pay_title);

				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}

			// All three lists are rebuilt from the full data list on each row drawn, so pay_id
			// matches dataInfos once any row is shown; pay_flag is filled here but is not read in
			// this class.
			pay_id = new ArrayList<String>();
			pay_paperTitle = new ArrayList<String>();
			pay_flag = new ArrayList<String>();
			for (QuestionBankPayDataList datas : dataInfos) {
				pay_id.add(datas.getId());
				pay_paperTitle.add(datas.getPaperTitle());
				pay_flag.add(datas.getFlag());
			}
			mHolder.pay_icon.setImageResource(R.drawable.icon_mi);
			mHolder.pay_title.setText(pay_paperTitle.get(position));
			return convertView;
		}

		/**
		 * Caches the icon and title views in the row's tag so recycled rows reuse them.
		 */
		class ViewHolder {
			private ImageView pay_icon;
			private TextView pay_title;
		}

	}

}
