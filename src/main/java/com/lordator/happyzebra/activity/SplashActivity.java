/*
 * Launch screen that picks orientation and background from the isTablet resource, waits 1.5
 * seconds, then opens SDK_WebApp and finishes itself. onResume queues one delayed message chosen
 * by the stored fristload flag, and onPause removes pending messages. So leaving before the delay
 * cancels the jump, and returning restarts the full wait. Both message types lead to the same
 * target. ImageFragment and MyAdapter can supply welcome pages from the picture arrays to a
 * ViewPager.
 */
package com.lordator.happyzebra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lordator.base.toolbox.SafeHandler;
import com.lordator.happyzebra.R;
import com.lordator.happyzebra.widget.FlowIndicator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SplashActivity extends FragmentActivity{

    private static ViewPager mViewPager;
    private static FlowIndicator mFlowIndicator;
    private static RelativeLayout rel;
    private int mIndex = 0;
    private boolean isStart = false;
    private ArrayList<Fragment> fragmentList;

    private static final int START_WELCOME_PAGE = 2;
    private static final int START_LOGIN_ACTIVITY = 1;
    /**
     * The tablet and phone arrays each hold six pages, the last being a transparent page, so a
     * valid ImageFragment position is 0 to 5.
     */
    private static int[] mWelcomePictures = {R.drawable.welcome_page_01,R.drawable.welcome_page_02,
            R.drawable.welcome_page_03,R.drawable.welcome_page_04,R.drawable.welcome_page_05,R.drawable.transparent_page};
    private static int[] mWelcomePicturesPhone = {R.drawable.welcome_page_phone_01,R.drawable.welcome_page_phone_02,
            R.drawable.welcome_page_phone_03,R.drawable.welcome_page_phone_04,R.drawable.welcome_page_phone_05,R.drawable.transparent_page};

    private Handler mHandler;
    private SharedPreferences sharepreferences;
    private SharedPreferences.Editor editor;
    private boolean fristload=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Orientation is requested before super.onCreate so the first layout already uses it:
        // landscape on tablets, portrait on phones.
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        if(isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        // Fullscreen hides the status bar while the splash background is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int pixelA = dm.widthPixels;
        int pixelB = dm.heightPixels;
        setContentView(R.layout.splash);
        // The handler is created here so it exists before onResume posts to it.
        mHandler = new MyHandler(this);
        sharepreferences = getSharedPreferences("fristload", Context.MODE_PRIVATE);
        editor = sharepreferences.edit();
        // Defaults to true, so a device with no stored value takes the START_WELCOME_PAGE path;
        // nothing in this class writes the flag.
        fristload = sharepreferences.getBoolean("fristload", true);
        mFlowIndicator = (FlowIndicator) findViewById(R.id.splash_indicator);
        rel = (RelativeLayout) findViewById(R.id.rel);
        boolean isTablets = getResources().getBoolean(R.bool.isTablet);
        if(isTablets){
            rel.setBackgroundResource(R.drawable.splash1);
        }else{
            rel.setBackgroundResource(R.drawable.welcome_page_phone);
        }
     }

    @Override
    protected void onResume() {
        super.onResume();
            if (fristload) {
                // The hasMessages check keeps repeated onResume calls from queueing a second
                // navigation while one is still pending.
                if (!mHandler.hasMessages(START_WELCOME_PAGE)) {
                    mHandler.sendEmptyMessageDelayed(START_WELCOME_PAGE, 1500);
                }
            } else {
                if (!mHandler.hasMessages(START_LOGIN_ACTIVITY)) {
                    mHandler.sendEmptyMessageDelayed(START_LOGIN_ACTIVITY, 1500);
                }
            }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Both pending navigations are removed; onResume queues the right one again.
        if (mHandler.hasMessages(START_LOGIN_ACTIVITY)) {
            mHandler.removeMessages(START_LOGIN_ACTIVITY);
        }
        mHandler.removeMessages(START_WELCOME_PAGE);
    }

    /**
     * Being a static nested class, it holds no implicit reference to the activity. It reaches the
     * activity through SafeHandler's getActivity, and a null result means the message is ignored.
     */
    private static class MyHandler extends SafeHandler {
        public MyHandler(Activity activity) {
            super(activity);
        }

        @Override
        public void handleMessageSafely(Message msg) {
            super.handleMessageSafely(msg);

            Activity activity = getActivity();
            if (activity != null) {
                Intent intent;
                // Both branches start SDK_WebApp with CLEAR_TOP and SINGLE_TOP and finish the
                // splash, so Back does not return to it.
                switch (msg.what) {
                    case START_LOGIN_ACTIVITY:
                        intent = new Intent(activity, SDK_WebApp.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                        activity.finish();
                        break;
                    case START_WELCOME_PAGE:
                        intent = new Intent(activity, SDK_WebApp.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                        activity.finish();
                        break;
                }
            }
        }
    }

    public static class ImageFragment extends Fragment {
        public static ImageFragment newInstance(int position) {
            ImageFragment f = new ImageFragment();
            Bundle args = new Bundle();
            // The int is stored boxed through putSerializable; getInt in onCreateView still reads
            // it because the Bundle keeps it as an Integer.
            args.putSerializable("position",position);
            f.setArguments(args);
            return f;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            int position = getArguments().getInt("position");
            View view = inflater.inflate(R.layout.fragment_welcome_page,container,false);

            ImageView imageView = (ImageView) view.findViewById(R.id.welcomeView);
            boolean isTablet = getResources().getBoolean(R.bool.isTablet);
            // The same isTablet resource that chose the orientation picks the array here, so
            // picture set and orientation match.
            if(isTablet){
                imageView.setImageResource(mWelcomePictures[position]);
            }else{
                imageView.setImageResource(mWelcomePicturesPhone[position]);
            }
            return view;
        }
    }

    /**
     * Returns fragments from the given list by index, with the page count equal to the list size.
     */
    private class MyAdapter extends FragmentStatePagerAdapter {
        ArrayList<Fragment> list;

        public MyAdapter(FragmentManager fm,ArrayList<Fragment> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }


}
