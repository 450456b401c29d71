/*
 * Starts a native engine at most once per process. It can load the engine's shared libraries from
 * a directory, hands the application context to the native side, and then asks native code to
 * accept the key. The three public entry points differ only in where the libraries come from: the
 * app's native library directory, a given directory, or none. All of them go through
 * initializeInner.
 */
package cn.garretix.engine;

import android.app.Activity;
import android.content.pm.ApplicationInfo;

public class GarreTix3D
{
    /**
     * Set on the first call, so libraries load and the context is stored only once, even if the
     * key is then rejected.
     */
    static boolean initialized = false;
    static boolean valid = false;
    public static boolean initialize(Activity activity, final String key)
    {
        final ApplicationInfo info = activity.getApplicationContext().getApplicationInfo();
        return initializeInner(activity, key, true, info.nativeLibraryDir);
    }
    public static boolean initialize(Activity activity, final String key, String so_lib_dir)
    {
        return initializeInner(activity, key, true, so_lib_dir);
    }
    public static boolean initializeWithoutSoLibraryLoad(Activity activity, final String key)
    {
        return initializeInner(activity, key, false, null);
    }
    private static boolean initializeInner(Activity activity, final String key, boolean doSoLibraryLoad, String soLibraryDir)
    {
        if(!initialized)
        {
            if(doSoLibraryLoad){
                loadLibraries(soLibraryDir);
            }
            GarreTix3DNative.AppContext = activity.getApplicationContext();
            initialized = true;
        }
        if(!valid)
        {
            // Retried on each call until it returns true. After that, calls return true without
            // reaching native code, whatever key they pass.
            valid = GarreTix3DNative.nativeInit(activity.getApplicationContext(), key);
        }
        return valid;
    }
    public static void loadLibraries(String so_lib_dir)
    {
        GarreTix.loadLibraries(so_lib_dir);
        try
        {
            // These three loads run ahead of libGarreTix3D.so and any failure is swallowed, while a
            // failure of the final load propagates to the caller.
            System.load(so_lib_dir + "/libgnustl_shared.so");
        }
        catch(Throwable e) {}
        try
        {
            System.load(so_lib_dir + "/libicu_common.so");
        }
        catch(Throwable e) {}
        try
        {
            System.load(so_lib_dir + "/libjsc.so");
        }
        catch(Throwable e) {}
        System.load(so_lib_dir + "/libGarreTix3D.so");
    }
}
