/*
 * Splits the server's reply envelope into a ReturnData and keeps data as raw text, for the caller
 * to parse a second time.
 */
package com.sydalor.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sydalor.data.ReturnData;

public class ParseJsonUtils {

	/**
	 * 解析后台返回的 {"c":..,"m":..,"data":..}，data 保留为 json 文本
	 */
	public static ReturnData parseJson(String json) {
		JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
		ReturnData returnData = new ReturnData();
		// c is required: a missing c, or text that is not a JSON object, throws.
		returnData.setC(obj.get("c").getAsInt());
		JsonElement m = obj.get("m");
		returnData.setM(m == null || m.isJsonNull() ? null : m.getAsString());
		JsonElement data = obj.get("data");
		if (data != null && !data.isJsonNull()) {
			// A string data yields its unquoted value. An object or array yields its JSON text, so
			// {"v":1} stays {"v":1}.
			returnData.setData(data.isJsonPrimitive() ? data.getAsString() : data.toString());
		}
		return returnData;
	}
}
