// Stand-in for the Umeng share/sign-in SDK: its debug switch, which nothing reads.
package com.umeng.socialize;

public class Config {

	public static boolean DEBUG = false;

	private Config() {
	}
}
