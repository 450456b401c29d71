// Stand-in for the Umeng share/sign-in SDK: takes the platform keys it is given and uses none of them.
package com.umeng.socialize;

public class PlatformConfig {

	private PlatformConfig() {
	}

	public static void setWeixin(String appId, String appSecret) {
	}

	public static void setQQZone(String appId, String appKey) {
	}
}
