/*
 * Shows a small dialog-styled screen whose behaviour is picked by the "activityType" string extra
 * of the launching Intent, one of seven variants. onCreate registers the activity on
 * SMApplication.phone, picks a one- or two-button layout and calls the matching initViews method.
 * That method fills the message, wires the buttons and may update the shared UserInfoEntity.
 * Several buttons send a Volley GET request and close the dialog from its callback or right after
 * enqueueing it. finish() and onStop() clear the registration again.
 */
package com.lordator.happyzebra.activity.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lordator.base.util.ToastUtils;
import com.lordator.base.volley.GsonRequest;
import com.lordator.base.volley.SVolley;
import com.lordator.base.volley.toolbox.GsonRequestBuilder;
import com.lordator.happyzebra.R;
import com.lordator.happyzebra.SMApplication;
import com.lordator.happyzebra.config.AppConfig;
import com.lordator.happyzebra.entity.BaseEntity;
import com.lordator.happyzebra.entity.JoinClassRoomEntity;
import com.lordator.happyzebra.entity.UserInfoEntity;

/**
 * Each instance serves one activityType for its whole life, because the type is read once in
 * onCreate and never changed.
 */
public class PushDialogActivity extends Activity {

    /**
     * Message view shared by every variant; it is filled from the "msg" extra, except in type 6,
     * which sets fixed text.
     */
    private TextView text;
    /**
     * Single button of the one-button layout, used by types 1, 4 and 7.
     */
    private Button button;
    /**
     * Left and right buttons of the two-button layout, used by types 2, 3, 5 and 6.
     */
    private Button button_left;
    private Button button_right;

    /**
     * Stays null when the Intent is missing, which makes every type check in onCreate fail.
     */
    private String activityType;
    /**
     * Loaded from R.anim.xuanz with a linear interpolator at the end of each initViews method.
     */
    private Animation operatingAnim;
    /**
     * Launching Intent, cached so that click listeners read its extras at click time rather than
     * at creation time.
     */
    private Intent intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes before any layout work, so even an activity that closes at once is
        // registered briefly; finish() clears it again.
        SMApplication.phone.setPushActivity(this);
        // Window features must be requested before setContentView, otherwise Android throws, so
        // this call has to precede every layout branch below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        intent = getIntent();
        if (intent == null) {
            finish();
            SMApplication.phone.setPushActivity(null);
        } else {
            // When the Intent is null, activityType keeps its null value; the constant-first
            // equals calls below then match no branch and the final else finishes again.
            activityType = intent.getStringExtra("activityType");
        }
        // activityType：1 单按钮并且需要刷新个人信息的dialog
        if ("1".equals(activityType)) {
            // Types 1, 4 and 7 share the one-button layout and differ only in their initViews
            // method.
            setContentView(R.layout.dialog_one_button_no_title);
            initViews_1();
        }
        // activityType：2 双按钮dialog
        else if ("2".equals(activityType)) {
            // Types 2, 3, 5 and 6 share the two-button layout; each variant gives the buttons
            // different requests.
            setContentView(R.layout.dialog_two_button_no_title);
            initViews_2();
        }

        // activityType：3 双按钮dialog
        else if ("3".equals(activityType)) {
            setContentView(R.layout.dialog_two_button_no_title);
            initViews_3();
        }

        // activityType：4 单按钮dialog
        else if ("4".equals(activityType)) {
            setContentView(R.layout.dialog_one_button_no_title);
            initViews_4();
        }

        // activityType：5 双按钮dialog 是否同意授课
        else if ("5".equals(activityType)) {

            setContentView(R.layout.dialog_two_button_no_title);
            initViews_5();
        }

        // activityType：6 双按钮dialog 是否退出该班级
        else if ("6".equals(activityType)) {

            setContentView(R.layout.dialog_two_button_no_title);
            initViews_6();
        }

