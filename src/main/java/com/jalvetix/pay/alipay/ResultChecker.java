/*
 * Wraps one Alipay answer string and extracts the success flag from its result part.
 */
package com.jalvetix.pay.alipay;

/**
 * Reads an Alipay answer: resultStatus={..};memo={..};result={key="value"&...}.
 */
public class ResultChecker {
	private String mContent;

	public ResultChecker(String content) {
		mContent = content;
	}

	/**
	 * @return the value of success in the result part, without its quotes; "false" when absent
	 */
	public String getSuccess() {
		String key = "result={";
		int start = mContent == null ? -1 : mContent.indexOf(key);
		int end = mContent == null ? -1 : mContent.lastIndexOf('}');
		// For 'result={partner="1"&success="true"}', the text between "result={" and the last "}"
		// is split on "&", and the pair keyed success yields true; with no such pair the method
		// returns "false".
		if (start < 0 || end < start + key.length()) {
			return "false";
		}
		String result = mContent.substring(start + key.length(), end);
		for (String pair : result.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && "success".equals(pair.substring(0, eq).trim())) {
				return pair.substring(eq + 1).replace("\"", "").trim();
			}
		}
		return "false";
	}
}
