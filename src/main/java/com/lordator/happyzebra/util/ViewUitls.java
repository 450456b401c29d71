/*
 * Attaches a view as its own window pinned to the top of the screen, full width and wrap-content
 * height, without taking input focus.
 */
package com.lordator.happyzebra.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class ViewUitls {
    // 显示悬浮按钮于屏幕顶端
    public static void addTitle(View v, Context mContext) {
        WindowManager mWM = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.TOP;
        params.format = PixelFormat.TRANSLUCENT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        //FLAG_NOT_FOCUSABLE代表不获取焦点
        params.flags = params.flags & (~WindowManager.LayoutParams.FLAG_FULLSCREEN)| WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // Nothing here removes the view; the caller must later call removeView on the same window
        // manager.
        mWM.addView(v, params);

    }
}
