/*
 * Shows a full-screen confirm dialog that writes the user's answer into the ToolsAdapter it was
 * given. Confirming also posts an HttpEvent with EVENTBUS_WARN_OK_SUCCESS through EventBus, and
 * any listener registered for that code reacts to it. The adapter is passed only through the
 * constructor, so an instance the system re-creates has none and dismisses itself in onCreate.
 */
package com.lordator.happyzebra.ar.fragment;

import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;

import com.lordator.happyzebra.R;
import com.lordator.happyzebra.ar.adapter.ToolsAdapter;
import com.lordator.happyzebra.ar.bean.HttpEvent;
import com.lordator.happyzebra.ar.tool.Tool;
import com.lordator.happyzebra.ar.tool.TypeValues;

import org.greenrobot.eventbus.EventBus;

/**
 * 提示框页面
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class WarnFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Set only through the constructor. The buttons write the user's choice back into it. A
     * fragment the system re-creates has none, and closes.
     */
    ToolsAdapter toolsAdapter;
    FrameLayout fl_dialog;
    private Button but_cancel;
    private Button but_ok;
    /**
     * The system calls this no-argument constructor when it re-creates the fragment, which leaves
     * toolsAdapter null.
     */
    public WarnFragment(){
    }

    public WarnFragment(ToolsAdapter toolsAdapter){
        this.toolsAdapter=toolsAdapter;
    }

    /**
     * The adapter goes to the constructor rather than the empty bundle, so it does not survive
     * re-creation.
     */
    public static WarnFragment newInstance(ToolsAdapter toolsAdapter) {
        Bundle args = new Bundle();
        WarnFragment fragment = new WarnFragment(toolsAdapter);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // Without an adapter, a click on either button would have no target for the choice, so the
        // dialog closes straight away.
        if (toolsAdapter == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,



                             Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view;
        if (Tool.isTablet(getActivity())) {
            view = inflater.inflate(R.layout.fragment_warn_table, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_warn, container, false);
        }
        fl_dialog=(FrameLayout) view.findViewById(R.id.fl_dialog);
        fl_dialog.setOnClickListener(this);
        but_cancel= (Button) view.findViewById(R.id.but_cancel);
        but_cancel.setOnClickListener(this);
        but_ok= (Button) view.findViewById(R.id.but_ok);
        but_ok.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // A tap on the background closes the dialog without writing any choice to the adapter.
            case  R.id.fl_dialog:
                this.dismiss();
                break;
            case R.id.but_cancel:
                this.dismiss();
               toolsAdapter.setUsingTools(false);
                break;
            case R.id.but_ok:
                // The adapter is flagged before the event is posted, so a subscriber that reads it
                // on delivery already sees true.
                this.dismiss();
                toolsAdapter.setUsingTools(true);
                HttpEvent arEvent=new HttpEvent();
                arEvent.setCode(TypeValues.EVENTBUS_WARN_OK_SUCCESS);
                EventBus.getDefault().post(arEvent);
                break;
        }

    }
}
