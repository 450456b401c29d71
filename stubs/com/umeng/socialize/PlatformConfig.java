// Stand-in for the Umeng share/sign-in SDK: keeps the platform keys it is given and uses none of them.
package com.umeng.socialize;

public class PlatformConfig {

	private static String sWeixinAppId;
	private static String sWeixinAppSecret;
	private static String sQQAppId;
	private static String sQQAppKey;

	private PlatformConfig() {
	}

	public static synchronized void setWeixin(String appId, String appSecret) {
		sWeixinAppId = appId;
		sWeixinAppSecret = appSecret;
	}

	public static synchronized void setQQZone(String appId, String appKey) {
		sQQAppId = appId;
		sQQAppKey = appKey;
	}
}
