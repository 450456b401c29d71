/*
 * Rejects a click that comes within 500 ms of the last accepted one.
 */
package com.lordator.happyzebra.util;

public class FastClickUtils {
    private static long lastClickTime;
	
	/**
	 * 防止短时间内多次点击按钮
	 */
	public synchronized static boolean isFastClick() {
        long time = System.currentTimeMillis();
        // Example: accepted at 1000; at 1300 this returns true; at 1600 it returns false, since
        // rejections never move lastClickTime.
        if (time - lastClickTime < 500){       
                return true;         
        }     
        lastClickTime = time;   
        return false;
	}
}
