// Stand-in for the Umeng share/sign-in SDK: its thread-pool switch, which nothing reads.
package com.umeng.socialize.common;

public class QueuedWork {

	public static boolean isUseThreadPool = true;

	private QueuedWork() {
	}
}
