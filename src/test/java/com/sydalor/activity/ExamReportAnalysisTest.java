/*
 * Exercises the exam, report and analysis screens for one logged-in account against the stub
 * server. Each exam is opened by setting SydalorApp's question type and either a paper id or
 * scroll terms. The test answers by clicking option views inside the pager's fragments, submits
 * through the answer-sheet popup, and reads the ReportActivity or AnalysisActivity it reaches. The
 * helpers run the main looper until pagers and report rows fill in, because the screens load over
 * the network. The server's wrong book, favourites and corrections are then compared with what was
 * clicked.
 */
package com.sydalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalor.AppTest;
import com.sydalor.Host;
import com.sydalor.categoryId_1.R;
import com.sydalor.fragment.FragmentExamViewPager;
import com.sydalor.global.SydalorApp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Jobs 11-13: exam, report, analysis; MenuMore and NoContentDialog. */
public class ExamReportAnalysisTest extends AppTest {
	private MainActivity main;

	@Before
	public void login() {
		// Every test starts from the main screen, so each one runs the full splash and login.
		main = loginToMain();
	}

	@Test
	public void chapterExamStoresAnswersAndSubmitsToReport() {
		ReportActivity rep = chapterReport();
		// Only question 2 (BD) is right. Question 1 was answered A against B, and questions 3 and
		// 4 were left blank. That gives 1 of 4, split 1/2 and 0/2 across the two sections.
		assertEquals("答对", t(rep.findViewById(R.id.textview_score_head)));
		assertEquals("1", t(rep.findViewById(R.id.textview_score_value)));
		assertEquals("道/4道", t(rep.findViewById(R.id.textview_score_total)));
		assertTrue(Host.texts(rep).contains("会计法律制度\n1/2\n会计核算\n0/2\n"));
		// Only the wrongly answered question 1 goes into the wrong book; blank questions do not.
		assertEquals(List.of("1"), server.wrongBook("1"));
	}

	@Test
	public void reportOpensAllWrongAndKnowledgeAnalyses() {
		ReportActivity rep = chapterReport();
		rep.findViewById(R.id.button_grade_all_analysis).performClick();
		AnalysisActivity an = analysis();
		// Each entry reads correct answer / user answer, in question order, with 空 for a blank.
		assertEquals("B/A,BD/BD,A/空,C/空,", answers(an));
		// answers() left the pager on its last page, so the favourite and correction actions apply
		// to question 4.
		an.findViewById(R.id.layout_analysis_fav).performClick();
		await(() -> server.favourites("1").contains("4"));
		assertEquals("已收藏", t(an.findViewById(R.id.textview_analysis_flag)));
		an.findViewById(R.id.layout_analysis_fav).performClick();
		await(() -> server.favourites("1").isEmpty());
		assertEquals("未收藏", t(an.findViewById(R.id.textview_analysis_flag)));
		an.findViewById(R.id.layout_analysis_correction).performClick();
		correct("4");

		rep.findViewById(R.id.button_grade_analysis).performClick();
		an = analysis();
		// The wrong-only analysis holds just question 1. Deleting it there closes the screen and
		// empties the server's list.
		assertEquals("B/A,", answers(an));
		an.findViewById(R.id.layout_analysis_delete).performClick();
		await(an::isFinishing);
		assertTrue(an.isFinishing());
		assertEquals(List.of(), server.wrongBook("1"));

		((ViewGroup) rep.findViewById(R.id.layout_grade_item)).getChildAt(1).performClick();
		// The second report row opens only its own section, here questions 3 and 4.
		assertEquals("A/空,C/空,", answers(analysis()));
	}

	@Test
	public void paperReportsShowScoreOfPaper() {
		ExamActivity exam = exam(2, "2");
		ViewPager vp = pager(exam);
		option(vp, 0, 2).performClick();
		// The single-choice click has already moved the pager to page 1, and this jump to page 2
		// leaves page 1 unanswered.
		vp.setCurrentItem(2);
		Host.settle(100);
		option(vp, 2, 1).performClick();
		ReportActivity rep = submit(exam);
		// For paper 2 the two answers are scored in points, 33 of 100, shown with the paper's pass
		// mark.
		assertEquals("总分100分, 60分及格", t(rep.findViewById(R.id.textview_score_head)));
		assertEquals("33", t(rep.findViewById(R.id.textview_score_value)));
		assertEquals("分", t(rep.findViewById(R.id.textview_score_total)));

		// Type 4 with paper 3 is scored out of 150 with a pass mark of 90; one answer earns 19.
		exam = exam(4, "3");
		option(pager(exam), 0, 1).performClick();
		rep = submit(exam);
		assertEquals("总分150分, 90分及格", t(rep.findViewById(R.id.textview_score_head)));
		assertEquals("19", t(rep.findViewById(R.id.textview_score_value)));
	}

