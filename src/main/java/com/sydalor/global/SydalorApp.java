/*
 * Application subclass that holds the app's shared session state in static fields, such as the
 * current customer, subject, paper, category, chapter, goods, leaf and exam question. Any screen
 * can read these through plain static accessors to pick up what an earlier screen set. onCreate
 * registers the instance, makes it the default uncaught exception handler, marks all four tabs for
 * refresh, starts crash reporting and derives categoryId from the package name. A four-bit mask in
 * updateTab records which of tabs 0 to 3 need to reload data. None of the fields are synchronized.
 */
package com.sydalor.global;

import android.app.Application;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

public class SydalorApp extends Application implements
		Thread.UncaughtExceptionHandler {

	public static SydalorApp mInstance;
	private static String customerId;
	private static String subjectId;
	private static String subjectName;
	private static String paperId;
	private static String categoryId;
	private static String chapterId;
	/**
	 * Bit i set means tab i needs to reload; the flag methods only ever write bits 0 to 3.
	 */
	private static int updateTab;
	private static int questionsType;

	public static String getCustomerId() {
		return customerId;
	}

	public static void setCustomerId(String customerId) {
		SydalorApp.customerId = customerId;
	}

	public static String getSubjectId() {
		return subjectId;
	}

	public static void setSubjectId(String subjectId) {
		SydalorApp.subjectId = subjectId;
	}

	public static String getPaperId() {
		return paperId;
	}

	public static void setPaperId(String paperId) {
		SydalorApp.paperId = paperId;
	}

	public static String getChapterId() {
		return chapterId;
	}

	public static void setChapterId(String chapterId) {
		SydalorApp.chapterId = chapterId;
	}

	public static int getQuestionsType() {
		return questionsType;
	}

	public static void setQuestionsType(int questionsType) {
		SydalorApp.questionsType = questionsType;
	}

	private static String privateeduId;
	private static String categoryName;

	/**
	 * No setter exists; the value is only assigned from the package name in onCreate.
	 */
	public static String getCategoryId() {
		return categoryId;
	}

	public static String getSubjectName() {
		return subjectName;
	}

	public static void setSubjectName(String subjectName) {
		SydalorApp.subjectName = subjectName;
	}

	public static String getCategoryName() {
		return categoryName;
	}

	public static void setCategoryName(String categoryName) {
		SydalorApp.categoryName = categoryName;
	}

	public static String getPrivateeduId() {
		return privateeduId;
	}

	public static void setPrivateeduId(String privateeduId) {
		SydalorApp.privateeduId = privateeduId;
	}

	// 商品类型
	private static String goodsType;

	public static String getGoodsType() {
		return goodsType;
	}

	public static void setGoodsType(String goodsType) {
		SydalorApp.goodsType = goodsType;
	}

	// 商品ID
	private static String goodsId;

	public static String getGoodsId() {
		return goodsId;
	}

	public static void setGoodsId(String goodsId) {
		SydalorApp.goodsId = goodsId;
	}

	// 叶子ID
	private static String leafId;

	public static String getLeafId() {
		return leafId;
	}

	public static void setLeafId(String leafId) {
		SydalorApp.leafId = leafId;
	}

	// 标识是否结束当前activity
	private static boolean finish;

	/**
	 * Read by NoContentDialog, which finishes its activity when this is true and then resets it to
	 * false.
	 */
	public static boolean isFinish() {
		return finish;
	}

	public static void setFinish(boolean finish) {
		SydalorApp.finish = finish;
	}

	// 试题Id
	private static String examQuestionId;

	public static String getExamQuestionId() {
		return examQuestionId;
	}

	public static void setExamQuestionId(String examQuestionId) {
		SydalorApp.examQuestionId = examQuestionId;
	}

	// 展开考试条款
	private static String scrollTerms;

	public static String getScrollTerms() {
		return scrollTerms;
	}

	public static void setScrollTerms(String scrollTerms) {
		SydalorApp.scrollTerms = scrollTerms;
	}

	// 成绩显示的类型
	private static String showGradeType;

	public static String getShowGradeType() {
		return showGradeType;
	}

	public static void setShowGradeType(String showGradeType) {
		SydalorApp.showGradeType = showGradeType;
	}

	// 记录试卷的ID
	private static String paperResultId;

	public static String getPaperResultId() {
		return paperResultId;
	}

	public static void setPaperResultId(String paperResultId) {
		SydalorApp.paperResultId = paperResultId;
	}

	// 判断是模拟或者真题
	private static String realOrPayExam;

	public static String getRealOrPayExam() {
		return realOrPayExam;
	}

	public static void setRealOrPayExam(String realOrPayExam) {
		SydalorApp.realOrPayExam = realOrPayExam;
	}

	public static SydalorApp getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		Thread.setDefaultUncaughtExceptionHandler(this);
		// 0x0f sets bits 0 to 3, so every tab starts out needing a refresh.
		updateTab = 0x0f;
		// The third argument false turns off the SDK's debug mode. The next step takes the text
		// after the first underscore of the package name, up to any second one, so a name ending
		// in _45 gives 45; a name with no underscore makes index 1 throw and startup fail.
		CrashReport.initCrashReport(getApplicationContext(), "900010977", false);
		// 包名中"_"后面的部分即分类ID
		categoryId = this.getPackageName().split("_")[1];
	}

	/**
	 * Builds the exception message followed by each stack frame, one per line, logs it at debug
	 * level, then holds the failing thread for five seconds; it neither rethrows nor passes the
	 * exception on.
	 */
	@Override
	public void uncaughtException(Thread t, Throwable e) {
		StackTraceElement[] messages;
		try {
			StringBuffer toSend = new StringBuffer();
			toSend.append(e.getMessage());
			messages = e.getStackTrace();
			for (int i = 0; i < messages.length; i++) {
				toSend.append(messages[i].toString());
				toSend.append("\n");
			}
			Log.d("except", toSend.toString());
			Thread.sleep(5000);
		} catch (InterruptedException ie) {
			Log.e("crash", "error : ", ie);
		}
	}

	/**
	 * 设置指定下标的tab需要更新数据的标识
	 * 
	 * @param Index
	 *            指定tab下标（0到3）
	 */
	public static void setTabFlag(int Index) {
		if (Index < 0 || Index > 3)
			return;
		// Example: mask 0b0100 with index 0 becomes 0b0101, which is 5.
		updateTab = updateTab | (1 << Index);
	}

	/**
	 * 清除指定下标的tab需要更新数据的标识
	 * 
	 * @param Index
	 *            指定tab下标（0到3）
	 */
	public static void clearTabFlag(int Index) {
		if (Index < 0 || Index > 3)
			return;
		// Example: mask 0x0f with index 2 becomes 0b1011, which is 11.
		updateTab = updateTab & ~(1 << Index);
	}

	/**
	 * 设置所有tab都需要更新数据的标识
	 */
	public static void setAllTabsFlag() {
		updateTab = 0x0f;
	}

	/**
	 * 清除所有tab的标识位
	 */
	public static void clearAllTabsFlag() {
		updateTab = 0;
	}

	/**
	 * 获取指定tab的标识，是否需要更新数据
	 * 
	 * @param Index
	 *            指定tab下标
	 * @return true需要更新，false不需要更新
	 */
	public static boolean isTabNeedUpdate(int Index) {
		// No range check: indexes 4 to 31 and negatives test bits that are never set and give
		// false, and since int shifts use only the low five bits, index 32 tests bit 0.
		return (updateTab & (1 << Index)) != 0;
	}

	/**
	 * 判断当前分类是否多带一个地区标签
	 * 
	 * @return
	 */
	public static boolean hasCity() {
		// categoryId is set in onCreate; while it is null this call throws NullPointerException.
		return categoryId.equals("45") || categoryId.equals("61")
				|| categoryId.equals("83");
	}
}
