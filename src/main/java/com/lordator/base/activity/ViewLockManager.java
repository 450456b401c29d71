/*
 * Locks an activity by making one existing view clickable, so that view consumes the touches that
 * reach it; unlocking clears the flag again.
 */
package com.lordator.base.activity;

import android.view.View;

/**
 * 实现了一个通过遮盖其他控件实现“锁屏”功能的LockManager
 * @see com.lordator.base.activity.LockManager
 */
public class ViewLockManager extends LockManager
{
    private View mLockView;

    /**
     * 创建一个通过指定View实现“锁屏”的ViewLockManager
     * @param activity  要“锁屏”的Activity对象
     * @param lockViewId  用于遮盖其他控件的View的ID
     */
    public ViewLockManager(BaseActivity activity, int lockViewId)
    {
        super(activity);
        // Looked up once here, so the activity's content view must already contain this id.
        mLockView = activity.findViewById(lockViewId);
    }

    @Override
    public void lockScreenImpl()
    {
        mLockView.setClickable(true);
    }

    @Override
    public void unlockScreenImpl()
    {
        mLockView.setClickable(false);
    }
}
