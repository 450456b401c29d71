/*
 * Handler that holds its activity only through a weak reference and passes each message to
 * handleMessageSafely while that activity is still reachable and not finishing, otherwise to
 * handleMessageUnsafely; subclasses override those two hooks instead of handleMessage.
 */
package com.lordator.base.toolbox;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 弱引用持有Activity的Handler，根据Activity是否仍然可用分发消息
 *
 */
public class SafeHandler extends Handler {

	private WeakReference<Activity> activityWeakRef;
	
	public SafeHandler(Activity activity) {
        activityWeakRef = new WeakReference<Activity>(activity);
    }

    public Activity getActivity() {
        return activityWeakRef != null ? activityWeakRef.get() : null;
    }

    public boolean isSafe() {
        return getActivity() != null && !getActivity().isFinishing();
    }
    
    /**
     * 此方法由handleMessageUnsafely和handleMessageSafely方法代替
     */
    @Override
    @Deprecated
    final public void handleMessage(Message msg) {
        // The super call is the empty Handler default, so the route is decided only by isSafe at
        // delivery time.
        super.handleMessage(msg);
        if (isSafe())
            handleMessageSafely(msg);
        else
            handleMessageUnsafely(msg);

    }

    public void handleMessageSafely(Message msg) {
    }

    public void handleMessageUnsafely(Message msg) {
    }

}
