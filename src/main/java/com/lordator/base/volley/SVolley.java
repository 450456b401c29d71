/*
 * Builds one process-wide Volley setup: a disk cache, a started request queue over a chosen HTTP
 * stack, a bitmap memory cache, and a FileLoader and an ImageLoader built on them.
 * getInstance(Context) must run first, as its error message asks, because the no-argument
 * getInstance throws until then. After that, every getter returns the same objects.
 * addToRequestQueue lets BaseRequest subclasses run onSend before queuing, and cancelRequest
 * cancels by tag.
 */
package com.lordator.base.volley;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.os.Environment;

import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.ImageLoader;
import com.lordator.base.volley.toolbox.FileLoader;

import java.io.File;

/**
 * 初始化SVolley
 */
public class SVolley {

    public static final String TAG = "MoHeVolley";
    /** 缓存目录 */
    private static final String DEFAULT_CACHE_DIR = "temp";
    /** 外部文件目录 */
    private static final String DEFAULT_EXTERNAL_DIR = "happyzebra";

    private DiskBasedCache mDiskCache;
    private LruBitmapCache mBitmapMemoryCache;
    private RequestQueue mRequestQueue;
    private FileLoader mFileLoader;
    private ImageLoader mImageLoader;

    /**
     * Holds the application context passed in by getInstance(Context), so no Activity is kept
     * alive through it.
     */
    private static Context sContext;
    private static SVolley sInstance;

    private SVolley(Context context) {
        // 保证Application中始终有效
        sContext = context;

        File directory = null;
        // The cache goes to the external storage root's happyzebra/temp when storage is mounted
        // and that folder exists or can be made; otherwise it goes to temp under the app's cache
        // dir.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // 有SD卡
            directory = new File(Environment.getExternalStorageDirectory() + File.separator + DEFAULT_EXTERNAL_DIR, DEFAULT_CACHE_DIR);
            if (!directory.exists()) {
                if (!directory.mkdirs()) {
                    directory = new File(context.getCacheDir(), DEFAULT_CACHE_DIR);
                }
            }
        } else {
            // 没有SD卡
            directory = new File(context.getCacheDir(), DEFAULT_CACHE_DIR);
        }

        // Fallback when the package lookup fails; otherwise the agent reads like packageName/42.
        // Only the pre-Gingerbread HttpClientStack uses it.
        String userAgent = "volley/0";
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            userAgent = packageName + "/" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        HttpStack stack;
        // API 9 and up use MultiPartStack; older devices use an Apache HTTP client stack.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            stack = new MultiPartStack();
        } else {
            stack = new HttpClientStack(AndroidHttpClient.newInstance(userAgent));
        }

        Network network = new BasicNetwork(stack);
        mDiskCache = new DiskBasedCache(directory);
        mBitmapMemoryCache = new LruBitmapCache(context);

        mRequestQueue = new RequestQueue(mDiskCache, network);
        // Started here, so requests added right after getInstance are dispatched without another
        // call.
        mRequestQueue.start();

        // FileLoader shares the queue's disk cache and also takes the app's internal cache dir.
        mFileLoader = new FileLoader(mDiskCache, context.getCacheDir());

        // The loader fills the same LruBitmapCache that getBitmapMemoryCache returns.
        mImageLoader = new ImageLoader(mRequestQueue, mBitmapMemoryCache);
    }

    public static synchronized SVolley getInstance(Context context) {
        if (sInstance == null) {
            // Keeps the application context whatever context the caller passes; later calls ignore
            // their argument.
            sInstance = new SVolley(context.getApplicationContext());
        }
        return sInstance;
    }

    public static SVolley getInstance() {
        // Not synchronized, and it never creates the instance; it only returns what
        // getInstance(Context) built.
        if (sInstance == null) throw new IllegalArgumentException("You must call SVolley.getInstance(Application) in Application's onCreate!");
        return sInstance;
    }

    /** 获取磁盘缓存 */
    public DiskBasedCache getDiskCache() {
        return mDiskCache;
    }

    /** 获取Bitmap缓存 */
    public LruBitmapCache getBitmapMemoryCache() {
        return mBitmapMemoryCache;
    }

    /**
     * 获取请求队列
     */
    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    /**
     * 获取FileLoader
     */
    public FileLoader getFileLoader() {
        return mFileLoader;
    }

    /**
     * 处理请求队列
     */
    public <T> void addToRequestQueue(Request<T> req) {
        // onSend comes first, so a dialog it posts is shown before a fast answer can dismiss it.
        if (req instanceof BaseRequest) {
            ((BaseRequest) req).onSend();
        }
        mRequestQueue.add(req);
    }

    /**
     * 根据tag去cancel请求
     */
    public void cancelRequest(Object tag) {
        // Cancels every queued or running request whose tag is this same object, compared by
        // identity; cancelled requests deliver to neither listener.
        mRequestQueue.cancelAll(tag);
    }

    /**
     * 获取ImageLoader
     */
    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    public Context getContext() {
        // Null until the singleton has been built.
        return sContext;
    }

}
