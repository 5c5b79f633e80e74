/*
 * Robolectric tests that log in to the main screen and drive its tab host, subject popup and
 * navigation menu. They check the titles, list rows and counts shown, and which activity each
 * click starts. After a click, the tests read the selection that SydalorApp holds in static
 * fields: chapter, leaf, paper, private-edu id, scroll terms and question type. Small private
 * helpers switch tabs, pick subjects from the popup, inflate adapter rows and check the next
 * started intent, so each test reads as a run of clicks and assertions.
 */
package com.sydalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sydalor.AppTest;
import com.sydalor.Host;
import com.sydalor.categoryId_1.R;
import com.sydalor.data.FirstScreenJsonData;
import com.sydalor.global.SydalorApp;
import com.sydalor.method.RequestUrl;
import com.sydalor.method.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Jobs 6 to 10 and MenuSubject (20): main screen, its four tabs, subject popup. */
public class MainTabsTest extends AppTest {

	/**
	 * Clears the static selection ids so a value left by an earlier test cannot satisfy the
	 * assertNull or equality checks below. Subject id and question type are not reset here.
	 */
	@Before
	public void clearHandOns() {
		SydalorApp.setChapterId(null);
		SydalorApp.setLeafId(null);
		SydalorApp.setPaperId(null);
		SydalorApp.setPrivateeduId(null);
		SydalorApp.setScrollTerms(null);
	}

	@Test
	public void titleReadsFirstSubjectAndPopupSwitchReloadsTab() {
		MainActivity main = loginToMain();
		Host.settle(800);
		assertEquals("1/3. 财经法规与会计职业道德", text(main.getWindow().getDecorView(), R.id.textView_homepage_title));
		// Picking popup row 1 should move the title to the second subject, store subject id 102
		// and reload the chapter list.
		pick(main, 1);
		assertEquals("2/3. 会计基础", text(main.getWindow().getDecorView(), R.id.textView_homepage_title));
		assertEquals("102", SydalorApp.getSubjectId());
		// Row 0 of this list is the ads header, as the chapter test shows, so the first chapter
		// sits at position 1.
		assertEquals("总论", text(row(main.findViewById(R.id.listView_question_bank_section), 1), R.id.textView_question_bank_title));
	}

	@Test
	public void chapterTabCountsExpandsAndOpensExamOrPay() {
		// Submits one answer for leaf 10111 straight to the server before login, so the chapter
		// tab later counts one done question: 1/4 on the chapter, 1/2 on the leaf.
		RequestUrl.sendData("exam/submitExam.do", Map.<String, Object>of("customerId", "1", "subjectId", "101",
				"questionsType", "1", "leafId", "10111", "answers", "{\"1\":\"A\"}"));
		MainActivity main = loginToMain();
		Host.settle(800);
		ListView lv = main.findViewById(R.id.listView_question_bank_section);
		// Three rows while collapsed: the header and two chapters.
		assertEquals(3, lv.getCount());
		View top = row(lv, 1);
		assertEquals("会计法律制度 1/4", text(top, R.id.textView_question_bank_title) + " " + text(top, R.id.textView_question_bank_number));
		// Clicking the top chapter expands it and inserts its two leaves under it, so the count
		// goes from 3 to 5 and the first leaf lands at position 2.
		lv.performItemClick(top, 1, 0);
		assertEquals(5, lv.getCount());
		View leaf = row(lv, 2);
		assertEquals("会计法律制度的构成 1/2", text(leaf, R.id.textView_question_bank_title) + " " + text(leaf, R.id.textView_question_bank_number));
		// The leaf's button stores chapter 1011, leaf 10111 and question type 1 before
		// ExamActivity starts.
		leaf.findViewById(R.id.layout_chapter_doexam).performClick();
		opens(ExamActivity.class);
		assertEquals("1011/10111/1", SydalorApp.getChapterId() + "/" + SydalorApp.getLeafId() + "/" + SydalorApp.getQuestionsType());
		// The chapter's own button sets only the chapter id and leaves the leaf id null.
		top.findViewById(R.id.layout_chapter_doexam).performClick();
		opens(ExamActivity.class);
		assertEquals("1011", SydalorApp.getChapterId());
		assertNull(SydalorApp.getLeafId());
		// A second click on the chapter row collapses it back to three rows.
		lv.performItemClick(row(lv, 1), 1, 0);
		assertEquals(3, lv.getCount());

		// The third subject is unbought. Its header shows the buy text and price, and the chapter
		// button leads to PayActivity with private-edu id 901 instead of an exam.
		pick(main, 2);
		// lv is the same ListView as before the switch; its adapter now holds the new subject's
		// rows.
		View head = row(lv, 0);
		assertEquals(View.VISIBLE, head.findViewById(R.id.ads_container).getVisibility());
		assertEquals("购买后可做全部电算化试题 30.00", text(head, R.id.textview_ads_detail) + " " + text(head, R.id.text_ads_money));
		row(lv, 1).findViewById(R.id.layout_chapter_doexam).performClick();
		opens(PayActivity.class);
		assertEquals("901", SydalorApp.getPrivateeduId());
	}

