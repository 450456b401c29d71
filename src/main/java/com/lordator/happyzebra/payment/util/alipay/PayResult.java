/*
 * Splits the raw string at semicolons and keeps, for each known key, the text between its opening
 * brace and the piece's last closing brace; unknown pieces are ignored and an empty input leaves
 * all three fields null.
 */
package com.lordator.happyzebra.payment.util.alipay;

import android.text.TextUtils;

/**
 * 支付宝 SDK 的结果串 resultStatus={..};memo={..};result={..} 拆成三项。
 */
public class PayResult {
	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String param : rawResult.split(";")) {
			// resultStatus must be tested before result, since it also starts with "result" and
			// would otherwise land in the result field.
			if (param.startsWith("resultStatus")) {
				resultStatus = getValue(param, "resultStatus");
			} else if (param.startsWith("result")) {
				result = getValue(param, "result");
			} else if (param.startsWith("memo")) {
				memo = getValue(param, "memo");
			}
		}
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		// e.g. "memo={ok}" with key "memo" gives "ok".
		return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
