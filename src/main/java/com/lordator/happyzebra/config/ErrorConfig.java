/*
 * Holds result codes and a lookup map from each code to its message text, filled at class load.
 */
package com.lordator.happyzebra.config;

import java.util.HashMap;
import java.util.Map;

public class ErrorConfig {

	//请求成功
	public static int S_OK = 0;
	//系统错误
	public static final int E_FAILED = 10000;
	
	/**
	 * Mutable and unsynchronized; its keys take the value S_OK had at class load.
	 */
	public static Map<Integer, String> errorMsg = new HashMap<Integer, String>();
	
	static{
		errorMsg.put(S_OK, "成功");
		errorMsg.put(E_FAILED, "系统错误");
	}
	
}
