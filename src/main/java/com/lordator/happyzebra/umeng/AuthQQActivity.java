/*
 * Performs the same one-shot login flow as AuthActivity, but on the QQ platform, and closes itself
 * when the Umeng SDK calls back. onCreate starts OAuth on the first entry of the platform list,
 * and authListener stores the outcome before finishing. Both activities write the same keys in the
 * same "ADHZ_FiILE" preferences file, so whichever ran last decides the stored flag and ids. The
 * error toast text is the only difference in behavior.
 */
package com.lordator.happyzebra.umeng;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.lordator.happyzebra.MoheActivity;
import com.lordator.happyzebra.R;
import com.lordator.happyzebra.widget.LoadingHttpDialog;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.SocializeUtils;

import java.util.ArrayList;
import java.util.Map;

public class AuthQQActivity extends MoheActivity {

    /**
     * Progress indicator opened by onStart; each terminal callback closes it.
     */
    private ProgressDialog dialog;
    public LoadingHttpDialog mDialog;
    /**
     * Built by initPlatforms; only its first element is ever used.
     */
    public ArrayList<SnsPlatform> platforms = new ArrayList<SnsPlatform>();
    /**
     * The single platform to authorize. Removing it, or leaving only GENERIC, makes
     * platforms.get(0) throw.
     */
    private SHARE_MEDIA[] list = new SHARE_MEDIA[]{SHARE_MEDIA.QQ};
    public String unionid = "";
    public String openid = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.umeng_auth);
        getSupportActionBar().hide();
        dialog = new ProgressDialog(this);
        initPlatforms();
        // Depends on initPlatforms having just filled platforms.
        UMShareAPI.get(getBaseContext()).doOauthVerify(this, platforms.get(0).mPlatform, authListener);
    }

    private void initPlatforms() {
        platforms.clear();
        for (SHARE_MEDIA e : list) {
            // GENERIC is skipped by string comparison; QQ passes, so one platform is added.
            if (!e.toString().equals(SHARE_MEDIA.GENERIC.toString())) {
                platforms.add(e.toSnsPlatform());
            }
        }
    }

    /**
     * get platform authorization info
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            SocializeUtils.safeShowDialog(dialog);
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> platInfo) {
            SocializeUtils.safeCloseDialog(dialog);
            System.err.println("------QQ成功了unionid:" + platInfo.get("unionid"));
            System.err.println("------QQ成功了openid:" + platInfo.get("openid"));
            // These stay null when the SDK map lacks the key, and are stored that way.
            unionid =platInfo.get("unionid");
            openid = platInfo.get("openid");

            //将授权结果存入SharedPreferences
            SharedPreferences spss = getApplicationContext().getSharedPreferences("ADHZ_FiILE", Context.MODE_PRIVATE);
            SharedPreferences.Editor editorss = spss.edit();
            editorss.putString("auth_flg", "Y");
            editorss.putString("auth_openid", openid);
            editorss.putString("auth_unionid", unionid);
            // Synchronous commit, so the stored result is in place before finish runs.
            editorss.commit();

            finish();

        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            SocializeUtils.safeCloseDialog(dialog);

            Toast.makeText(AuthQQActivity.this, "未检测到QQ客户端", Toast.LENGTH_LONG).show();
            SharedPreferences spss = getApplicationContext().getSharedPreferences("ADHZ_FiILE", Context.MODE_PRIVATE);
            SharedPreferences.Editor editorss = spss.edit();
            // Earlier auth_openid and auth_unionid values are not cleared here.
            editorss.putString("auth_flg", "N");
            editorss.commit();
            finish();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            SocializeUtils.safeCloseDialog(dialog);
            SharedPreferences spss = getApplicationContext().getSharedPreferences("ADHZ_FiILE", Context.MODE_PRIVATE);
            SharedPreferences.Editor editorss = spss.edit();
            editorss.putString("auth_flg", "N");
            // A cancelled login is recorded the same as an error, but without the toast.
            editorss.commit();
            finish();
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the returned activity result to the SDK so it can finish the login and reach
        // authListener.
        UMShareAPI.get(AuthQQActivity.this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the SDK's hold on this activity as it is destroyed.
        UMShareAPI.get(AuthQQActivity.this).release();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Adds the SDK's state to the activity's saved bundle.
        UMShareAPI.get(AuthQQActivity.this).onSaveInstanceState(outState);
    }
}
