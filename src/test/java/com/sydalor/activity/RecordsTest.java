/*
 * Robolectric tests for the four record screens reached from the main navigation popup: exam
 * history, wrong questions, favourites and statistics. The main test first builds records. It
 * answers questions of the first chapter through the UI and submits them, then sends a paper
 * straight to the server and keeps its resultId. Each screen is then opened in turn and its
 * flattened text checked against those answers, so later checks depend on earlier steps. The
 * empty-state test runs with no records at all.
 */
package com.sydalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalor.AppTest;
import com.sydalor.Host;
import com.sydalor.categoryId_1.R;
import com.sydalor.global.SydalorApp;
import com.sydalor.method.RequestUrl;
import com.sydalor.utils.ParseJsonUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** Jobs 14 to 17: exam history, wrong questions, favourites, statistics. */
public class RecordsTest extends AppTest {

	@Test
	public void recordsFollowTheAnswersGiven() throws Exception {
		MainActivity main = loginToMain();
		Host.settle(500);
		// getWrappedAdapter skips the header, so position 0 is the first chapter, whose button
		// starts the exam.
		ListView chapters = main.findViewById(R.id.listView_question_bank_section);
		((HeaderViewListAdapter) chapters.getAdapter()).getWrappedAdapter().getView(0, null, chapters)
				.findViewById(R.id.layout_chapter_doexam).performClick();
		ExamActivity exam = next(ExamActivity.class);
		Host.settle(500);
		// Question 1 gets option 0, and question 2 gets options 1 and 3. History later reads these
		// as 1 of 4 right.
		option(exam, "1", 0);
		option(exam, "2", 1);
		option(exam, "2", 3);
		// The submit button inside the answer-sheet popup ends the exam and opens the report.
		exam.findViewById(R.id.button_exam_answersheet).performClick();
		popup().findViewById(R.id.button_answersheet).performClick();
		next(ReportActivity.class);
		// Paper 1 goes straight to the server with two blank answers and three filled ones. Its
		// resultId must match what the history row stores when clicked.
		String id = new JSONObject(ParseJsonUtils.parseJson(RequestUrl.sendData("exam/submitExam.do", Map.<String, Object>of(
				"customerId", "1", "subjectId", "101", "questionsType", "2", "paperId", "1",
				"answers", "{\"1\":\"\",\"2\":\"\",\"3\":\"A\",\"5\":\"B\",\"6\":\"B\"}"))).getData()).getString("resultId");

		Activity a = open(main, R.id.tx_1, ExamHistoryActivity.class);
		String t = Host.texts(a);
		// History shows the paper with its score and the chapter with 1/4 right; timestamps vary,
		// so a character class matches them.
		assertTrue(t, t.matches("(?s).*2023年财经法规真题\n[-0-9 :]+\n20分\n会计法律制度\n[-0-9 :]+\n答对 1/4\n.*"));
		click(a, R.id.listView_history, 0);
		// Clicking row 0, the paper result, stores its result id and the topic grade type before
		// the report opens.
		assertEquals(List.of(id, "TYPE_TOPIC"), List.of(SydalorApp.getPaperResultId(), SydalorApp.getShowGradeType()));
		next(ReportActivity.class);

		a = open(main, R.id.tx_2, ExamErrorActivity.class);
		t = Host.texts(a);
		assertTrue(t, t.contains("我的错题\n会计法律制度\n1 道\n支付结算\n2 道\n"));
		// Row 1 of the wrong-question list opens an analysis showing answers A and AC and none
		// starting with B.
		click(a, R.id.listView_flag, 1);
		a = next(AnalysisActivity.class);
		t = Host.texts(a);
		assertTrue(t, t.contains("正确答案：A\n") && t.contains("正确答案：AC\n") && !t.contains("正确答案：B"));
		// Marking a favourite there stores question 5 on the server for customer 1.
		a.findViewById(R.id.layout_analysis_fav).performClick();
		Host.settle(300);
		assertEquals(List.of("5"), server.favourites("1"));

		a = open(main, R.id.tx_3, FavorityActivity.class);
		t = Host.texts(a);
		assertTrue(t, t.contains("我的收藏\n支付结算\n1 道\n"));
		click(a, R.id.listView_flag, 0);
		t = Host.texts(next(AnalysisActivity.class));
		assertTrue(t, t.contains("正确答案：A\n") && !t.contains("正确答案：AC"));

		// Statistics add up both submissions: 2 papers, 5 questions, 2 right, and 2/5 gives 40%.
		t = Host.texts(open(main, R.id.tx_4, StatisticsActivity.class));
		assertTrue(t, t.contains("试卷数\n2\n做题数\n5\n答对数\n2\n正确率\n40%\n"));
	}

	@Test
	public void nothingDoneShowsEmptyStates() {
		MainActivity main = loginToMain();
		// With nothing submitted, each screen shows its empty-state text.
		assertTrue(Host.texts(open(main, R.id.tx_1, ExamHistoryActivity.class)).contains("暂无考试记录"));
		assertTrue(Host.texts(open(main, R.id.tx_2, ExamErrorActivity.class)).contains("暂无错题"));
		assertTrue(Host.texts(open(main, R.id.tx_3, FavorityActivity.class)).contains("暂无收藏"));
		assertTrue(Host.texts(open(main, R.id.tx_4, StatisticsActivity.class)).contains("暂无做题记录"));
	}

	/**
	 * Presses the navigation button, clicks the given menu entry and waits before returning the
	 * started activity.
	 */
	private static <T extends Activity> T open(MainActivity main, int item, Class<T> cls) {
		main.findViewById(R.id.imageButton_QuestionBank_navigation).performClick();
		popup().findViewById(item).performClick();
		T a = next(cls);
		Host.settle(500);
		return a;
	}

	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/**
	 * Clicks a row by position with a null view; position and id are both row.
	 */
	private static void click(Activity a, int list, int row) {
		((ListView) a.findViewById(list)).performItemClick(null, row, row);
	}

	/**
	 * Searches only the pages the pager currently holds as children, so the target page must
	 * already exist. On the page whose counter text equals page, it clicks the option-th child of
	 * the radio group.
	 */
	private static void option(Activity exam, String page, int option) {
		ViewGroup pager = exam.findViewById(R.id.vPager_exam_content);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View p = pager.getChildAt(i);
			if (((TextView) p.findViewById(R.id.textView_QuestionsMain_vPager_CompletedNumber)).getText().toString().equals(page)) {
				((ViewGroup) p.findViewById(R.id.item_RadioGroup)).getChildAt(option).performClick();
			}
		}
	}
}
