/*
 * Wraps Gson's fromJson so that any exception becomes a null result.
 */
package com.sydalor.utils;

import com.google.gson.Gson;

public class JsonUtils {

	/**
	 * json 转为对象；json 为空或格式不对时返回 null
	 */
	public static <T> T getObject(String json, Class<T> cls) {
		try {
			return new Gson().fromJson(json, cls);
		} catch (Exception e) {
			return null;
		}
	}
}
