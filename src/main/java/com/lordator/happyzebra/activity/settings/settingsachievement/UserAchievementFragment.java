/*
 * Presents a full-screen dialog with a close button and three tabs (chart, list and one tracks)
 * that share one content area. Each tab click restyles the three buttons through showTabView and
 * replaces the content with a new fragment instance, running the transaction at once. The dialog
 * opens on the chart tab: initViews highlights it, and onActivityCreated puts a
 * UserAchievementChartFragment in place. The one-tracks tab is hidden when the signed-in user's
 * idenfication_flag equals "2".
 */
package com.lordator.happyzebra.activity.settings.settingsachievement;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lordator.happyzebra.MoheActivity;
import com.lordator.happyzebra.R;
import com.lordator.happyzebra.SMApplication;
import com.lordator.happyzebra.entity.UserInfoEntity;

public class UserAchievementFragment extends DialogFragment implements View.OnClickListener {
    private Dialog mDialog;
    private Button mClose;
    private MoheActivity mActivity;
    private TextView btnChart, btnList, btnOneTracks;
    private UserInfoEntity userInfo;

    public static UserAchievementFragment getInstance() {
        return new UserAchievementFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called in onCreate, before the dialog is built, so the dialog is created with the
        // full-screen theme that has no title bar.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_user_achievement, container);
        initViews(v);

        return v;
    }


    private void initViews(View v) {
        mClose = (Button) v.findViewById(R.id.close);
        btnChart = (TextView) v.findViewById(R.id.btn_chart);
        btnList = (TextView) v.findViewById(R.id.btn_list);
        btnOneTracks = (TextView) v.findViewById(R.id.btn_one_tracks);
        btnOneTracks.setOnClickListener(this);
        btnChart.setOnClickListener(this);
        btnList.setOnClickListener(this);
        mClose.setOnClickListener(this);
        mActivity = (MoheActivity) getActivity();
        userInfo = ((SMApplication) mActivity.getApplication()).getUserInfo();
        // This is the reverse of the chart fragment, whose member list shows only for "2".
        // UserOneTracksFragment is reached only through this button, so hiding the button removes
        // that tab.
        if("2".equals(userInfo.idenfication_flag)) {
            btnOneTracks.setVisibility(View.GONE);
        }
        // Highlights the chart tab to match the fragment that onActivityCreated inserts.
        showTabView(R.id.btn_chart);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The window is stretched to fill the screen and given a black background with alpha 0x44,
        // so what lies behind stays faintly visible through transparent parts of the layout.
        Window window = getDialog().getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#44000000")));

        super.onActivityCreated(savedInstanceState);

        // Inserts the default chart tab. executePendingTransactions runs the replace now, so the
        // child is attached before this method returns.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.view_content, UserAchievementChartFragment.getInstance(), UserAchievementChartFragment.class.getSimpleName())
                .commit();
        getChildFragmentManager().executePendingTransactions();

    }

    @Override
    public void onClick(View v) {
        // Every tab click builds a fresh fragment, even for the tab already shown. So tapping the
        // chart tab again sends its member and statistics requests anew.
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;
            case R.id.btn_chart:
                showTabView(R.id.btn_chart);
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.view_content, UserAchievementChartFragment.getInstance(), UserAchievementChartFragment.class.getSimpleName())
                        .commit();
                getChildFragmentManager().executePendingTransactions();
                break;
            case R.id.btn_one_tracks:
                showTabView(R.id.btn_one_tracks);
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.view_content, UserOneTracksFragment.getInstance(), UserOneTracksFragment.class.getSimpleName())
                        .commit();
                getChildFragmentManager().executePendingTransactions();
                break;
            case R.id.btn_list:
                showTabView(R.id.btn_list);
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.view_content, UserAchievementListFragment.getInstance(), UserAchievementListFragment.class.getSimpleName())
                        .commit();
                getChildFragmentManager().executePendingTransactions();
                break;
        }
    }

    /**
     * Gives the chosen button the filled background and white text, and the other two an outline
     * with blue text. Each button keeps its position shape in both states: chart on the left, one
     * tracks in the middle, list on the right. An id outside the three cases changes nothing.
     */
    private void showTabView(int tabId) {
        switch (tabId) {
            case R.id.btn_chart:
                btnChart.setBackgroundResource(R.drawable.round_corner_bt_bg_blue_left);
                btnChart.setTextColor(getResources().getColor(R.color.white));
                btnList.setBackgroundResource(R.drawable.round_corner_bt_boarder_blue_right);
                btnList.setTextColor(getResources().getColor(R.color.color_blue_text));
                btnOneTracks.setBackgroundResource(R.drawable.round_corner_bt_boarder_blue_middle);
                btnOneTracks.setTextColor(getResources().getColor(R.color.color_blue_text));
                break;
            case R.id.btn_one_tracks:
                btnOneTracks.setBackgroundResource(R.drawable.round_corner_bt_bg_blue_middle);
                btnOneTracks.setTextColor(getResources().getColor(R.color.white));
                btnChart.setBackgroundResource(R.drawable.round_corner_bt_boarder_blue_left);
                btnChart.setTextColor(getResources().getColor(R.color.color_blue_text));
                btnList.setBackgroundResource(R.drawable.round_corner_bt_boarder_blue_right);
                btnList.setTextColor(getResources().getColor(R.color.color_blue_text));
                break;
            case R.id.btn_list:
                btnList.setBackgroundResource(R.drawable.round_corner_bt_bg_blue_right);
                btnList.setTextColor(getResources().getColor(R.color.white));
                btnChart.setBackgroundResource(R.drawable.round_corner_bt_boarder_blue_left);
                btnChart.setTextColor(getResources().getColor(R.color.color_blue_text));
                btnOneTracks.setBackgroundResource(R.drawable.round_corner_bt_boarder_blue_middle);
                btnOneTracks.setTextColor(getResources().getColor(R.color.color_blue_text));
                break;
        }
    }
}
