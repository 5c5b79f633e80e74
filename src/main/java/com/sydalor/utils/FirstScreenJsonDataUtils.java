/*
 * Parses a JSON array into a list of FirstScreenJsonData with Gson, and returns null on any
 * exception.
 */
package com.sydalor.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sydalor.data.FirstScreenJsonData;

import java.util.List;

public class FirstScreenJsonDataUtils {

	/**
	 * 解析科目列表
	 */
	public static List<FirstScreenJsonData> parseJson(String json) {
		try {
			// The TypeToken keeps the element type for Gson.
			return new Gson().fromJson(json, new TypeToken<List<FirstScreenJsonData>>() {
			}.getType());
		} catch (Exception e) {
			return null;
		}
	}
}
