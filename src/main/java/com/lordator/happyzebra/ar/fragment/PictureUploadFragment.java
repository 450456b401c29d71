/*
 * Shows a saved picture full-screen in a transparent dialog and lets the user either slide the
 * panel away or upload the picture to share it. newInstance packs the path, uid and tablet flag
 * into the arguments, and onCreateView reads them back, picks a layout and decodes the file into
 * the image view. The share button starts a PictureUploadAnyctask with this fragment as its
 * listener. onUploadCompleteListener then opens the share screen with the returned data as the
 * url, or shows a failure toast.
 */
package com.lordator.happyzebra.ar.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lordator.happyzebra.R;
import com.lordator.happyzebra.ar.bean.UploadBean;
import com.lordator.happyzebra.ar.tool.PictureUploadAnyctask;
import com.lordator.happyzebra.ar.tool.Tool;
import com.lordator.happyzebra.umeng.ShareMenuActivity;

import java.io.File;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PictureUploadFragment extends DialogFragment implements View.OnClickListener, PictureUploadAnyctask.OnUploadListener {
    private ImageView iv_showPicture;
    private Button but_shard;
    private ProgressBar progress;
    private LinearLayout ll_bian;
    /**
     * Path of the image file. It is decoded for display and also wrapped in a File for the upload,
     * so both uses depend on it naming a readable image.
     */
    private String path;
    private int width;
    /**
     * Screen height in pixels, set in onCreateView and used as the slide distance in startAnimo,
     * so the panel ends fully below the screen.
     */
    private int height;
    /**
     * Replaced by the "uid" argument in onCreateView before any upload can start.
     */
    private int uid = 1176;
    private boolean isTablet;

    /**
     * The keys written here must match the ones read in onCreateView; the tablet flag travels
     * under "istable".
     */
    public static PictureUploadFragment newInstance(String path, int uid, boolean isTablet) {
        PictureUploadFragment fragment = new PictureUploadFragment();
        Bundle args = new Bundle();
        args.putString("path", path);
        args.putInt("uid", uid);
        args.putBoolean("istable", isTablet);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the full-screen, title-less theme is in place before the dialog is
        // built.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));

        path = getArguments().getString("path");
        uid = getArguments().getInt("uid");
        isTablet = getArguments().getBoolean("istable");
        View view;
        // Tablets get their own layout; both layouts must define the same view ids looked up
        // below.
        if (isTablet) {
            view = inflater.inflate(R.layout.fragment_picture_upload_table, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_picture_upload, container, false);
        }
        WindowManager wm = getActivity().getWindowManager();
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
        iv_showPicture = (ImageView) view.findViewById(R.id.iv_showPicture);
        but_shard = (Button) view.findViewById(R.id.but_shard);
        but_shard.setOnClickListener(this);
        ll_bian = (LinearLayout) view.findViewById(R.id.ll_bian);
        ll_bian.setOnClickListener(this);
        progress = (ProgressBar) view.findViewById(R.id.progress);
        // decodeFile returns null when the file is missing or cannot be decoded, which leaves the
        // image view empty instead of failing.
        Bitmap bm = BitmapFactory.decodeFile(path);

        iv_showPicture.setImageBitmap(bm);

        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_bian:
                startAnimo();
                break;
            case R.id.but_shard:
                // Without a network connection no task is created and only a toast is shown.
                if (Tool.checkNetStatus(getActivity() )) {
                    // The task gets the current uid and file, and this fragment is registered as
                    // listener before startGet so the result reaches onUploadCompleteListener.
                    PictureUploadAnyctask  uploadTask  = new PictureUploadAnyctask(getActivity(), uid, new File(path));
                    uploadTask.setOnProcessListener(this);
                    uploadTask.startGet();
                } else {
                    Toast.makeText(getActivity(), "网络异常，请检查后再试", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void startAnimo() {
        // Moves the panel from its resting place down by the full screen height over 250 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(ll_bian, "translationY", 0, height);
        animator.setDuration(250);
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Dismissal happens only when the slide finishes, so the panel visibly leaves
                // before the dialog closes; a cancelled animation does not dismiss.
                dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

    @Override
    public void onUploadCompleteListener(Context context, UploadBean picturebean) {
        // A code of 1 counts as success and getData is passed on as the share url; any other code
        // is a failure. Both branches hide the progress bar.
        if (picturebean.getCode() == 1) {
            progress.setVisibility(View.GONE);
            Intent intent = new Intent(context, ShareMenuActivity.class);
            intent.putExtra("url", picturebean.getData());
            intent.putExtra("title", "斑马乐园，让练钢琴无比快乐！");
            intent.putExtra("subtitle", "一起来玩斑马乐园吧。");
            // Started from the context the task hands back, with fixed title and subtitle text for
            // the share screen.
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
            progress.setVisibility(View.GONE);

        }

    }
}
