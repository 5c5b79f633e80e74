package com.sydalor.method;

/**
 * 支付结果，解析 "resultStatus={9000};memo={...};result={...}"
 */
public class PayResult {
	public String resultStatus;
	public String memo;
	public String result;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		resultStatus = getValue(rawResult, "resultStatus={", "}");
		memo = getValue(rawResult, "memo={", "};result={");
		// result 可能含有 "}"，取到最后一个 "}"
		int start = rawResult.indexOf("result={");
		int end = rawResult.lastIndexOf("}");
		if (start >= 0 && end >= start + 8) {
			result = rawResult.substring(start + 8, end);
		}
	}

	private String getValue(String content, String prefix, String suffix) {
		int start = content.indexOf(prefix);
		if (start < 0) {
			return null;
		}
		start += prefix.length();
		int end = content.indexOf(suffix, start);
		if (end < 0) {
			return null;
		}
		return content.substring(start, end);
	}
}