	@Test
	public void smartPaperFollowsTermsAndEmptyPaperClosesExam() {
		ExamActivity exam = exam(3, "0___1__30");
		Dialog dlg = ShadowDialog.getLatestDialog();
		// With no questions for the terms, the exam shows the update-dialog layout as a notice,
		// and its OK button closes the exam.
		assertEquals("暂无试题", t(dlg.findViewById(R.id.textview_updata_dialog_reminder_content)));
		dlg.findViewById(R.id.button_updata_Otherdialog_OK).performClick();
		assertTrue(exam.isFinishing());

		exam = exam(3, "0__0__0__3");
		assertEquals("[1, 2, 3]", ids(exam));
		option(pager(exam), 0, 0).performClick();
		submit(exam);
		// The same terms that found nothing before now return question 1, after it was answered
		// wrongly and submitted. So the smart paper's selection depends on the account's stored
		// answers.
		assertEquals("[1]", ids(exam(3, "0___1__30")));
		assertEquals("[2, 3, 4]", ids(exam(3, "0___2__3")));
		assertEquals("[2]", ids(exam(3, "2__0__0__30")));
	}

	@Test
	public void analysisAndExamKeepWorkingWhenRecreated() {
		chapterReport().findViewById(R.id.button_grade_all_analysis).performClick();
		// Built by hand instead of through analysis() so that the controller is kept for
		// recreate().
		ActivityController<AnalysisActivity> an = Robolectric.buildActivity(AnalysisActivity.class, Host.nextStarted()).setup();
		await(() -> pager(an.get()).getAdapter() != null);
		pager(an.get()).setCurrentItem(2);
		an.recreate();
		await(() -> pager(an.get()).getAdapter() != null);
		assertEquals(2, pager(an.get()).getCurrentItem());
		assertEquals("B/A,BD/BD,A/空,C/空,", answers(an.get()));

		// Sets the same statics that exam() sets, but builds the controller directly so it can be
		// recreated.
		SydalorApp.setQuestionsType(2);
		SydalorApp.setPaperId("2");
		ActivityController<ExamActivity> exam = Robolectric.buildActivity(ExamActivity.class, new Intent(main, ExamActivity.class)).setup();
		await(() -> pager(exam.get()).getAdapter() != null);
		// Recreating must keep the same question ids and labels, just as the analysis screen kept
		// its page index and answers.
		String ids = ids(exam.get());
		exam.recreate();
		await(() -> pager(exam.get()).getAdapter() != null);
		assertEquals(ids, ids(exam.get()));
		assertEquals("[单选题]", label(pager(exam.get()), 0));
	}

	@Test
	public void analysisWithServerDownClosesItsLoadingDialog() {
		// The server is stopped before the screen starts, so the load fails, and the loading
		// dialog must still close within the wait.
		server.stop();
		main.startActivity(new Intent(main, AnalysisActivity.class));
		next(AnalysisActivity.class);
		Dialog loading = ShadowDialog.getLatestDialog();
		await(() -> !loading.isShowing());
		assertFalse(loading.isShowing());
	}

