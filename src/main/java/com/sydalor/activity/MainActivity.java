/*
 * Question-bank home screen. It takes the subject list and selected index from the launching
 * intent and builds four bottom tabs from two parallel arrays of fragment classes and labels. The
 * title shows the current subject as "n/total. name". Tapping the title or arrow opens a subject
 * popup whose choice goes through switchSubject, which updates the app-wide subject, stores its id
 * and reloads the visible tab's fragment. The navigation button opens a popup of links to history,
 * errors, favourites and statistics, and the user button opens settings. An update check runs once
 * per process, guarded by a static flag.
 */
package com.sydalor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.sydalor.categoryId_1.R;
import com.sydalor.data.FirstScreenJsonData;
import com.sydalor.fragment.FragmentChapter;
import com.sydalor.fragment.FragmentExamType;
import com.sydalor.fragment.FragmentLinian;
import com.sydalor.fragment.FragmentYati;
import com.sydalor.global.SydalorApp;
import com.sydalor.method.UpData;
import com.sydalor.method.UserInfo;
import com.sydalor.utils.BaseFragmentActivity;

import java.util.List;

/**
 * 题库界面
 */
public class MainActivity extends BaseFragmentActivity {

	private LayoutInflater	mLayoutInflater;
	private FragmentTabHost mTabHost;
	/**
	 * Parallel to mTextArray: index i pairs a fragment class with its tab label and tag, so both
	 * arrays need the same length.
	 */
	private Class			mFragmentArray[] = { FragmentChapter.class, FragmentLinian.class, FragmentExamType.class, FragmentYati.class };
	private String			mTextArray[]	 = { "章节练习", "历年真题", "智能组卷", "考前押题" };

	private ImageButton ib_navigation, ib_user;						// 导航菜单(左上方),个人中心(右上方)
	private ImageView 	ib_indexdown;								// 选择子项目
	private TextView 	tv_title;									// 科目名称
	/**
	 * Static, so it survives recreation of this activity and the update check runs only on the
	 * first onCreate in the process.
	 */
	private static boolean	 bCheckUpdate = true;

