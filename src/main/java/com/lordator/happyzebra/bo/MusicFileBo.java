/*
 * Fetches a file through the shared SVolley file loader and, once it is on disk and non-empty,
 * counts its pages with a PdfLoader on a background thread. Results reach the caller through
 * PdfListener: onResponse gets the absolute path and page count, and onError gets ERROR_DOWNLOAD
 * or ERROR_READ. The download callback hands off to parsePdf, whose AsyncTask reports back from
 * onPostExecute on the main thread.
 */
package com.lordator.happyzebra.bo;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.VolleyError;
import com.lordator.base.volley.SVolley;
import com.lordator.base.volley.toolbox.FileLoader;
import com.lordator.happyzebra.activity.musicplay.toolbox.PdfLoader;

import java.io.File;

public class MusicFileBo {

    private static final String TAG = "MusicFileBo";

    /**
     * Reported when the request fails, or when the returned file is missing or zero bytes long.
     */
    public static final int ERROR_DOWNLOAD = 1;

    /**
     * Reported when pdfLoader.getPageCount throws.
     */
    public static final int ERROR_READ = 2;

    public void downloadAndParsePdf(Activity activity, final PdfLoader pdfLoader, String url, final PdfListener listener) {
        SVolley.getInstance().getFileLoader().getFile(url, new FileLoader.FileListener() {
            @Override
            public void onResponse(File response) {
                // A zero-length file counts as a failed download, so parsing is never tried on it.
                if (response.exists() && response.length() > 0) {
                    Log.d(TAG, "downloadAndParsePdf, file exists");
                    parsePdf(pdfLoader, response.getAbsolutePath(), listener);
                } else {
                    Log.d(TAG, "downloadAndParsePdf, file not exists");
                    listener.onError(ERROR_DOWNLOAD);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(ERROR_DOWNLOAD);
            }
        }, activity);
    }

    private void parsePdf(final PdfLoader pdfLoader, final String fileName, final PdfListener listener) {
        // Runs getPageCount off the main thread. THREAD_POOL_EXECUTOR lets several of these tasks
        // run in parallel instead of queuing one after another.
        new AsyncTask<Void, Void, Boolean>() {
            // Written in doInBackground and read in onPostExecute, and AsyncTask makes the
            // background write visible to the main thread.
            int count;

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    count = pdfLoader.getPageCount(fileName);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                if (success) {
                    listener.onResponse(fileName, count);
                } else {
                    listener.onError(ERROR_READ);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public interface PdfListener {
        void onResponse(String fileName, int pageCount);
        void onError(int errorCode);
    }

    /**
     * A callback shape for either a string result or an integer error code.
     */
    public interface XmlListener {
        void onResponse(String result);
        void onError(int errorCode);
    }
}
