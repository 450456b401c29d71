/*
 * Draws one series of StudyGraphItem values with a title and a ten-step vertical scale.
 * getInstance packs the list and a flag into the fragment's arguments, and onCreate reads both
 * back. initViews then hands the list to StudyGraphView and builds the title and scale from the
 * flag. Flag 0 gets the first title and plain number labels, and any other flag gets the second
 * title and percentage labels.
 */
package com.lordator.happyzebra.activity.settings.settingsachievement;

import android.graphics.PointF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordator.happyzebra.MoheActivity;
import com.lordator.happyzebra.R;
import com.lordator.happyzebra.activity.settings.settingsachievement.graph.MyHorizontalScrollView;
import com.lordator.happyzebra.activity.settings.settingsachievement.graph.StudyGraphItem;
import com.lordator.happyzebra.activity.settings.settingsachievement.graph.StudyGraphView;

import java.util.ArrayList;

public class UserAchievementGraphFragment extends Fragment {
    private LinearLayout graphBox, graphYCode;
    private MyHorizontalScrollView studyGraphLayout;
    private StudyGraphView studyGraph;
    /**
     * Number of scale labels that setYCode builds, one per step from MaxItem down to 1.
     */
    private int MaxItem = 10;
    private ArrayList<PointF> pointList;
    private MoheActivity mActivity;
    /**
     * Each fragment's own list, kept with the flag in its arguments so a re-created fragment has
     * both.
     */
    private ArrayList<StudyGraphItem> studyGraphItems;
    private TextView Title;
    private int graphFlag;

    public UserAchievementGraphFragment() {
    }

    /**
     * Sets graphFlag early, but onCreate overwrites it from the arguments. The empty constructor
     * above is the one the framework uses when it re-creates the fragment.
     */
    public UserAchievementGraphFragment(int flag){
        graphFlag = flag;
    }

    /**
     * A null list is replaced by five placeholder items with empty labels and value 0, so the
     * graph always gets data. A non-null list is put into the arguments as given, without a copy
     * made here.
     */
    public static UserAchievementGraphFragment getInstance(ArrayList<StudyGraphItem> studyGraphItem,int flag) {
        ArrayList<StudyGraphItem> studyGraphItems = new ArrayList<>();
        if(studyGraphItem != null) {
            studyGraphItems = studyGraphItem;
        }else{
            studyGraphItems.add(new StudyGraphItem("", 0));
            studyGraphItems.add(new StudyGraphItem("",0));
            studyGraphItems.add(new StudyGraphItem("",0));
            studyGraphItems.add(new StudyGraphItem("",0));
            studyGraphItems.add(new StudyGraphItem("",0));
        }
        UserAchievementGraphFragment fragment = new UserAchievementGraphFragment(flag);
        Bundle args = new Bundle();
        args.putInt("flag", flag);
        args.putSerializable("items", studyGraphItems);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the flag and list that getInstance stored, so instances must be created through
        // getInstance.
        graphFlag = getArguments().getInt("flag");
        studyGraphItems = (ArrayList<StudyGraphItem>) getArguments().getSerializable("items");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.view_settings_achievement_graph, null);

        initViews(v);

        return v;
    }

    private void initViews(View v) {
        studyGraphLayout = (MyHorizontalScrollView)v.findViewById(R.id.study_graph_layout);
        studyGraph = (StudyGraphView)v.findViewById(R.id.study_graph);
        studyGraph.setData(studyGraphItems);
        pointList = studyGraph.getPoints();
        Title = (TextView)v.findViewById(R.id.title);
        // Flag 0 is the count graph the chart fragment puts on the left. Flag 1, and any other
        // value, take the second title.
        if(graphFlag == 0){
            Title.setText("完成次数");
        }else{
            Title.setText("完成率");
        }
        setYCode(v);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = (MoheActivity) getActivity();
    }

    private void setYCode(View v) {
        graphYCode = (LinearLayout)v.findViewById(R.id.graph_y_code);
        // Adds labels from top to bottom, from MaxItem down to 1, each with weight 1 so they split
        // the column's height evenly. For flag 0 the text is the number itself. Otherwise "0%" is
        // appended, so i = 7 gives "70%", and the labels run from 100% to 10% with no 0 label.
        for(int i=MaxItem;i>0;i--){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.weight = 1;
            TextView tv = new TextView(getActivity());
            tv.setTextSize(10);
            if(graphFlag==0) {
                tv.setText(i + "");
            }else{
                tv.setText(i+"0%");
            }
            tv.setLayoutParams(params);
            graphYCode.addView(tv);
        }
    }

}
