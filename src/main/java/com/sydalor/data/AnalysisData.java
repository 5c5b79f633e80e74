/*
 * Holds one list of AnalysisDataInfo entries, read through its getter.
 */
package com.sydalor.data;

import java.util.List;

/**
 * 解析数据：整个返回体，data 为题目及回答情况
 */
public class AnalysisData {
	private List<AnalysisDataInfo> data;

	public List<AnalysisDataInfo> getData() {
		return data;
	}
}
