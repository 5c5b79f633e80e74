/*
 * Shows the "realExam" paper list for the current subject. On each resume, if tab flag 1 is
 * pending, it clears the flag, shows a progress dialog and runs TopicAsyncTask. That task posts
 * the customer and subject IDs to exam/getSubjectRealExamInfo.do and parses the reply into
 * QuestionBankTopicData. onPostExecute passes the data to initAssignment, which fills the ListView
 * header and binds TopicAdapter. When the reply code is "1", the header and every row lead to
 * PayActivity; otherwise a row stores its paper ID and question type 2 in SydalorApp and opens
 * ExamActivity.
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
import com.sydalor.data.QuestionBankTopicData;
import com.sydalor.data.QuestionBankTopicDataInfo;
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

public class FragmentLinian extends Fragment {
	private String customerId;// 用户ID
	private String subjectId;// 科目ID
	private String realOrPayExam;// 类型(realExam)
	private ListView lv_topic;// 显示题库条目
	private LinearLayout layoutHeader;// ListView的Header
	private View view;

	private Intent intent;

	private ProgressDialogLoader loader;

	/**
	 * Paper IDs in list order, rebuilt by TopicAdapter.getView; onItemClick indexes it with the
	 * inner-adapter index of the tapped row.
	 */
	private List<Integer> topic_id;
	private List<String> topic_paperTitle;
	/**
	 * Edu ID from the last reply whose code is "1". The click listeners read it only when clicked,
	 * so it is already set even though it is assigned after they are attached.
	 */
	private String mPrivateeduId;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is inflated once and kept in the field, so later calls reuse it and the header
		// is added to the ListView only once.
		if (view == null) {
			// This is set only on first creation; initDatas loads data only while
			// SydalorApp.isTabNeedUpdate(1) holds.
			SydalorApp.setTabFlag(1);
			view = inflater.inflate(R.layout.fragment_linian, container, false);
			lv_topic = (ListView) view
					.findViewById(R.id.listView_question_bank_topic);
			layoutHeader = (LinearLayout) inflater.inflate(R.layout.ads, null);

			ImageView img = (ImageView) layoutHeader
					.findViewById(R.id.imageview_ads);
			img.setImageDrawable(getResources().getDrawable(R.drawable.ads_2));
			// 给ListView加个Header，起到广告效果
			lv_topic.addHeaderView(layoutHeader);
		}
		// A reused view may still be attached to the container of an earlier call, and a View can
		// have only one parent, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;

	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, but initDatas starts a load only while tab flag 1 is pending.
		initDatas();

	}

	/**
	 * 初始化数据
	 */
	public void initDatas() {
		if (SydalorApp.isTabNeedUpdate(1)) {
			// Clearing the flag before the task starts keeps later resumes from starting a second
			// load until the flag is set again.
			SydalorApp.clearTabFlag(1);
			loader = new ProgressDialogLoader(getActivity());
			loader.showProgressDialog();
			new TopicAsyncTask().execute();
		}
	}

	/**
	 * 将数据填充到界面
	 * 
	 * @param topicData
	 */
	private void initAssignment(final QuestionBankTopicData topicData) {
		// 对数据进行处理
		if (topicData.getCode().equals("1")) {
			layoutHeader.findViewById(R.id.ads_container).setVisibility(
					View.VISIBLE);
			TextView payMark = (TextView) layoutHeader
					.findViewById(R.id.textview_ads_detail);
			payMark.setText(topicData.getEdu().getMark());
			TextView payMoney = (TextView) layoutHeader
					.findViewById(R.id.text_ads_money);
			payMoney.setText(topicData.getEdu().getPayMoney());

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
			mPrivateeduId = topicData.getEdu().getId();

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

		// The adapter holds the reply's list as it is; an empty list leaves only the header in the
		// ListView.
		TopicAdapter topicAdapter = new TopicAdapter(topicData.getList());
		// 防止ListView滚动时背景颜色改变
		lv_topic.setCacheColorHint(Color.TRANSPARENT);
		lv_topic.setAdapter(topicAdapter);
		lv_topic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (topicData.getCode().equals("1")) {
					// 给选中的考试赋值
					SydalorApp.setPrivateeduId(mPrivateeduId);
					intent = new Intent(getActivity(), PayActivity.class);
					startActivity(intent);
				} else {
					// The parent's adapter is the wrapper ListView adds for headers: the header
					// position yields -1, and a row position is shifted past the header to the
					// inner adapter. For example, with one header, tapping position 1 gives 0, the
					// first paper.
					int newpos = (int) parent.getAdapter().getItemId(position);
					// Header没有对应的条目
					if (newpos < 0) {
						return;
					}
					// The paper ID and question type 2 are placed in SydalorApp instead of the
					// Intent before ExamActivity starts.
					SydalorApp.setPaperId(topic_id.get(newpos).toString());
					// 给选中的条目赋值
					SydalorApp.setQuestionsType(2);
					intent = new Intent(getActivity(), ExamActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 显示练题列表（网络操作）
	 */
	public class TopicAsyncTask extends
			AsyncTask<String, Void, QuestionBankTopicData> {

		@Override
		protected QuestionBankTopicData doInBackground(String... params) {
			// 获取用户ID
			customerId = SydalorApp.getCustomerId();
			subjectId = SydalorApp.getSubjectId();
			realOrPayExam = "realExam";
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("customerId", customerId);
			data.put("subjectId", subjectId);
			data.put("realOrPayExam", realOrPayExam);
			QuestionBankTopicData object = null;
			String result = RequestUrl.sendData("exam/getSubjectRealExamInfo.do",
					data);
			// A null reply leaves object null, which onPostExecute treats as no content.
			if (result != null) {
				ReturnData returnData = ParseJsonUtils.parseJson(result);
				String resultData = returnData.getData();
				object=JsonUtils.getObject(resultData,QuestionBankTopicData.class);
			}
			return object;
		}

		@Override
		protected void onPostExecute(QuestionBankTopicData result) {
			// 界面已关闭（Fragment已脱离Activity）时不再显示结果
			if (getActivity() == null) {
				return;
			}
			// A null reply and an empty list both show the toast.
			if (result == null || result.getList().size() == 0) {
				Toast.makeText(getActivity(), "没有内容", Toast.LENGTH_SHORT)
						.show();
				if (result != null) {// 列表为空时仍更新Header
					initAssignment(result);
				}
			} else {
				initAssignment(result);
			}
			// The dialog is dismissed on every outcome that is shown.
			loader.dismissProgressDialog();
		}
	}

	/**
	 * 练题界面信息列表（数据加载适配器）--历年真题
	 */
	public class TopicAdapter extends BaseAdapter {
		private List<QuestionBankTopicDataInfo> topicDatas;

		public TopicAdapter(List<QuestionBankTopicDataInfo> topicDatas) {
			this.topicDatas = topicDatas;
		}

		@Override
		public int getCount() {
			// Counts only the papers; the header row is counted by the ListView's wrapper adapter,
			// not here.
			return topicDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return topicDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Returning the position is what lets onItemClick turn a tapped row into an index into
			// topic_id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder mHolder;
			if (convertView == null) {
				mHolder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.listview_item_linian, null, true);
				mHolder.topic_icon = (ImageView) convertView
						.findViewById(R.id.imageView_topic_pay_ico);
				mHolder.topic_title = (TextView) convertView
						.findViewById(R.id.textView_question_bank_topic_pay_title);

				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			// Both lists are rebuilt from the whole data list each time a row is drawn.
			// Integer.valueOf throws NumberFormatException if an ID is not numeric.
			topic_id = new ArrayList<Integer>();
			topic_paperTitle = new ArrayList<String>();
			for (QuestionBankTopicDataInfo datas : topicDatas) {
				topic_id.add(Integer.valueOf(datas.getId()));
				topic_paperTitle.add(datas.getPaperTitle());
			}
			mHolder.topic_title.setText(topic_paperTitle.get(position));
			mHolder.topic_icon.setImageResource(R.drawable.icon_zhen);
			return convertView;
		}

		/**
		 * Holds the row's two child views in its tag, so a recycled row skips findViewById.
		 */
		class ViewHolder {
			private ImageView topic_icon;
			private TextView topic_title;
		}
	}

}
