/*
 * Settings screen that wires each row of activity_settings to an action. Most rows open a dialog
 * fragment only when the application reports a logged-in user. The clear-cache row deletes local
 * music cache files and the Volley disk cache, and the logout row asks for confirmation before
 * wiping stored login data. onCreate must run initViews before setOnClickListener, because the
 * listeners are attached to the views that initViews looks up. A three-step guide overlay stays up
 * until it has been tapped through once; after that a flag in the "config" preferences keeps it
 * hidden.
 */
package com.lordator.happyzebra.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordator.base.util.ToastUtils;
import com.lordator.base.volley.SVolley;
import com.lordator.happyzebra.MoheActivity;
import com.lordator.happyzebra.R;
import com.lordator.happyzebra.SMApplication;
import com.lordator.happyzebra.activity.settings.EditUserPwdFragment;
import com.lordator.happyzebra.activity.settings.FeedBackDialgFragment;
import com.lordator.happyzebra.activity.settings.HardWareBindingFragment;
import com.lordator.happyzebra.activity.settings.ProCertificationFragment;
import com.lordator.happyzebra.activity.settings.UserShareFragment;
import com.lordator.happyzebra.activity.settings.settingsachievement.UserAchievementFragment;
import com.lordator.happyzebra.config.AppConfig;
import com.lordator.happyzebra.entity.UserInfoEntity;
import com.lordator.happyzebra.util.FastClickUtils;

import java.io.File;

/**
 * 个人信息设置界面
 */
public class SettingsActivity extends MoheActivity implements View.OnClickListener {

    private LinearLayout userInformation;// 修改用户信息
    private LinearLayout userEditPwd;// 修改密码
    private LinearLayout userAchievement;// 用户成就
    private LinearLayout userHardwareBinding;// 设备绑定
    private LinearLayout professionalCertification;// 专业认证
    private LinearLayout cleanCache;// 清除缓存
    private LinearLayout userShare;// 分享游戏
    private TextView resetLogin;// 退出登录
    private TextView feedback;// 反馈
    private TextView actionBarTitle;
    private TextView actionBarBack;
    private UserInfoEntity userInfo;

    /**
     * Static, so the step count survives this activity being finished and recreated within the
     * same process; nothing here resets it.
     */
    private static int guidePosition = 0;
    private TextView versionCode;// 版本号
    private TextView guideTextView;// 新手引导
    private SharedPreferences sharedPre;

    /**
     * Public field so the button listeners created in logOut can dismiss the same dialog they
     * belong to.
     */
    public AlertDialog mAlertDialog;

