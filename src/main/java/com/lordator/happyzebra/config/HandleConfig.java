/*
 * Holds one constant marking a successful login result, with value 0.
 */
package com.lordator.happyzebra.config;

public class HandleConfig {

	//登录成功
	public static final int login_success = 0;
}