	/**
	 * Opens the exam of the second chapter row, answers question 1 with A and question 2 with D
	 * then B, files a correction on question 2 through the more menu, and submits. The row view
	 * comes straight from the adapter's getView, without laying out the list.
	 */
	private ReportActivity chapterReport() {
		ListView lv = main.findViewById(R.id.listView_question_bank_section);
		await(() -> lv.getAdapter() != null);
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.layout_chapter_doexam).performClick();
		ExamActivity exam = open();
		ViewPager vp = pager(exam);
		assertEquals("[单选题][多选题]", label(vp, 0) + label(vp, 1));
		option(vp, 0, 0).performClick();
		// A single-choice click stores its letter in the static answer map and moves the pager on
		// one page.
		assertEquals("A", ExamActivity.questionsAnswerMap.get("1"));
		assertEquals(1, vp.getCurrentItem());
		// Settling lets the pager build page 2 so that its label can be read.
		Host.settle(100);
		assertEquals("[判断题]", label(vp, 2));
		option(vp, 1, 3).performClick();
		option(vp, 1, 1).performClick();
		// Multi-choice answers are kept in letter order whatever the click order: D then B is
		// stored as BD, and the pager does not move.
		assertEquals("BD", ExamActivity.questionsAnswerMap.get("2"));
		assertEquals(1, vp.getCurrentItem());
		exam.findViewById(R.id.imageButton_exam_more).performClick();
		popup().findViewById(R.id.text_menu_correction).performClick();
		correct("2");
		return submit(exam);
	}

	private void correct(String questionId) {
		CorrectionActivity c = next(CorrectionActivity.class);
		// Submits an empty correction and expects the prompt, then submits text. It checks that
		// the server gained exactly one record with the customer, question and content.
		int n = server.corrections().size();
		c.findViewById(R.id.button_correction_submit).performClick();
		assertToast("请输入纠错内容");
		((EditText) c.findViewById(R.id.editText_correction_content)).setText("答案有误");
		c.findViewById(R.id.button_correction_submit).performClick();
		assertToast("提交成功");
		assertEquals(n + 1, server.corrections().size());
		assertEquals(Map.of("customerId", "1", "examQuestionId", questionId, "content", "答案有误"), server.corrections().get(n));
	}

	private ExamActivity exam(int type, String value) {
		// Type 3 takes scroll terms and the other types take a paper id. Both go into SydalorApp
		// statics, because the intent carries no extras.
		SydalorApp.setQuestionsType(type);
		if (type == 3) {
			SydalorApp.setScrollTerms(value);
		} else {
			SydalorApp.setPaperId(value);
		}
		main.startActivity(new Intent(main, ExamActivity.class));
		return open();
	}

	private static ExamActivity open() {
		ExamActivity exam = next(ExamActivity.class);
		// The exam either fills its pager or sets SydalorApp's finish flag when it has no
		// questions, and waiting on either avoids the full 10 s timeout.
		await(() -> pager(exam).getAdapter() != null || SydalorApp.isFinish());
		return exam;
	}

	private static ReportActivity submit(ExamActivity exam) {
		// Presses submit in the answer-sheet popup, then waits until the report has drawn at least
		// one section row.
		exam.findViewById(R.id.button_exam_answersheet).performClick();
		popup().findViewById(R.id.button_answersheet).performClick();
		ReportActivity rep = next(ReportActivity.class);
		await(() -> ((ViewGroup) rep.findViewById(R.id.layout_grade_item)).getChildCount() > 0);
		return rep;
	}

	private static AnalysisActivity analysis() {
		AnalysisActivity an = next(AnalysisActivity.class);
		await(() -> pager(an).getAdapter() != null);
		return an;
	}

	private static String answers(AnalysisActivity an) {
		ViewPager vp = pager(an);
		StringBuilder s = new StringBuilder();
		// Visits each page so its fragment has a view, then strips the 正确答案： and 您的答案： prefixes.
		// It leaves the pager on the last page.
		for (int i = 0; i < vp.getAdapter().getCount(); i++) {
			vp.setCurrentItem(i);
			Host.settle(50);
			View v = page(vp, i).getView();
			s.append(t(v.findViewById(R.id.textview_analysis_answer)).replace("正确答案：", "")).append('/')
					.append(t(v.findViewById(R.id.textview_analysis_customer_answer)).replace("您的答案：", "")).append(',');
		}
		return s.toString();
	}

	private static String ids(ExamActivity exam) {
		ViewPager vp = pager(exam);
		List<String> ids = new ArrayList<>();
		// Reads question ids through the adapter without visiting any pages.
		for (int i = 0; i < vp.getAdapter().getCount(); i++) {
			ids.add(((FragmentExamViewPager) page(vp, i)).getInfo().getId());
		}
		return ids.toString();
	}

	private static View option(ViewPager vp, int page, int option) {
		return ((FragmentExamViewPager) page(vp, page)).mLayoutGroup.getChildAt(option);
	}

	private static String label(ViewPager vp, int page) {
		return t(((FragmentExamViewPager) page(vp, page)).tv_type);
	}

	private static android.support.v4.app.Fragment page(ViewPager vp, int i) {
		return ((FragmentStatePagerAdapter) vp.getAdapter()).getItem(i);
	}

	private static ViewPager pager(android.app.Activity a) {
		// The two screens use different pager ids, chosen by the activity's class.
		return (ViewPager) a.findViewById(a instanceof ExamActivity ? R.id.vPager_exam_content : R.id.vPager_analysis_content);
	}

	private static View popup() {
		// The answer sheet and the more menu are popup windows, reached as the latest one the
		// application shadow recorded.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static String t(View v) {
		return ((TextView) v).getText().toString();
	}
}
