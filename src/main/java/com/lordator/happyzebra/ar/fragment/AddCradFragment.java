/*
 * Shows a full-screen dialog where the user types a redemption code for the uid given to
 * newInstance, and sends it as a cardReceive request. Replies come back as HttpEvent objects on
 * the default EventBus, not as return values, so onMessageEvent drives the rest of the flow. A
 * successful redemption triggers a second request for the latest zebra data (getZebraMsg). When
 * that reply arrives, it is handed to the hosting ArScanActivity and the dialog closes. Events
 * reach the fragment only between the register in onCreateView and the unregister in onDestroy,
 * and the host must be an ArScanActivity.
 */
package com.lordator.happyzebra.ar.fragment;

import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lordator.happyzebra.R;
import com.lordator.happyzebra.ar.bean.AddCardBean;
import com.lordator.happyzebra.ar.bean.HttpEvent;
import com.lordator.happyzebra.ar.bean.LodingBean;
import com.lordator.happyzebra.ar.com.garretix.secondeditionbanma.ArScanActivity;
import com.lordator.happyzebra.ar.tool.HttpUtils;
import com.lordator.happyzebra.ar.tool.Tool;
import com.lordator.happyzebra.ar.tool.TypeValues;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 班码界面加卡
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AddCradFragment extends DialogFragment implements View.OnClickListener {

    private Button but_cancel;
    private Button but_ok;
    private EditText et_crad;
    private HttpUtils httpUtils;
    /**
     * Overwritten from the arguments in onCreateView, so every request carries the uid passed to
     * newInstance.
     */
    private int uid = 1176;
    private ProgressBar add_card_pro;
    private LinearLayout ll_buts;
    /**
     * Holds the last trimmed code the user confirmed; only onClick reads it.
     */
    private String trim;
    FrameLayout fl_addcare;

    /**
     * Puts uid in the arguments Bundle so it survives the system recreating the fragment through
     * its no-argument constructor.
     */
    public static AddCradFragment newInstance(int uid) {

        Bundle args = new Bundle();
        args.putInt("uid", uid);
        AddCradFragment fragment = new AddCradFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // Shared by the redemption request in onClick and the follow-up request in onMessageEvent;
        // their outcomes arrive later as HttpEvent codes.
        httpUtils = new HttpUtils(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);//不显示标题栏
        getDialog().setCanceledOnTouchOutside(false);//点击外面不消失
        //去掉弹出框边上的白色边角
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        uid = getArguments().getInt("uid");
        //广播的初始化
        EventBus.getDefault().register(this);
        // Both layouts must declare every id looked up below; a missing one yields null and the
        // setOnClickListener calls then throw.
        View inflate = null;
        if (Tool.isTablet(getActivity())) {
            inflate = inflater.inflate(R.layout.fragment_add_card_table, container, false);
        } else {
            inflate = inflater.inflate(R.layout.fragment_add_card, container, false);
        }
        //找到控件
        but_cancel = (Button) inflate.findViewById(R.id.but_cancel);
        but_ok = (Button) inflate.findViewById(R.id.but_ok);
        et_crad = (EditText) inflate.findViewById(R.id.et_crad);
        fl_addcare = (FrameLayout) inflate.findViewById(R.id.fl_addcare);
        //设置控件的点击监听
        fl_addcare.setOnClickListener(this);
        but_cancel.setOnClickListener(this);
        but_ok.setOnClickListener(this);
        add_card_pro = (ProgressBar) inflate.findViewById(R.id.add_card_pro);
        ll_buts = (LinearLayout) inflate.findViewById(R.id.ll_buts);
        return inflate;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //广播的解绑
        EventBus.getDefault().unregister(this);
    }

    //广播的回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HttpEvent event) {
        // Every HttpEvent posted on the default bus reaches this method, so each branch filters by
        // code and untested codes are ignored; both failure codes just report and close.
        if (event.getCode() == TypeValues.EVENTBUS_MESSAGE_FAILURES) {
            Toast.makeText(getActivity(), "网络请求失败", Toast.LENGTH_SHORT).show();
            this.dismiss();
        }else if (event.getCode() == TypeValues.EVENTBUS_ADDCARD_FAILURES) {
            Toast.makeText(getActivity(), "网络请求失败", Toast.LENGTH_SHORT).show();
            this.dismiss();
        }else if (event.getCode() == TypeValues.EVENTBUS_MESSAGE_SUCCESS) {
            // Second step of the flow: the zebra data fetched after a successful redemption,
            // accepted only when its code is 0.
            Gson gson = new Gson();
            final LodingBean lodingBean2 = gson.fromJson(event.getJson(), LodingBean.class);
            if (lodingBean2.getCode()==0){
                // This handler already runs on the main thread, so runOnUiThread runs the Runnable
                // at once and the activity holds the new LodingBean before dismiss; the cast
                // requires ArScanActivity as host.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((ArScanActivity)getActivity()).setLodingBean(lodingBean2);
                    }
                });
                this.dismiss();
            }else{
                Toast.makeText(getActivity(), "更新斑马信息失败", Toast.LENGTH_SHORT).show();
                this.dismiss();
            }
        } else if (event.getCode() == TypeValues.EVENTBUS_ADDCARD_SUCCESS) {
            // First step: the redemption reply. Code 0 starts the follow-up fetch and keeps the
            // dialog open behind the progress bar until a message event arrives; code 1 shows the
            // server's own text; any other code is reported as an invalid code.
            Gson gson = new Gson();
            final AddCardBean addCardBean = gson.fromJson(event.getJson(), AddCardBean.class);
            if (addCardBean.getCode() == 0) {
                //添加成功，请求服务器，获取最新的斑马信息
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        httpUtils.getBanMaMessage("http://api.service.example/Zebra_ar/index.php?c=api&a=getZebraMsg&uid="+uid);
                        //让进度条显示，按钮消失
                        add_card_pro.setVisibility(View.VISIBLE);
                        ll_buts.setVisibility(View.GONE);
                    }
                });
            }else if(addCardBean.getCode()==1){
                Toast.makeText(getActivity(), addCardBean.getMsg(), Toast.LENGTH_SHORT).show();
                this.dismiss();
            }else{
                Toast.makeText(getActivity(),"请求错误，兑换码不正确", Toast.LENGTH_SHORT).show();
                this.dismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.but_cancel:
                this.dismiss();
                break;
            case R.id.but_ok:
                // toString never returns null, so only the empty check matters; input of only
                // spaces trims to empty and is rejected.
                trim = et_crad.getText().toString().trim();
                if (trim != null && !"".equals(trim)) {
                    if (Tool.checkNetStatus(getActivity())) {
                        // Uri.encode keeps the code inside the card_sn value, e.g. "AB 1&2" is
                        // sent as AB%201%262 instead of splitting the query at the &.
                        httpUtils.addCard("http://api.service.example/Zebra_ar/index.php?c=api&a=cardReceive&uid="+ uid+"&card_sn="+Uri.encode(trim));
                    }else{
                        Toast.makeText(getActivity(),"网络异常，请检查设备", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(getActivity(),"请输入兑换码再确认", Toast.LENGTH_SHORT).show();
                }
                break;
            // A click on fl_addcare closes the dialog the same way as cancel.
            case R.id.fl_addcare:
                this.dismiss();
                break;
        }
    }


}