        // activityType：7 单按钮dialog 需要刷新用户信息并且没有条转
        else if ("7".equals(activityType)) {

            setContentView(R.layout.dialog_one_button_no_title);
            initViews_7();
        } else {
            // Any other value, for example "8", an empty string or a missing extra, closes the
            // activity without ever setting a layout.
            finish();
            SMApplication.phone.setPushActivity(null);
        }
    }

    /**
     * Type 1 shows the "msg" text with one close button and, when asked by the Intent, rewrites
     * the cached classroom code.
     */
    private void initViews_1() {
        text = (TextView) findViewById(R.id.text);
        text.setText(intent.getStringExtra("msg"));
        button = (Button) findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // finish() clears the registration and suppresses the exit animation before the
                // next line runs.
                finish();
                SMApplication.phone.setPushActivity(PushDialogActivity.this);
            }
        });
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.xuanz);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);

        // needRefreshUserInfo defaults to false, so the cached user info is changed only when the
        // sender sets the flag.
        if (intent.getBooleanExtra("needRefreshUserInfo", false)) {
            // isEmpty covers both a missing (null) extra and an empty one; in either case "0" is
            // stored, otherwise the extra's text, e.g. "A12", is stored as given.
            if (TextUtils.isEmpty(intent.getStringExtra("classroom_code"))) {
                // Read-modify-write on the user info held by SMApplication.phone; setUserInfo
                // receives the changed object back.
                UserInfoEntity userInfo = SMApplication.phone.getUserInfo();
                userInfo.classroom_code = "0";
                SMApplication.phone.setUserInfo(userInfo);
            } else {
                UserInfoEntity userInfo = SMApplication.phone.getUserInfo();
                userInfo.classroom_code = intent.getStringExtra("classroom_code");
                SMApplication.phone.setUserInfo(userInfo);
            }
        }
    }

    // 在线刷新用户信息
    private void initViews_4() {
        // Uses the Application instance cast to SMApplication, rather than the static phone field,
        // for the same user info.
        UserInfoEntity mUserInfoEntity = ((SMApplication) getApplication()).getUserInfo();
        // tasks_amount is kept as a string: it is parsed, incremented and written back, e.g. "4"
        // becomes "5". Integer.parseInt throws on null, empty or non-numeric text, which would
        // abort onCreate. The count goes up each time a type 4 dialog is created.
        mUserInfoEntity.tasks_amount = (Integer.parseInt(mUserInfoEntity.tasks_amount) + 1) + "";
        ((SMApplication) getApplication()).setUserInfo(mUserInfoEntity);
        // 布置作业成功提示气泡
        text = (TextView) findViewById(R.id.text);
        text.setText(intent.getStringExtra("msg"));
        button = (Button) findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The login check only adds a toast; the dialog closes whether or not the user is
                // logged in.
                if (!((SMApplication) getApplication()).isUserLogined()) {
                    Toast.makeText(PushDialogActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
                }
                finish();
                SMApplication.phone.setPushActivity(PushDialogActivity.this);
            }
        });
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.xuanz);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);

        // Same classroom-code refresh as type 1, applied after the task count update.
        if (intent.getBooleanExtra("needRefreshUserInfo", false)) {
            if (TextUtils.isEmpty(intent.getStringExtra("classroom_code"))) {
                UserInfoEntity userInfo = SMApplication.phone.getUserInfo();
                userInfo.classroom_code = "0";
                SMApplication.phone.setUserInfo(userInfo);
            } else {
                UserInfoEntity userInfo = SMApplication.phone.getUserInfo();
                userInfo.classroom_code = intent.getStringExtra("classroom_code");
                SMApplication.phone.setUserInfo(userInfo);
            }
        }
    }

    /**
     * Type 2 answers a student's request to join a class: the right button refuses it, and the
     * left button accepts it.
     */
    private void initViews_2() {
        text = (TextView) findViewById(R.id.text);
        text.setText(intent.getStringExtra("msg"));
        button_right = (Button) findViewById(R.id.button_right);
        button_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {// 拒绝学生加入班级的请求
                // Only login is checked here; the studentId extra is sent as it is.
                if (!((SMApplication) getApplication()).isUserLogined()) {// 判断是否已经登录，未登录则提示用户登陆
                    ToastUtils.toast(PushDialogActivity.this, "您未登录");
                } else {// 执行网络请求更新服务端的数据
                    // GET to AppConfig.REFUSEJOINCLASS with the studentId and classroom_code
                    // extras as userid and classroom_code; the request is attached to this
                    // activity.
                    GsonRequest<JoinClassRoomEntity> req = GsonRequestBuilder.create(AppConfig.REFUSEJOINCLASS,
                            JoinClassRoomEntity.class).attach(PushDialogActivity.this).response(new Response.Listener<JoinClassRoomEntity>() {

                        @Override
                        public void onResponse(JoinClassRoomEntity response) {
                            // Both branches close the dialog; success shows fixed text, and
                            // failure shows the server's msg.
                            if (response.result) {
                                ToastUtils.toast(PushDialogActivity.this, "拒绝加入班级");
                                finish();
                            }else{
                                ToastUtils.toast(PushDialogActivity.this, response.msg);
                                finish();
                            }
                        }
                    }).error(new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Any VolleyError, network or parse, gets the same toast and closes
                            // the dialog.
                            ToastUtils.toast(PushDialogActivity.this, "解析数据有误");
                            finish();
                        }
                    }).method(Method.GET).addParam("userid", intent.getStringExtra("studentId"))// 设置请求参数
                            .addParam("classroom_code", intent.getStringExtra("classroom_code")).build();

                    // The request runs asynchronously, so the dialog stays open until one of the
                    // callbacks calls finish().
                    SVolley.getInstance(PushDialogActivity.this).addToRequestQueue(req);// 提交请求
                    // The registration is cleared while the request is still pending.
                    SMApplication.phone.setPushActivity(null);// 设置全局变量
                }

            }

        });
        button_left = (Button) findViewById(R.id.button_left);
        button_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {// 同意学生加入班级的请求
                // studentId is checked before login, so a missing id is reported even when the
                // user is logged out.
                if (TextUtils.isEmpty(intent.getStringExtra("studentId"))) {
                    ToastUtils.toast(PushDialogActivity.this, "缺少学生id参数，不能发送请求");
                } else if (!((SMApplication) getApplication()).isUserLogined()) {// 判断是否已经登录，未登录则提示用户登陆
                    ToastUtils.toast(PushDialogActivity.this, "您未登录");
                } else {// 执行网络请求更新服务端的数据
                    // Same shape as the refuse request, but sent to AppConfig.JOINCLASSROOM with a
                    // teacher_name parameter added.
                    GsonRequest<JoinClassRoomEntity> req = GsonRequestBuilder.create(AppConfig.JOINCLASSROOM, JoinClassRoomEntity.class)
                            .attach(PushDialogActivity.this).response(new Response.Listener<JoinClassRoomEntity>() {

                                @Override
                                public void onResponse(JoinClassRoomEntity response) {
                                    if (response.result) {
                                        ToastUtils.toast(PushDialogActivity.this, "同意加入班级");
                                        finish();
                                    }else{
                                        ToastUtils.toast(PushDialogActivity.this, response.msg);
                                        finish();
                                    }
                                }
                            }).error(new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    ToastUtils.toast(PushDialogActivity.this, "解析数据有误");
                                    finish();
                                }
                            }).method(Method.GET).addParam("userid", intent.getStringExtra("studentId"))// 设置请求参数
                            .addParam("classroom_code", intent.getStringExtra("classroom_code")).addParam("teacher_name", intent.getStringExtra("teacher_name"))
                            .build();

                    SVolley.getInstance(PushDialogActivity.this).addToRequestQueue(req);// 提交请求
                    // Re-registers this activity while the request is pending; the finish() in
                    // either callback clears it later.
                    SMApplication.phone.setPushActivity(PushDialogActivity.this);// 设置全局变量
                }
            }
        });
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.xuanz);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
    }

    /**
     * Type 3 sends a quit-class request for the studentId extra; both buttons use
     * AppConfig.QUITCLASSROOM and differ only in quit_flag, "0" on the right and "1" on the left.
     */
    private void initViews_3() {
        text = (TextView) findViewById(R.id.text);
        text.setText(intent.getStringExtra("msg"));
        button_right = (Button) findViewById(R.id.button_right);
        button_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {// 发送学生退出班级请求
                // The right button checks login first and then studentId; the left button checks
                // only login.
                if (!((SMApplication) getApplication()).isUserLogined()) {// 判断是否已经登录，未登录则提示用户登陆
                    ToastUtils.toast(PushDialogActivity.this, "您未登录");
                } else if (TextUtils.isEmpty(intent.getStringExtra("studentId"))) {
                    ToastUtils.toast(PushDialogActivity.this, "缺少学生id参数，不能发送请求");
                } else {// 执行网络请求更新服务端的数据
                    // Built without attach, unlike the type 2 and 5 requests.
                    GsonRequest<JoinClassRoomEntity> req = GsonRequestBuilder.create(AppConfig.QUITCLASSROOM, JoinClassRoomEntity.class)
                            .response(new Response.Listener<JoinClassRoomEntity>() {

                                @Override
                                public void onResponse(JoinClassRoomEntity response) {
                                    if (response.result) {
                                        ToastUtils.toast(PushDialogActivity.this, "退出成功");
                                        finish();
                                    }else{
                                        ToastUtils.toast(PushDialogActivity.this, response.msg);
                                        finish();
                                    }
                                }
                            }).error(new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // No finish here, because the dialog is already closed right
                                    // after enqueueing.
                                    ToastUtils.toast(PushDialogActivity.this, "解析数据有误");
                                }
                            }).method(Method.GET).addParam("userid", intent.getStringExtra("studentId"))// 设置请求参数
                            .addParam("quit_flag", "0").build();

                    // The request is queued and the dialog closes at once, so the result toasts
                    // can appear after the dialog is gone.
                    SVolley.getInstance(PushDialogActivity.this).addToRequestQueue(req);// 提交请求
                    finish();// 关闭提示框
                    SMApplication.phone.setPushActivity(PushDialogActivity.this);// 设置全局变量
                }
            }
        });
        button_left = (Button) findViewById(R.id.button_left);
        button_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // No studentId check on this button, so a missing extra goes out as the userid
                // parameter.
                if (!((SMApplication) getApplication()).isUserLogined()) {// 判断是否已经登录，未登录则提示用户登陆
                    ToastUtils.toast(PushDialogActivity.this, "您未登录");
                } else {// 执行网络请求更新服务端的数据
                    GsonRequest<JoinClassRoomEntity> req = GsonRequestBuilder.create(AppConfig.QUITCLASSROOM, JoinClassRoomEntity.class)
                            .response(new Response.Listener<JoinClassRoomEntity>() {

                                @Override
                                public void onResponse(JoinClassRoomEntity response) {
                                    if (response.result) {
                                        ToastUtils.toast(PushDialogActivity.this, "退出成功");
                                        finish();
                                    }else{
                                        ToastUtils.toast(PushDialogActivity.this, response.msg);
                                        finish();
                                    }
                                }
                            }).error(new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    ToastUtils.toast(PushDialogActivity.this, "解析数据有误");
                                    finish();
                                }
                            }).method(Method.GET).addParam("userid", intent.getStringExtra("studentId"))// 设置请求参数
                            .addParam("quit_flag", "1").build();

                    SVolley.getInstance(PushDialogActivity.this).addToRequestQueue(req);// 提交请求
                    finish();// 关闭提示框
                    SMApplication.phone.setPushActivity(PushDialogActivity.this);// 设置全局变量
                }
            }
        });
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.xuanz);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
    }

    // 是否同意授课
    private void initViews_5() {

        // Type 5 answers a teaching request identified by the "id" extra: the right button sends
        // teachstatus "0", and the left button sends "1".
        text = (TextView) findViewById(R.id.text);
        text.setText(intent.getStringExtra("msg"));
        button_right = (Button) findViewById(R.id.button_right);
        button_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {// 拒绝授课

                // The id is checked before login; either failure shows a toast and leaves the
                // dialog open.
                if (TextUtils.isEmpty(intent.getStringExtra("id"))) {
                    ToastUtils.toast(PushDialogActivity.this, "缺少课程id参数，不能发送请求");
                } else if (!((SMApplication) getApplication()).isUserLogined()) {// 判断是否已经登录，未登录则提示用户登陆
                    ToastUtils.toast(PushDialogActivity.this, "您未登录");
                } else {// 执行网络请求更新服务端的数据
                    // GET to AppConfig.STUDENTCLASSSTATUS, read as a BaseEntity; only its result
                    // and msg are used.
                    GsonRequest<BaseEntity> req = GsonRequestBuilder.create(AppConfig.STUDENTCLASSSTATUS, BaseEntity.class).attach(PushDialogActivity.this)
                            .response(new Response.Listener<BaseEntity>() {

                                @Override
                                public void onResponse(BaseEntity response) {
                                    if (response.result) {
                                        ToastUtils.toast(PushDialogActivity.this, "拒绝授课");
                                        finish();
                                    }else{
                                        ToastUtils.toast(PushDialogActivity.this, response.msg);
                                        finish();
                                    }
                                }
                            }).error(new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    ToastUtils.toast(PushDialogActivity.this, "解析数据有误");
                                    finish();
                                }
                            }).method(Method.GET).addParam("id", intent.getStringExtra("id"))// 设置请求参数
                            .addParam("teachstatus", "0").build();

                    // The dialog stays open until a callback finishes it, while this activity
                    // stays registered meanwhile.
                    SVolley.getInstance(PushDialogActivity.this).addToRequestQueue(req);// 提交请求
                    SMApplication.phone.setPushActivity(PushDialogActivity.this);// 设置全局变量
                }

            }

        });
        button_left = (Button) findViewById(R.id.button_left);
        button_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {// 同意授课
                // Same checks and request as the right button, apart from the success text and
                // teachstatus.
                if (TextUtils.isEmpty(intent.getStringExtra("id"))) {
                    ToastUtils.toast(PushDialogActivity.this, "缺少课程id参数，不能发送请求");
                } else if (!((SMApplication) getApplication()).isUserLogined()) {// 判断是否已经登录，未登录则提示用户登陆
                    ToastUtils.toast(PushDialogActivity.this, "您未登录");
                } else {// 执行网络请求更新服务端的数据
                    GsonRequest<BaseEntity> req = GsonRequestBuilder.create(AppConfig.STUDENTCLASSSTATUS, BaseEntity.class).attach(PushDialogActivity.this)
                            .response(new Response.Listener<BaseEntity>() {

                                @Override
                                public void onResponse(BaseEntity response) {
                                    if (response.result) {
                                        ToastUtils.toast(PushDialogActivity.this, "同意授课");
                                        finish();
                                    }else{
                                        ToastUtils.toast(PushDialogActivity.this, response.msg);
                                        finish();
                                    }
                                }
                            }).error(new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    ToastUtils.toast(PushDialogActivity.this, "解析数据有误");
                                    finish();
                                }
                            }).method(Method.GET).addParam("id", intent.getStringExtra("id"))// 设置请求参数
                            .addParam("teachstatus", "1").build();

                    SVolley.getInstance(PushDialogActivity.this).addToRequestQueue(req);// 提交请求
                    SMApplication.phone.setPushActivity(PushDialogActivity.this);// 设置全局变量
                }
            }
        });
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.xuanz);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);

    }

    // 家长向老师申请退出该老师对应的班级
    private void initViews_6() {

        // Type 6 ignores the "msg" extra and sets the question and both button labels in code.
        text = (TextView) findViewById(R.id.text);
        text.setText("是否退出该班级？");
        button_right = (Button) findViewById(R.id.button_right);
        // The right button is relabelled as cancel and only closes the dialog, with no request.
        button_right.setText("取消");
        button_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });

        button_left = (Button) findViewById(R.id.button_left);
        button_left.setText("退出");
        // The left button sends the leave request with no login check.
        button_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // 执行网络请求更新服务端的数据,发送退出班级请求
                UserInfoEntity userInfo = SMApplication.phone.getUserInfo();
                // Parameters come from the cached user info (id and nickname), read at click time,
                // and from SMApplication.phone.getTeacherId(), all sent to AppConfig.APPLYLEAVE.
                GsonRequest<BaseEntity> req = GsonRequestBuilder.create(AppConfig.APPLYLEAVE, BaseEntity.class)
                        .response(new Response.Listener<BaseEntity>() {
                            @Override
                            public void onResponse(BaseEntity response) {
                                // A false result shows its message and error.
                                if (response.result) {// 返回请求结果
                                    // On success the server's own msg is shown rather than fixed
                                    // text.
                                    ToastUtils.toast(PushDialogActivity.this, response.msg);

                                } else {
                                    ToastUtils.toast(PushDialogActivity.this, response.msg + " : " + response.err);
                                }
                            }
                        }).error(new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Any VolleyError is reported as a network problem.
                                ToastUtils.toast(PushDialogActivity.this, "请求失败，请检查网络");
                            }
                        }).method(Method.GET).addParam("userid", userInfo.id)// 设置请求参数
                        .addParam("username", userInfo.nickname).addParam("teacherid", SMApplication.phone.getTeacherId()).build();

                SVolley.getInstance(PushDialogActivity.this).addToRequestQueue(req);// 提交请求
                // Closes right after enqueueing, so neither callback needs to finish the dialog.
                finish();
            }
        });
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.xuanz);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);

    }

    /**
     * Type 7 matches type 1, but its button only closes the dialog.
     */
    private void initViews_7() {
        text = (TextView) findViewById(R.id.text);
        text.setText(intent.getStringExtra("msg"));
        button = (Button) findViewById(R.id.button);
        // A lambda works here because View.OnClickListener has a single method.
        button.setOnClickListener(v -> finish());
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.xuanz);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);

        // Same optional classroom-code refresh as types 1 and 4, done when the dialog is created.
        if (intent.getBooleanExtra("needRefreshUserInfo", false)) {
            if (TextUtils.isEmpty(intent.getStringExtra("classroom_code"))) {
                UserInfoEntity userInfo = SMApplication.phone.getUserInfo();
                userInfo.classroom_code = "0";
                SMApplication.phone.setUserInfo(userInfo);
            } else {
                UserInfoEntity userInfo = SMApplication.phone.getUserInfo();
                userInfo.classroom_code = intent.getStringExtra("classroom_code");
                SMApplication.phone.setUserInfo(userInfo);
            }
        }
    }

    /**
     * Every close path, from buttons, callbacks or onCreate, runs through here, so the
     * registration is always cleared on finish; overridePendingTransition right after
     * super.finish() swaps the default exit animation for anim_nothing on both sides.
     */
    @Override
    public void finish() {

        super.finish();
        SMApplication.phone.setPushActivity(null);
        overridePendingTransition(R.anim.anim_nothing, R.anim.anim_nothing);
    }

    /**
     * Covers leaving without finishing, such as pressing Home; only onCreate registers the
     * activity, so after a restart it stays unregistered until finish() or another onCreate.
     */
    @Override
    public void onStop() {

        super.onStop();
        SMApplication.phone.setPushActivity(null);
    }
}
