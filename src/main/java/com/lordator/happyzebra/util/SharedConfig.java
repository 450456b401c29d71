/*
 * Holds a context and hands out the private "config" preferences, fetched from that context again
 * on each GetConfig() call.
 */
package com.lordator.happyzebra.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 系统配置：应用的"config"配置文件
 */
public class SharedConfig {
	public static final String CONFIG_NAME = "config";
	private final Context context;

	public SharedConfig(Context context) {
		this.context = context;
	}

	public SharedPreferences GetConfig() {
		return context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
	}
}
