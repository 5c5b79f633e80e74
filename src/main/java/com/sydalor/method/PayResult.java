/*
 * Sets resultStatus only when the input is non-null and contains "resultStatus={". The value is
 * the text up to the next closing brace, so "resultStatus={9000};memo={}" gives "9000".
 */
package com.sydalor.method;

/**
 * 支付结果，从 "resultStatus={9000};memo={...};result={...}" 中取出 resultStatus
 */
public class PayResult {
	public String resultStatus;

	public PayResult(String rawResult) {
		String prefix = "resultStatus={";
		int start = rawResult == null ? -1 : rawResult.indexOf(prefix);
		if (start >= 0) {
			start += prefix.length();
			resultStatus = rawResult.substring(start, rawResult.indexOf("}", start));
		}
	}
}