	@Test
	public void paperTabsListPapersAndOpenTheirExams() {
		MainActivity main = loginToMain();
		// Tab 1 lists the past papers. performItemClick gets a null view, so only the position
		// reaches the listener.
		ListView lv = tab(main, 1, R.id.listView_question_bank_topic);
		assertEquals(3, lv.getCount());
		assertEquals("2022年财经法规真题", text(row(lv, 2), R.id.textView_question_bank_topic_pay_title));
		lv.performItemClick(null, 2, 0);
		opens(ExamActivity.class);
		assertEquals("2/2", SydalorApp.getPaperId() + "/" + SydalorApp.getQuestionsType());

		// Tab 3 lists mock papers, which start exams with question type 4. For the third subject
		// the same row opens the pay screen.
		lv = tab(main, 3, R.id.listView_question_bank_topic);
		assertEquals(2, lv.getCount());
		assertEquals("财经法规考前押题卷", text(row(lv, 1), R.id.textView_question_bank_topic_pay_title));
		lv.performItemClick(null, 1, 0);
		opens(ExamActivity.class);
		assertEquals("3/4", SydalorApp.getPaperId() + "/" + SydalorApp.getQuestionsType());
		// The test keeps reading lv after pick, so it relies on the subject switch refilling that
		// same list.
		pick(main, 2);
		assertEquals("电算化考前押题卷", text(row(lv, 1), R.id.textView_question_bank_topic_pay_title));
		lv.performItemClick(null, 1, 0);
		opens(PayActivity.class);
	}