    /**
     * With CLEAR_TOP plus SINGLE_TOP, an instance already in the task is brought forward and
     * activities above it are closed. It then receives the intent through onNewIntent instead of
     * being recreated.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
      getSupportActionBar().hide();
        setContentView(R.layout.activity_settings);
        initViews();
        setOnClickListener();
    }

    public void initViews() {
        userInfo = ((SMApplication) getApplication()).getUserInfo();
        sharedPre = getSharedPreferences("config", Context.MODE_PRIVATE);
        // Defaults to false, so on a first visit the guide overlay stays visible until the third
        // tap writes true.
        boolean guide = sharedPre.getBoolean("settings_guide", false);
        guideTextView = (TextView) findViewById(R.id.guide);
        if (guide) {
            guideTextView.setVisibility(View.GONE);
        }
        userInformation = (LinearLayout) findViewById(R.id.user_information);
        userEditPwd = (LinearLayout) findViewById(R.id.user_edit_pwd);
        userAchievement = (LinearLayout) findViewById(R.id.user_achievement);
        userHardwareBinding = (LinearLayout) findViewById(R.id.hardware_binding);
        professionalCertification = (LinearLayout) findViewById(R.id.professional_certification);
        cleanCache = (LinearLayout) findViewById(R.id.clean_cache);
        userShare = (LinearLayout) findViewById(R.id.user_share);
        actionBarTitle = (TextView) findViewById(R.id.settings_title);
        actionBarTitle.setText(R.string.settings);
        actionBarBack = (TextView) findViewById(R.id.settings_back);
        resetLogin = (TextView) findViewById(R.id.reset_login);
        feedback = (TextView) findViewById(R.id.feedback);

        versionCode = (TextView) findViewById(R.id.version_code);
        // getPackageInfo throws NameNotFoundException for an unknown package; any exception falls
        // back to showing "v1.0" so the label is never blank.
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            String version = info.versionName;
            versionCode.setText("v" + version);
        } catch (Exception e) {
            e.printStackTrace();
            versionCode.setText("v1.0");
        }
    }

    private void setOnClickListener() {
        guideTextView.setOnClickListener(this);
        userInformation.setOnClickListener(this);
        userEditPwd.setOnClickListener(this);
        userAchievement.setOnClickListener(this);
        userHardwareBinding.setOnClickListener(this);
        professionalCertification.setOnClickListener(this);
        cleanCache.setOnClickListener(this);
        userShare.setOnClickListener(this);
        actionBarBack.setOnClickListener(this);
        resetLogin.setOnClickListener(this);
        feedback.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps that FastClickUtils reports as too quick are dropped before any branch runs, which
        // also keeps a dialog fragment from being shown twice by a double tap.
        if (FastClickUtils.isFastClick())
            return;
        switch (v.getId()) {
            case R.id.guide: {
                // The first tap (step 0) shows the second guide image and the second tap shows the
                // third. The third tap hides the overlay and saves settings_guide, so initViews
                // hides it on later visits.
                if (guidePosition == 0) {
                    guideTextView.setBackgroundResource(R.drawable.guide_settings2);
                } else if (guidePosition == 1) {
                    guideTextView.setBackgroundResource(R.drawable.guide_settings3);
                } else {
                    guideTextView.setVisibility(View.GONE);
                    SharedPreferences.Editor editor = sharedPre.edit();
                    editor.putBoolean("settings_guide", true);
                    editor.commit();
                }
                // Incremented on every tap, including the one that hides the guide.
                guidePosition++;
            }
            break;
            case R.id.settings_back:// 返回
                finish();
                break;
            case R.id.reset_login:// 退出登录
                logOut();
                break;
            case R.id.user_information:// 修改用户信息
                // When no user is logged in, this row and the other gated rows below do nothing
                // and show no message.
                if (((SMApplication) getApplication()).isUserLogined()) {
                    ModifyUserInfoFragment.getInstance().show(getSupportFragmentManager(), ModifyUserInfoFragment.class.getSimpleName());
                }
                break;
            case R.id.user_achievement:// 用户成就
                if (((SMApplication) getApplication()).isUserLogined()) {
                    UserAchievementFragment.getInstance().show(getSupportFragmentManager(), UserAchievementFragment.class.getSimpleName());
                }
                break;
            case R.id.hardware_binding:// 硬件绑定
                if (((SMApplication) getApplication()).isUserLogined()) {
                    HardWareBindingFragment.getInstance().show(getSupportFragmentManager(), HardWareBindingFragment.class.getSimpleName());
                }
                break;
            case R.id.professional_certification:// 专业认证
                if (((SMApplication) getApplication()).isUserLogined()) {
                    ProCertificationFragment.getInstance().show(getSupportFragmentManager(), ProCertificationFragment.class.getSimpleName());
                }
                break;
            case R.id.user_edit_pwd:// 修改密码
                if (((SMApplication) getApplication()).isUserLogined()) {
                    EditUserPwdFragment.getInstance().show(getSupportFragmentManager(), EditUserPwdFragment.class.getSimpleName());
                }
                break;
            case R.id.user_share:// 分享游戏
                if (((SMApplication) getApplication()).isUserLogined()) {
                    UserShareFragment.getInstance().show(getSupportFragmentManager(), UserShareFragment.class.getSimpleName());
                }
                break;
            case R.id.feedback:// 反馈
                if (((SMApplication) getApplication()).isUserLogined()) {
                    FeedBackDialgFragment.getInstance().show(getSupportFragmentManager(), FeedBackDialgFragment.class.getSimpleName());
                }
                break;
            case R.id.clean_cache:// 清除缓存
                setCleanCache();
                break;
            default:
                break;
        }
    }

    /**
     * Builds and shows a custom confirmation dialog. The layout is set on the window after show()
     * because AlertDialog installs its own content during its first show, which would replace a
     * view set earlier.
     */
    private void logOut() {
        mAlertDialog = new AlertDialog.Builder(this,R.style.Theme_Transparent_Dialog).create();
        mAlertDialog.show();
        mAlertDialog.getWindow().setContentView(R.layout.dialog_del_task);
        mAlertDialog.getWindow().findViewById(R.id.button_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Confirming wipes every key in the "happyzebra" preferences and drops the user
                // object and teacher fields held by SMApplication. It then returns result=1 with
                // RESULT_OK so the caller can react to the logout.
                SharedPreferences sharedP = getSharedPreferences("happyzebra", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedP.edit();
                editor.clear().commit();

                ((SMApplication)getApplication()).setUserInfo(null);
                SMApplication.phone.teacher = null;
                SMApplication.phone.teacherId = null;

                Intent intent = new Intent();
                intent.putExtra("result", 1);
                setResult(RESULT_OK, intent);

                finish();
                mAlertDialog.dismiss();

            }
        });

        TextView tv = (TextView)mAlertDialog.getWindow().findViewById(R.id.text);
        tv.setText("确定要退出吗？");

        // The right button only closes the dialog and leaves the login state untouched.
        mAlertDialog.getWindow().findViewById(R.id.button_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });
    }

    /**
     * listFiles returns null when the folder is missing or is not a directory, and the loop
     * condition covers that case. Only direct entries are deleted, and File.delete removes a
     * subdirectory only when it is empty.
     */
    private void setCleanCache() {
        File[] cached = new File(Environment.getExternalStorageDirectory(), AppConfig.MUSIC_CACHE_PATH).listFiles();
        for (int i = 0; cached != null && i < cached.length; i++) {
            cached[i].delete();
        }
        // The Volley disk cache is cleared whether or not the music folder existed, and the
        // success toast does not depend on any delete result.
        SVolley.getInstance(this).getDiskCache().clear();
        toast("清理成功");
    }

    private void toast(String msg) {
        ToastUtils.toast(this, msg);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
       }
}
