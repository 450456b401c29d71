/*
 * Lets the user type a new name in a full-screen transparent dialog, sends it to the server
 * through HttpUtils and applies the reply to the hosting ArScanActivity. The OK click stores the
 * trimmed text in trim, builds a request with uid and the encoded name, and calls
 * httpUtils.reName. The reply arrives later as an HttpEvent on EventBus and is handled on the main
 * thread by onMessageEvent, which reads trim again. The fragment registers with EventBus when its
 * view is created and unregisters in onDestroy, and both handled event codes end by dismissing the
 * dialog.
 */
package com.lordator.happyzebra.ar.fragment;

import android.annotation.TargetApi;
import android.app.DialogFragment;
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.lordator.happyzebra.R;
import com.lordator.happyzebra.ar.bean.HttpEvent;
import com.lordator.happyzebra.ar.bean.ReNameBean;
import com.lordator.happyzebra.ar.com.garretix.secondeditionbanma.ArScanActivity;
import com.lordator.happyzebra.ar.tool.HttpUtils;
import com.lordator.happyzebra.ar.tool.Tool;
import com.lordator.happyzebra.ar.tool.TypeValues;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ReNameFragment extends DialogFragment implements View.OnClickListener{
    private EditText et_rename;
    private Button but_cancel;
    private Button but_ok;
    /**
     * The last submitted name. It is written at click time and read by onMessageEvent, so the name
     * applied on success is the one that was sent.
     */
    private String trim;
    private HttpUtils httpUtils;
    private int uid =1176;
    FrameLayout fl_rename;

    public static ReNameFragment newInstance(int uid) {
        ReNameFragment fragment = new ReNameFragment();
        Bundle args = new Bundle();
        args.putInt("uid", uid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // Created in onCreate, where getActivity already returns the host, so the same helper
        // serves every OK click.
        httpUtils = new HttpUtils(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        uid = getArguments().getInt("uid");
        // Registering here means the reply to a request sent from this view can be delivered; the
        // matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        View view;
        if (Tool.isTablet(getActivity())) {
            view = inflater.inflate(R.layout.fragment_re_name_table, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_re_name, container, false);
        }

        but_cancel = (Button) view.findViewById(R.id.but_cancel);
        but_ok = (Button) view.findViewById(R.id.but_ok);
        et_rename = (EditText) view.findViewById(R.id.et_rename);
        fl_rename = (FrameLayout) view.findViewById(R.id.fl_rename);
        fl_rename.setOnClickListener(this);
        but_cancel.setOnClickListener(this);
        but_ok.setOnClickListener(this);
        return view;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HttpEvent action) {
        // Events with codes other than the two rename codes fall through both branches and are
        // ignored.
        if(action.getCode()==TypeValues.EVENTBUS_RENAME_FAILURES){
            Toast.makeText(getActivity(),"请求网络失败", Toast.LENGTH_SHORT).show();
            dismiss();

        }else if(action.getCode() == TypeValues.EVENTBUS_RENAME_SUCCESS){
            Gson gson = new Gson();
            // The reply JSON is parsed into a ReNameBean, and a code of 0 means the server
            // accepted the new name.
            ReNameBean reNameBean = gson.fromJson(action.getJson(), ReNameBean.class);
            if(reNameBean.getCode()==0){
                // Three places are updated so they agree: the name label, the welcome label and
                // the zebra name in the activity's loading data. The host must be an
                // ArScanActivity or these casts throw.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((ArScanActivity)getActivity()).getTv_name().setText(trim);
                        ((ArScanActivity) getActivity()).getTv_name_welcon().setText(trim);
                        ((ArScanActivity) getActivity()).getLodingBean().getZebra_data().setZebra_name(trim);

                    }
                });
                dismiss();

            }else{
                // A reply that parses but has a nonzero code shows an error toast and closes the
                // dialog without touching the activity.
                Toast.makeText(getActivity(),"请求错误，请稍候再试", Toast.LENGTH_SHORT).show();
                dismiss();
            }
        }

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.but_cancel:
                dismiss();
                break;
            case R.id.but_ok:
                // Leading and trailing spaces are removed, so input such as "  " becomes "" and is
                // rejected below.
                trim = et_rename.getText().toString().trim();
                if (trim != null && !"".equals(trim)) {
                    if (Tool.checkNetStatus(getActivity())) {
                        // Uri.encode escapes spaces and non-ASCII characters so the name fits in
                        // the query, for example "a b" becomes "a%20b".
                        String path = "http://api.sample-host.example/Zebra_ar/index.php?c=api&a=resetZebraName&uid=" + uid + "&name=" + Uri.encode(trim);
                        httpUtils.reName(path);
                    } else {
                        Toast.makeText(getActivity(), "网络异常，请检查设备", Toast.LENGTH_SHORT).show();

                    }
                } else {
                    Toast.makeText(getActivity(), "请输入新昵称后再确认", Toast.LENGTH_SHORT).show();
                }
                break;
            // Tapping the outer frame closes the dialog the same way cancel does.
            case R.id.fl_rename:
                dismiss();
                break;
        }
    }


}
