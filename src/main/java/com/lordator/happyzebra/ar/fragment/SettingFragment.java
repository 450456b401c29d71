/*
 * Presents a settings panel over the AR scan screen with toggles for background music, zebra music
 * and hiding views, and keeps all their state in the hosting ArScanActivity. onCreateView reads
 * each flag from the activity to choose the matching icon. onClick flips a flag, swaps its icon
 * and forwards the change: the music toggles send BgmCloseOrOpen or MusicCloseOrOpen to the
 * activity's scene with "true" or "false", and the hide toggle calls hindviewSetting with GONE or
 * VISIBLE. Every read and write goes through a cast, so the host must be an ArScanActivity.
 */
package com.lordator.happyzebra.ar.fragment;

import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lordator.happyzebra.R;
import com.lordator.happyzebra.ar.com.garretix.secondeditionbanma.ArScanActivity;
import com.lordator.happyzebra.ar.tool.Tool;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingFragment extends DialogFragment implements View.OnClickListener {
    private ImageView iv_back;
    private ImageView iv_musce;
    private ImageView iv_hind;
    private ImageView iv_banma_musce;
    /**
     * Outer layout of the panel; a click on it dismisses the dialog, like the back icon does.
     */
    LinearLayout fl_setting;

    /**
     * The panel needs no parameters, so it is given an empty argument bundle.
     */
    public static SettingFragment newInstance() {
        SettingFragment fragment = new SettingFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the dialog close it, in addition to the back icon and the outer layout.
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        View view;
        if (Tool.isTablet(getActivity() )) {
            view = inflater.inflate(R.layout.fragment_setting_table, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_setting, container, false);
        }
        iv_back = (ImageView) view.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        iv_musce = (ImageView) view.findViewById(R.id.iv_musce);
        iv_musce.setOnClickListener(this);
        fl_setting = (LinearLayout) view.findViewById(R.id.fl_setting);
        fl_setting.setOnClickListener(this);
        // The icons are chosen from the activity's flags each time the view is created, so
        // reopening the panel shows the current state.
        if(((ArScanActivity)getActivity()).isOpenMusic()){
            iv_musce.setImageResource(R.mipmap.iv_music_bj);
        }else{
            iv_musce.setImageResource(R.mipmap.iv_close_ge_music);
        }
        iv_banma_musce = (ImageView) view.findViewById(R.id.iv_banma_musce);
        iv_banma_musce.setOnClickListener(this);
        if(((ArScanActivity)getActivity()).isOpenMa()){
            iv_banma_musce.setImageResource(R.mipmap.iv_music_banma);
        }else{
            iv_banma_musce.setImageResource(R.mipmap.iv_close_ma_music);
        }
        iv_hind = (ImageView) view.findViewById(R.id.iv_hind);
        iv_hind.setOnClickListener(this);
        if(((ArScanActivity)getActivity()).isHindView()){
            iv_hind.setImageResource(R.mipmap.iv_show);
        }else{
            iv_hind.setImageResource(R.mipmap.iv_hind);
        }


        return view;
    }

    public void startSouSuo() {

    }

    public void hindviewSetting(int visibility) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                dismiss();
                break;
            case R.id.fl_setting:
               dismiss();
                break;
            case R.id.iv_musce:
                //控制音乐的同时控制播放按钮
                if(((ArScanActivity)getActivity()).isOpenMusic()){
                    ((ArScanActivity)getActivity()).setOpenMusic(false);
                    // The activity flag, the icon and the scene message are changed together, so
                    // the playback state and the button stay in step.
                    iv_musce.setImageResource(R.mipmap.iv_close_ge_music);
                    ((ArScanActivity)getActivity()).getScene().sendMessage("request:NativeJsBinding.BgmCloseOrOpen", new String[]{"false"});
                }else{
                    ((ArScanActivity)getActivity()).setOpenMusic(true);
                    iv_musce.setImageResource(R.mipmap.iv_music_bj);
                    ((ArScanActivity)getActivity()).getScene().sendMessage("request:NativeJsBinding.BgmCloseOrOpen", new String[]{"true"});

                }
                break;
            case R.id.iv_hind:
                // The dialog is dismissed first and the activity's startSouSuo runs next;
                // getActivity is still used afterwards for the toggle.
                dismiss();
               ((ArScanActivity)getActivity()).startSouSuo();
                // A true flag pairs with VISIBLE and the show icon, a false flag with GONE and the
                // hide icon, so a click flips all three together.
                if(((ArScanActivity)getActivity()).isHindView()){
                    ((ArScanActivity)getActivity()).setHindView(false);
                    iv_hind.setImageResource(R.mipmap.iv_hind);
                    ((ArScanActivity)getActivity()).hindviewSetting(View.GONE);
                }else{
                    ((ArScanActivity)getActivity()).setHindView(true);
                    iv_hind.setImageResource(R.mipmap.iv_show);
                    ((ArScanActivity)getActivity()).hindviewSetting(View.VISIBLE);
                }
                break;
            case R.id.iv_banma_musce:
                // Same toggle pattern as background music, but for the zebra music flag and the
                // MusicCloseOrOpen scene message.
                if(((ArScanActivity)getActivity()).isOpenMa()){
                    ((ArScanActivity)getActivity()).setOpenMa(false);
                    iv_banma_musce.setImageResource(R.mipmap.iv_close_ma_music);
                    ((ArScanActivity)getActivity()).getScene().sendMessage("request:NativeJsBinding.MusicCloseOrOpen", new String[]{"false"});
                }else{
                    ((ArScanActivity)getActivity()).setOpenMa(true);
                    iv_banma_musce.setImageResource(R.mipmap.iv_music_banma);
                    ((ArScanActivity)getActivity()).getScene().sendMessage("request:NativeJsBinding.MusicCloseOrOpen", new String[]{"true"});
                }
                break;
        }
    }
}
