package com.artifex.mupdfdemo;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f020118;
    }
    public static final class id {
        public static final int imageView=0x7f0b0076;
    }
    public static final class layout {
        public static final int activity_test=0x7f040041;
    }
    public static final class string {
        public static final int app_name=0x7f090000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a0000;
    }
}