	@Test
	public void smartPaperShowsSubjectTypesAndStoresTerms() {
		MainActivity main = loginToMain();
		// Tab 2 holds lines of checkboxes. Only visible boxes are collected, giving the subject's
		// question types in layout order.
		ViewGroup root = tab(main, 2, R.id.linearLayout_type_root);
		List<CheckBox> boxes = new ArrayList<>();
		String names = "";
		for (int i = 0; i < root.getChildCount(); i++) {
			ViewGroup line = (ViewGroup) root.getChildAt(i);
			for (int j = 0; j < line.getChildCount(); j++) {
				CheckBox box = (CheckBox) line.getChildAt(j);
				if (box.getVisibility() == View.VISIBLE) {
					boxes.add(box);
					names += box.getText() + " ";
				}
			}
		}
		assertEquals("单选题 多选题 判断题 材料题 问答题 ", names);
		// With no box touched, the quiz button yields the default terms string and question type
		// 3.
		main.findViewById(R.id.button_generate_quiz).performClick();
		opens(ExamActivity.class);
		assertEquals("1_2_3_4_5__0__0__30", SydalorApp.getScrollTerms());
		assertEquals(3, SydalorApp.getQuestionsType());
		// The terms string has sections split by a double underscore. Unticking every type box
		// turns the first section from 1_2_3_4_5 into 0, and the difficulty, error and standard
		// choices change the rest.
		for (CheckBox box : boxes) {
			box.performClick();
		}
		main.findViewById(R.id.difficulty_checkBox_3).performClick();
		main.findViewById(R.id.error_checkBox_2).performClick();
		main.findViewById(R.id.button_generate_standard).performClick();
		opens(ExamActivity.class);
		assertEquals("0__1_2__1__50", SydalorApp.getScrollTerms());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void menuSubjectMarksTheCurrentSubject() {
		MainActivity main = loginToMain();
		List<FirstScreenJsonData> list = (List<FirstScreenJsonData>) main.getIntent().getSerializableExtra("SubjectList");
		// MenuSubject is built with index 1, so only the second row should show its mark; each
		// name is followed by * when the mark is visible.
		new MenuSubject(main, list, 1).showPopupWindow(main.findViewById(R.id.textView_homepage_title));
		PopupWindow p = popup();
		ListView lv = p.getContentView().findViewById(R.id.listView_subject);
		String rows = "";
		for (int i = 0; i < lv.getCount(); i++) {
			View r = row(lv, i);
			rows += text(r, R.id.list_subject_name) + (r.findViewById(R.id.list_subject_mark).getVisibility() == View.VISIBLE ? "*|" : "|");
		}
		assertEquals("1. 财经法规与会计职业道德|2. 会计基础*|3. 初级会计电算化|", rows);
		// Choosing any row dismisses the popup.
		lv.performItemClick(null, 0, 0);
		assertFalse(p.isShowing());
	}

	@Test
	public void topLeftMenuAndUserButtonOpenTheirScreens() {
		MainActivity main = loginToMain();
		// items and screens are parallel: menu entry i must open screens[i].
		int[] items = { R.id.tx_1, R.id.tx_2, R.id.tx_3, R.id.tx_4 };
		Class<?>[] screens = { ExamHistoryActivity.class, ExamErrorActivity.class, FavorityActivity.class, StatisticsActivity.class };
		for (int i = 0; i < 4; i++) {
			// The navigation button is pressed on every pass because choosing an entry closes the
			// popup, as the assertFalse checks.
			main.findViewById(R.id.imageButton_QuestionBank_navigation).performClick();
			PopupWindow p = popup();
			p.getContentView().findViewById(items[i]).performClick();
			opens(screens[i]);
			assertFalse(p.isShowing());
		}
		main.findViewById(R.id.imageButton_QuestionBank_user).performClick();
		opens(SettingActivity.class);
	}

	@Test
	public void tabsStillLoadingWhenMainScreenCloses() {
		// With a saved login, Splash starts MainActivity. Its intent is captured so MainActivity
		// can be built by hand after the executor swap.
		UserInfo.saveLoginInfo(RuntimeEnvironment.getApplication(), USR, PWD);
		Host.launch(SplashActivity.class, new Intent());
		Intent intent = Host.nextStarted();
		// AsyncTask work goes to a paused executor, so the loads started by the tab switches stay
		// queued.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
		// Idling the main looper after each switch lets tabs 1 to 3 create their fragments and
		// queue their loads.
		for (int i = 1; i < 4; i++) {
			((FragmentTabHost) main.get().findViewById(android.R.id.tabhost)).setCurrentTab(i);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The activity is destroyed and the server stopped before the queue runs. At least four
		// tasks must then finish against a dead screen without throwing.
		main.pause().stop().destroy();
		server.stop();
		assertTrue(background.runAll() >= 4);
		Host.settle(100);
	}

	/**
	 * Opens the subject popup from the title and clicks row i, using a row built from the adapter
	 * rather than a child of the list.
	 */
	private static void pick(MainActivity main, int i) {
		main.findViewById(R.id.textView_homepage_title).performClick();
		ListView lv = popup().getContentView().findViewById(R.id.listView_subject);
		lv.performItemClick(row(lv, i), i, i);
		Host.settle(800);
	}

	private static <T extends View> T tab(MainActivity main, int i, int id) {
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(i);
		Host.settle(800);
		return main.findViewById(id);
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * Builds a fresh row for position i with no convertView, so any position can be read; the view
	 * is not attached to the list.
	 */
	private static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i, null, lv);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * A missing intent compares null with the expected name, so the assertion fails with a message
	 * rather than a NullPointerException.
	 */
	private static void opens(Class<?> cls) {
		Intent intent = Host.nextStarted();
		assertEquals(cls.getName(), intent == null ? null : intent.getComponent().getClassName());
	}
}
