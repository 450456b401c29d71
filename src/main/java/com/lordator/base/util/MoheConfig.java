/*
 * Shared constants: a version number, a preference file name, a preference key, and two action
 * strings built by appending a suffix directly to this class's full name.
 */
package com.lordator.base.util;

public final class MoheConfig {
    public static final double VERSION = 2.141;
    public static final String SETTING_FILE = "kjframe_preference";
    public static final String ONLY_WIFI = "only_wifi";
    public static final String RECEIVER_ERROR = MoheConfig.class.getName()
            + "org.kymjs.android.frame.error";
    public static final String RECEIVER_NOT_NET_WARN = MoheConfig.class
            .getName() + "org.kymjs.android.frame.notnet";
}
