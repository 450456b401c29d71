package cn.garretix.engine;

import android.content.Context;

class GarreTix3DNative
{
    /**
     * Set by GarreTix3D from the activity's application context, before nativeInit runs.
     */
    public static Context AppContext = null;
    public static native boolean nativeInit(Context context, String key);
}