	private int subjectIndex;
	private List<FirstScreenJsonData> subjectList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Dropping the saved support-fragment state keeps super.onCreate from restoring old
		// fragments; the tab host below creates its tab fragments afresh.
		if (savedInstanceState != null) {
		    String FRAGMENTS_TAG = "android:support:fragments";
		    savedInstanceState.remove(FRAGMENTS_TAG); 
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		Intent intent = this.getIntent();
		// subjectList and subjectIndex come only from the intent; updateText and switchSubject
		// index into the list, so the sender must supply it with the index in range.
		subjectIndex = intent.getIntExtra("SubjectIndex", 0);
		subjectList =(List<FirstScreenJsonData>) intent.getSerializableExtra("SubjectList");

		// Order matters: initView fills tv_title and the tabs before initClick attaches listeners
		// and updateText writes the title.
		initView();
		initClick();
		updateText();
		
		//检查更新
		if(bCheckUpdate){
			new UpData(this).initDatas();
			bCheckUpdate=false;
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mLayoutInflater = LayoutInflater.from(this);
		ib_navigation = (ImageButton) findViewById(R.id.imageButton_QuestionBank_navigation);
		ib_user = (ImageButton) findViewById(R.id.imageButton_QuestionBank_user);
		ib_indexdown = (ImageView)findViewById(R.id.imageButton_QuestionBank_indexdown);
		ib_indexdown.setImageDrawable(getResources().getDrawable(R.drawable.index_down));
		tv_title = (TextView) findViewById(R.id.textView_homepage_title);

		// 设置导航栏
		mTabHost = (FragmentTabHost)this.findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mTabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);

		int count = mFragmentArray.length;

		for (int i = 0; i < count; i++) {
			// The label doubles as the tab tag, which switchSubject uses to find the current
			// fragment.
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextArray[i]).setIndicator(getTabItemView(i));
			mTabHost.addTab(tabSpec, mFragmentArray[i], null);
			mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.color.white);
		}
	}

	/**
	 * 初始化点击
	 */
	public void initClick() {
		ClickListener clickListener = new ClickListener();
		tv_title.setOnClickListener(clickListener);
		ib_navigation.setOnClickListener(clickListener);
		ib_indexdown.setOnClickListener(clickListener);
		ib_user.setOnClickListener(clickListener);
	}

	public void switchSubject(int _subjectIndex){
		ib_indexdown.setImageDrawable(getResources().getDrawable(R.drawable.index_down));
		// Picking the already selected subject only resets the arrow icon; nothing is reloaded.
		if(subjectIndex != _subjectIndex){
			String _subjectId = subjectList.get(_subjectIndex).getSubjectId();
			SydalorApp.setSubjectId(_subjectId);
			SydalorApp.setSubjectName(subjectList.get(_subjectIndex).getSubjectName());
			// Stores the id under "subjectid", the key LoginActivity reads to pick the starting
			// subject on the next login.
			UserInfo.setValue(this, "subjectid", _subjectId);
			subjectIndex = _subjectIndex;
			updateText();	// 更新界面
			// After all tabs are flagged, only the fragment now shown is reloaded here; initDatas
			// is called on whichever of the four types it is.
			SydalorApp.setAllTabsFlag();
			String tag = mTabHost.getCurrentTabTag();
			Fragment curFg = getSupportFragmentManager().findFragmentByTag(tag);
			if (curFg instanceof FragmentChapter) {
				((FragmentChapter)curFg).initDatas();
			} else if (curFg instanceof FragmentLinian) {
				((FragmentLinian)curFg).initDatas();
			} else if (curFg instanceof FragmentExamType) {
				((FragmentExamType)curFg).initDatas();
			} else if (curFg instanceof FragmentYati) {
				((FragmentYati)curFg).initDatas();
			}
		}
	}

	/**
	 * 弹窗--切换科目
	 */
	private void showSubjectMenu(View v) {
		// The arrow flips to the up icon while the popup is open and back through the dismiss
		// listener or switchSubject.
		ib_indexdown.setImageDrawable(getResources().getDrawable(R.drawable.index_up));
		View contentView = LayoutInflater.from(this).inflate(R.layout.menu_subject, null);
		final PopupWindow mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
			@Override
			public void onDismiss() {
				ib_indexdown.setImageDrawable(getResources().getDrawable(R.drawable.index_down));
			}
		});
		SubjectAdapter adapter=new SubjectAdapter(this, R.layout.listview_item_subject, subjectList);
		// Marks the row of the current subject for highlighting.
		adapter.curSel = subjectIndex;
		ListView listView=(ListView)contentView.findViewById(R.id.listView_subject);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switchSubject(position);
				mPopupWindow.dismiss();
			}
		});
		listView.setAdapter(adapter);
		// As in showPopupMenu, a background is set so a touch outside closes the popup and the
		// dismiss listener restores the arrow.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable());
		mPopupWindow.setFocusable(true);
		int viewLocation[] = new int[2];
		v.getLocationOnScreen(viewLocation);
		// Placed flush left just below the tapped view: y is the view's top on screen plus its
		// height plus 1 pixel, e.g. top 60 and height 48 give y 109.
		mPopupWindow.showAtLocation(v, Gravity.TOP | Gravity.LEFT, 0, viewLocation[1] + v.getHeight() + 1);
	}

	/**
	 * 弹窗--顶部弹窗
	 */
	private void showPopupMenu(View v) {
		View contentView = LayoutInflater.from(this).inflate(R.layout.menu_popup, null);
		final PopupWindow mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 为View绑定事件
		contentView.findViewById(R.id.tx_1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, ExamHistoryActivity.class);
				MainActivity.this.startActivity(intent);
				mPopupWindow.dismiss();
			}
		});
		contentView.findViewById(R.id.tx_2).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, ExamErrorActivity.class);
				MainActivity.this.startActivity(intent);
				mPopupWindow.dismiss();
			}
		});
		contentView.findViewById(R.id.tx_3).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, FavorityActivity.class);
				MainActivity.this.startActivity(intent);
				mPopupWindow.dismiss();
			}
		});
		contentView.findViewById(R.id.tx_4).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, StatisticsActivity.class);
				MainActivity.this.startActivity(intent);
				mPopupWindow.dismiss();
			}
		});
		mPopupWindow.setBackgroundDrawable(new ColorDrawable()); // 点击窗口外关闭窗口
		mPopupWindow.setFocusable(true); // 设置弹窗获得焦点，监听手机回退按钮
		int viewLocation[] = new int[2];
		v.getLocationOnScreen(viewLocation);
		mPopupWindow.showAtLocation(v, Gravity.TOP | Gravity.RIGHT, 0, viewLocation[1] + v.getHeight() + 1); // 弹出窗口显示在titleBar下方，离右边的距离为0
	}

	/**
	 * 给Tab按钮设置文字
	 */
	private View getTabItemView(int index) {
		View view = mLayoutInflater.inflate(R.layout.tab_item_view, null);
		TextView textView = (TextView) view.findViewById(R.id.textview);
		textView.setText(mTextArray[index]);
		return view;
	}

	private void updateText() {
		int i = subjectIndex;
		String name = subjectList.get(i).getSubjectName();
		// One-based counter, e.g. index 1 in a four-subject list gives "2/4. " followed by the
		// subject name.
		String text = String.format("%d/%d. %s", i + 1, subjectList.size(), name);
		tv_title.setText(text);
	}

	/**
	 * 点击事件
	 */
	private class ClickListener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.textView_homepage_title: // 打开科目选择
			case R.id.imageButton_QuestionBank_indexdown:
				showSubjectMenu(v);
				break;
			case R.id.imageButton_QuestionBank_navigation: // 导航菜单
				showPopupMenu(v);
				break;
			case R.id.imageButton_QuestionBank_user: { // 个人中心
				Intent intent = new Intent(MainActivity.this, SettingActivity.class);
				MainActivity.this.startActivity(intent);
				break;
			}
			default:
				break;
			}
		}
	}

	public class SubjectAdapter extends ArrayAdapter<FirstScreenJsonData> {
		private int resourceId;
		public int curSel;
		public SubjectAdapter(Context context, int textViewResourceId, List<FirstScreenJsonData> objects) {
			super(context, textViewResourceId, objects);
			resourceId=textViewResourceId;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			FirstScreenJsonData md=getItem(position);
			// A fresh row is inflated for every position, so the white text set on the selected
			// row never carries over to another row.
			View view = LayoutInflater.from(MainActivity.this).inflate(resourceId, null);
			TextView txtSubject=(TextView)view.findViewById(R.id.list_subject_name);
			
			// Rows are numbered from 1 to match the title counter.
			String subName = String.valueOf(position+1) + ". " + md.getSubjectName();
			txtSubject.setText(subName);
			ImageView img=(ImageView)view.findViewById(R.id.list_subject_mark);
			if(curSel == position) {
				txtSubject.setTextColor(Color.WHITE);
				img.setVisibility(View.VISIBLE);
			} else {
				img.setVisibility(View.GONE);
			}
			return view;
		}
	}
}
