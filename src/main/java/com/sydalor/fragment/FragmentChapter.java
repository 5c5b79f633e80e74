/*
 * Shows a subject's chapters as an expandable tree and routes taps either to a purchase screen or
 * to the exam screen. The view is inflated once and reused. onResume calls initDatas, which loads
 * only while SydalorApp's tab-0 flag is set. SectionAsyncTask fetches the chapter data off the
 * main thread. On completion, initAssignment sets up the ad header and flattens the nested
 * chapters through recursiveData into mDatas for SectionTreeAdapter. The response code kept in
 * mCode decides, for the header and for row taps alike, whether PayActivity or ExamActivity opens.
 * Before starting either activity, each tap stores its selection in SydalorApp.
 */
package com.sydalor.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalor.activity.ExamActivity;
import com.sydalor.activity.PayActivity;
import com.sydalor.categoryId_1.R;
import com.sydalor.data.QuestionBankSectionData;
import com.sydalor.data.QuestionBankSectionDataList;
import com.sydalor.data.ReturnData;
import com.sydalor.global.SydalorApp;
import com.sydalor.method.ProgressDialogLoader;
import com.sydalor.method.RequestUrl;
import com.sydalor.tree.bean.Node;
import com.sydalor.tree.bean.TreeListViewAdapter;
import com.sydalor.utils.JsonUtils;
import com.sydalor.utils.ParseJsonUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentChapter extends Fragment {
	private View view;
	private List<QuestionBankSectionDataList> mDatas;
	private ProgressDialogLoader loader;
	/**
	 * 60dp converted to pixels; used as the left margin of separators under child rows.
	 */
	private int widthSeparatorPadding;
	private String customerId, subjectId,mPrivateeduId,mCode;
	private Intent intent;
	
	private ListView lv_section;
	private LinearLayout layoutHeader;

	/**
	 * Converts dp to pixels, rounding to nearest: at density 2.0, 60dp gives 60*2+0.5 = 120.5,
	 * truncated to 120.
	 */
	private static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view and its ad header are built only on the first call, so the header is never
		// added to the list twice; this also sets tab 0's flag, which initDatas checks and clears.
		if (view == null) {
			SydalorApp.setTabFlag(0);
			view = inflater.inflate(R.layout.fragment_chapter, container, false);
			lv_section = (ListView) view
					.findViewById(R.id.listView_question_bank_section);
			layoutHeader = (LinearLayout) inflater.inflate(R.layout.ads, null);
			ImageView img=(ImageView) layoutHeader.findViewById(R.id.imageview_ads);
			img.setImageDrawable(getResources().getDrawable(R.drawable.ads_1));
			lv_section.addHeaderView(layoutHeader);
			widthSeparatorPadding = FragmentChapter.dip2px(getActivity(), 60);
		}
		// A reused view may still be attached to the previous container; detaching it avoids the
		// exception Android throws when a view that already has a parent is added again.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		initDatas();
	}

	/**
	 * Clears the flag before loading so later resumes do not start another request, and starts a
	 * fresh mDatas so the tree is rebuilt from scratch.
	 */
	public void initDatas() {
		if (SydalorApp.isTabNeedUpdate(0)) {
			SydalorApp.clearTabFlag(0);
			SydalorApp.setQuestionsType(1);
			// Kept in a field because SectionAsyncTask.onPostExecute dismisses it.
			loader = new ProgressDialogLoader(getActivity());
			mDatas = new ArrayList<QuestionBankSectionDataList>();
			loader.showProgressDialog();
			new SectionAsyncTask().execute();
		}
	}

	/**
	 * Runs on the main thread with the parsed response. It configures the ad header from the code
	 * and then builds the tree adapter.
	 */
	public void initAssignment(QuestionBankSectionData sectionData) {
		mCode=sectionData.getCode();
		// Code "1" shows the ad with its mark and price, and makes both the buy button and the
		// whole header open PayActivity; any other code hides the ad.
		if(mCode.equals("1")){
			layoutHeader.findViewById(R.id.ads_container).setVisibility(View.VISIBLE);
			TextView payMark=(TextView) layoutHeader.findViewById(R.id.textview_ads_detail);
			payMark.setText(sectionData.getEdu().getMark());
			TextView payMoney=(TextView) layoutHeader.findViewById(R.id.text_ads_money);
			payMoney.setText(sectionData.getEdu().getPayMoney());
			Button payButton=(Button) layoutHeader.findViewById(R.id.button_ads_buy);
			payButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SydalorApp.setPrivateeduId(mPrivateeduId);
					intent = new Intent(getActivity(), PayActivity.class);
					startActivity(intent);
					
				}
			});
			// Assigned after the listeners are created, which works because they read the field
			// only when clicked.
			mPrivateeduId=sectionData.getEdu().getId();
			layoutHeader.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SydalorApp.setPrivateeduId(mPrivateeduId);
					intent = new Intent(getActivity(), PayActivity.class);
					startActivity(intent);
				}
			});
		}else{
			layoutHeader.findViewById(R.id.ads_container).setVisibility(View.GONE);
		}
		// The adapter constructor declares reflection exceptions; if one is thrown it is printed
		// and no new adapter is set.
		try {
			recursiveData(mDatas, 1, 0, sectionData.getList());
			SectionTreeAdapter<QuestionBankSectionDataList> mAdapter = new SectionTreeAdapter<QuestionBankSectionDataList>(
					lv_section, getActivity(), mDatas, 0);
			lv_section.setCacheColorHint(Color.TRANSPARENT);
			lv_section.setAdapter(mAdapter);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends the chapters depth-first with generated ids. Top-level siblings get 1, 2, 3 with
	 * parent 0. The children of id 2 start at 2*1000+2 = 2002 with parent 2, then 2003, and so on.
	 * The children of 2002 start at 2004002. _id is incremented only after recursing, so the
	 * numbering of the next sibling does not depend on its subtree.
	 */
	public void recursiveData(List<QuestionBankSectionDataList> mDatas, int _id,
			int _pId, List<QuestionBankSectionDataList> list) {
		for (QuestionBankSectionDataList data : list) {
			mDatas.add(new QuestionBankSectionDataList(_id, _pId, data.getId(),
					data.getpId(), data.getChapterName(), Integer.valueOf(data
							.getExamTotal()), Integer.valueOf(data
							.getDoExamTotal()), data.getBool(), data
							.getIsLeaf()));
			if (data.getSubChapters() != null
					&& data.getSubChapters().size() > 0) {
				recursiveData(mDatas, _id * 1000 + _id, _id,
						data.getSubChapters());
			}
			_id++;
		}
	}

	/**
	 * Supplies the row views for the tree built from mDatas; expansion handling is in
	 * TreeListViewAdapter.
	 */
	public class SectionTreeAdapter<T> extends
			TreeListViewAdapter<QuestionBankSectionDataList> {
		DecimalFormat decimalFormat = new DecimalFormat(".000");

		public SectionTreeAdapter(ListView mTree, Context context,
				List<QuestionBankSectionDataList> datas, int defaultExpandLevel)
				throws IllegalArgumentException, IllegalAccessException {
			super(mTree, context, datas, defaultExpandLevel);
		}

		/**
		 * Inflates a new row and holder on every call, then styles the row from the node's icon
		 * code and wires its click areas.
		 */
		public View getConvertView(final Node node, int position, View convertView,
				ViewGroup parent) {
			SectionTreeAdapter<T>.ViewHolder mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listview_item_chapter,
					parent, false);
			mHolder.section_icon = (ImageView) convertView
					.findViewById(R.id.imageView_der_dropdownpfeil_ico);
			mHolder.section_title = (TextView) convertView
					.findViewById(R.id.textView_question_bank_title);
			mHolder.section_number = (TextView) convertView
					.findViewById(R.id.textView_question_bank_number);
			mHolder.section_access = (LinearLayout) convertView
					.findViewById(R.id.layout_chapter_doexam);
			mHolder.section_line_up = convertView
					.findViewById(R.id.view_question_bank_line_up);
			mHolder.section_line_down = convertView
					.findViewById(R.id.view_question_bank_line_down);
			mHolder.section_layout_go = (LinearLayout) convertView
					.findViewById(R.id.layout_chapter_go);
			mHolder.section_separator = convertView
					.findViewById(R.id.view_chapter_separator);
			// Icon codes 0 and 4 use the fold image, 1 and 5 use the expand image, and 2, 3 and 6
			// use the dot image; each case also sets the connector lines above and below the icon.
			final int nodeType = node.getIcon();
			switch (nodeType) {

			case 1:
				mHolder.section_icon.setImageResource(R.drawable.tree_expand);
				mHolder.setLineVisibility(View.VISIBLE);
				break;
			case 0:
				mHolder.section_icon.setImageResource(R.drawable.tree_fold);
				mHolder.setLineVisibility(View.GONE);
				break;

			case 6:
				mHolder.section_icon.setImageResource(R.drawable.tree_dot);
				mHolder.section_line_up.setVisibility(View.VISIBLE);
				mHolder.section_line_down.setVisibility(View.INVISIBLE);
				break;
			case 5:
				mHolder.section_icon.setImageResource(R.drawable.tree_expand);
				mHolder.section_line_up.setVisibility(View.INVISIBLE);
				mHolder.section_line_down.setVisibility(View.VISIBLE);
				break;
			case 4:
				mHolder.section_icon.setImageResource(R.drawable.tree_fold);
				mHolder.setLineVisibility(View.VISIBLE);
				break;
			case 3:
				mHolder.section_icon.setImageResource(R.drawable.tree_dot);
				mHolder.setLineVisibility(View.GONE);
				break;
			// The down line is hidden only for the last child of its parent, so the connector
			// stops at that row.
			case 2:
				mHolder.section_icon.setImageResource(R.drawable.tree_dot);
				mHolder.section_line_up.setVisibility(View.VISIBLE);
				Node nParent = node.getParent();
				if (nParent != null) {
					if (nParent.isLastChildNode(node)) {
						mHolder.section_line_down.setVisibility(View.INVISIBLE);
					}
				}
				break;
			}
			mHolder.section_title.setText(node.getName());
			int doExamTotal = node.getDoExamTotal();
			int examTotal = node.getExamTotal();
			mHolder.section_number.setText(doExamTotal + "/" + examTotal);
			// Only codes 2, 3 and 4 make the go area clickable, while the access area below is
			// clickable on every row.
			if (nodeType == 2 || nodeType == 3 || nodeType == 4) {
				mHolder.section_layout_go
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								onClickPurchase(node);
							}
						});
			}

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1);
			// Root rows get a full-width separator; child rows have it indented by
			// widthSeparatorPadding.
			if (node.getParent() == null) {
				layoutParams.setMargins(0, 0, 0, 0);
				mHolder.section_separator.setLayoutParams(layoutParams);
			} else {
				layoutParams.setMargins(widthSeparatorPadding, 0, 0, 0);
				mHolder.section_separator.setLayoutParams(layoutParams);
			}
			mHolder.section_access.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onClickPurchase(node);
				}
			});
			return convertView;
		}

		class ViewHolder {
			private ImageView section_icon;
			private TextView section_title, section_number;
			private LinearLayout section_access, section_layout_go;
			private View section_line_up, section_line_down, section_separator;

			public void setLineVisibility(int visibility) {
				section_line_up.setVisibility(visibility);
				section_line_down.setVisibility(visibility);
			}
		}
	}

	/**
	 * Posts the customer and subject ids read from SydalorApp, then parses the response envelope
	 * and its data into QuestionBankSectionData. It returns null when the request yields null.
	 */
	public class SectionAsyncTask extends
			AsyncTask<String, Void, QuestionBankSectionData> {
		@Override
		protected QuestionBankSectionData doInBackground(String... params) {
			customerId = SydalorApp.getCustomerId();
			subjectId = SydalorApp.getSubjectId();
			String result;
			QuestionBankSectionData object = null;
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("customerId", customerId);
			data.put("subjectId", subjectId);
			result = RequestUrl.sendData(
					"common/GetSubjectUnderChapterInfo.do", data);
			if (result != null) {
				ReturnData returnData = ParseJsonUtils.parseJson(result);
				String resultData = returnData.getData();
				object = JsonUtils.getObject(resultData,
						QuestionBankSectionData.class);
			}
			return object;
		}

		@Override
		protected void onPostExecute(QuestionBankSectionData result) {
			// 界面已关闭（Fragment已脱离Activity）时不再显示结果
			if (getActivity() == null) {
				return;
			}
			// A null result or an empty chapter list shows a toast instead of building the tree;
			// in both cases the progress dialog is then dismissed.
			if (result != null && result.getList().size() != 0) {
				initAssignment(result);
			} else {
				Toast.makeText(getActivity(), "没有内容", Toast.LENGTH_SHORT).show();
			}
			loader.dismissProgressDialog();
		}
	}

	/**
	 * With code "1" every tap opens PayActivity. Otherwise, a node whose bool is "Yes" selects its
	 * own id as chapter with no leaf. Any other node selects its parent id as chapter and its own
	 * id as leaf, before ExamActivity opens.
	 */
	private void onClickPurchase(Node node) {
			if(mCode.equals("1")){
				SydalorApp.setPrivateeduId(mPrivateeduId);
				intent = new Intent(getActivity(), PayActivity.class);
				startActivity(intent);
			}else{
				if (node.getBool().equals("Yes")) {
					SydalorApp.setChapterId(node.getId());
					SydalorApp.setLeafId(null);
				} else {
					SydalorApp.setChapterId(node.getpId());
					SydalorApp.setLeafId(node.getId());
				}
				SydalorApp.setQuestionsType(1);
				intent = new Intent(getActivity(), ExamActivity.class);
				startActivity(intent);
			}
	}
}
