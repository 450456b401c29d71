/*
 * startGet runs the task. doInBackground reads the bucket, endpoint and key pair from the
 * preferences, builds an OSS client, uploads the file and asks for the object's public address.
 * onPostExecute then hands the result to the listener.
 */
package com.lordator.happyzebra.ar.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.lordator.happyzebra.ar.bean.UploadBean;

import java.io.File;

/**
 * Uploads a screenshot to the app's OSS bucket (settings in the "ADHZ_FiILE" preferences, as
 * ResultActivity reads them) under ar/&lt;uid&gt;/&lt;file name&gt;. The listener gets, on the UI
 * thread, code 1 with the object's public address, or code 0 when the upload failed.
 */
public class PictureUploadAnyctask extends AsyncTask<Void, Void, UploadBean> {
    private final Context context;
    private final int uid;
    private final File file;
    /**
     * Set it before startGet; if it is still null when the upload ends, the result is dropped.
     */
    private OnUploadListener onUploadListener;

    public interface OnUploadListener {
        void onUploadCompleteListener(Context context, UploadBean uploadBean);
    }

    public PictureUploadAnyctask(Context context, int uid, File file) {
        this.context = context;
        this.uid = uid;
        this.file = file;
    }

    public void setOnProcessListener(OnUploadListener onUploadListener) {
        this.onUploadListener = onUploadListener;
    }

    /**
     * An AsyncTask executes only once, so a second startGet on the same task throws
     * IllegalStateException; make a new task for each upload.
     */
    public void startGet() {
        execute();
    }

    @Override
    protected UploadBean doInBackground(Void... voids) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("ADHZ_FiILE", Context.MODE_PRIVATE);
        // Missing keys read as empty strings, and nothing here checks them before the client is
        // built.
        String bucket = sp.getString("OSS_BUCKET", "");
        // For uid 7 and a file named ar_1.png the object key is ar/7/ar_1.png.
        String objectKey = "ar/" + uid + "/" + file.getName();
        try {
            OSS oss = new OSSClient(context.getApplicationContext(), sp.getString("END_POINT", ""),
                    new OSSPlainTextAKSKCredentialProvider(sp.getString("OSS_ACCESS_KEY", ""),
                            sp.getString("OSS_SECRET_KEY", "")));
            oss.putObject(new PutObjectRequest(bucket, objectKey, file.getPath()));
            return new UploadBean(1, oss.presignPublicObjectURL(bucket, objectKey));
        } catch (Exception e) {
            return new UploadBean(0, null);
        }
    }

    @Override
    protected void onPostExecute(UploadBean uploadBean) {
        if (onUploadListener != null) {
            onUploadListener.onUploadCompleteListener(context, uploadBean);
        }
    }
}
