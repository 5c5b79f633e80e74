/*
 * A chapter node with two uses. It is a parsed reply entry with nested subChapters, and a
 * flattened tree node built through the full constructor. The int _id/_pId link tree nodes, while
 * the string id/pId carry the server's chapter ids.
 */
package com.sydalor.data;

import java.util.List;

/**
 * 章节；_id/_pId 是章节树用的编号（FragmentChapter 生成，TreeListViewAdapter 读取）
 */
public class QuestionBankSectionDataList {
	private int _id;
	private int _pId;
	private String id;// 章节ID
	private String pId;// 上级章节ID
	private String chapterName;
	private String examTotal;// 题目总数
	private String doExamTotal;// 已做题数
	private String bool;// "Yes" 一级章节，"No" 子章节
	private String isLeaf;
	private List<QuestionBankSectionDataList> subChapters;

	public QuestionBankSectionDataList() {
	}

	public QuestionBankSectionDataList(int _id, int _pId, String id, String pId,
			String chapterName, int examTotal, int doExamTotal, String bool,
			String isLeaf) {
		this._id = _id;
		this._pId = _pId;
		this.id = id;
		this.pId = pId;
		this.chapterName = chapterName;
		// Counts arrive as ints but are stored as strings so both ways of building share the same
		// String getters, e.g. 12 becomes "12". subChapters stays null on this path.
		this.examTotal = String.valueOf(examTotal);
		this.doExamTotal = String.valueOf(doExamTotal);
		this.bool = bool;
		this.isLeaf = isLeaf;
	}

	public String getId() {
		return id;
	}

	public String getpId() {
		return pId;
	}

	public String getChapterName() {
		return chapterName;
	}

	public String getExamTotal() {
		return examTotal;
	}

	public String getDoExamTotal() {
		return doExamTotal;
	}

	public String getBool() {
		return bool;
	}

	public String getIsLeaf() {
		return isLeaf;
	}

	public List<QuestionBankSectionDataList> getSubChapters() {
		return subChapters;
	}
}
