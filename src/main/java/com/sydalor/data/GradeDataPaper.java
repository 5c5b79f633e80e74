/*
 * Summary of one finished paper for the grade report. It holds the right and total counts, the
 * full, pass and achieved scores, and the finish and elapsed times, each stored as a String.
 */
package com.sydalor.data;

/**
 * 成绩报告中的试卷情况；endDate 为毫秒，realTime 为秒
 */
public class GradeDataPaper {
	private String rightNum;
	private String totalNum;
	private String paperScore;
	private String passScore;
	private String score;
	private String endDate;
	private String realTime;

	public String getRightNum() {
		return rightNum;
	}

	public String getTotalNum() {
		return totalNum;
	}

	public String getPaperScore() {
		return paperScore;
	}

	public String getPassScore() {
		return passScore;
	}

	public String getScore() {
		return score;
	}

	public String getEndDate() {
		return endDate;
	}

	public String getRealTime() {
		return realTime;
	}
}
