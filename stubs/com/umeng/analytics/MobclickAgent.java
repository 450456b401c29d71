// Stand-in for the Umeng analytics SDK: collects and sends nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public enum EScenarioType {
		E_UM_NORMAL,
		E_UM_GAME
	}

	private MobclickAgent() {
	}

	public static void setScenarioType(Context context, EScenarioType type) {
	}
}
