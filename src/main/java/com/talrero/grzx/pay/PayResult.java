/*
 * Splits a raw key={value} result string into resultStatus and result, leaving a field null when
 * the input is null or its key or closing brace is missing.
 */
package com.talrero.grzx.pay;

/**
 * 支付宝支付结果，原串形如 resultStatus={9000};memo={...};result={...}
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		resultStatus = getValue(rawResult, "resultStatus");
		result = getValue(rawResult, "result");
	}

	// 取 key={...} 花括号里的内容；值到 "};" 或整串最后一个 "}" 为止
	private String getValue(String raw, String key) {
		// For example, with "resultStatus={A};result={B}" and key result, start becomes 25. No
		// "};" follows, so end is the last "}" at 26 and the value is "B".
		String prefix = key + "={";
		int start = raw.indexOf(prefix);
		if (start < 0) {
			return null;
		}
		start += prefix.length();
		int end = raw.indexOf("};", start);
		if (end < 0) {
			end = raw.lastIndexOf("}");
		}
		// Catches input whose last closing brace comes before the value, such as "x}result={",
		// where substring would otherwise throw.
		if (end < start) {
			return null;
		}
		return raw.substring(start, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
