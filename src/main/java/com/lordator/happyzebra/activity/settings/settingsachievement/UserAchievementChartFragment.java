/*
 * Shows practice statistics for a date window as two graphs. When the signed-in user's
 * idenfication_flag equals "2", it also shows a list of other class members whose graphs can be
 * picked instead. onCreateView builds the views and sets the default window, from today back to 15
 * days earlier. onActivityCreated then stores the host activity, requests the member list and
 * requests statistics for the signed-in user. Each statistics response is split into a count
 * series and a progress series, and each goes to a new UserAchievementGraphFragment in the left or
 * right container. Tapping a list row or choosing a new end date reruns the statistics request for
 * searchId with the current window.
 */
package com.lordator.happyzebra.activity.settings.settingsachievement;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.lordator.base.util.ToastUtils;
import com.lordator.base.volley.GsonRequest;
import com.lordator.base.volley.toolbox.GsonRequestBuilder;
import com.lordator.happyzebra.MoheActivity;
import com.lordator.happyzebra.R;
import com.lordator.happyzebra.SMApplication;
import com.lordator.happyzebra.activity.settings.settingsachievement.graph.StudyGraphItem;
import com.lordator.happyzebra.config.AppConfig;
import com.lordator.happyzebra.entity.ClassMember;
import com.lordator.happyzebra.entity.ClassMemberEntity;
import com.lordator.happyzebra.entity.StatisticsItem;
import com.lordator.happyzebra.entity.StatisticsItemEntity;
import com.lordator.happyzebra.entity.UserInfoEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class UserAchievementChartFragment extends Fragment implements View.OnClickListener {
    /**
     * endDate holds the date 15 days before searchDate and is sent as start_date. searchId is the
     * user whose graphs are shown, and it is reused when the date changes.
     */
    private String endDate,searchId;
    /**
     * Host activity, set in onActivityCreated. Both requests are queued through it and finish its
     * loader, so neither request may be sent before that callback.
     */
    private MoheActivity mActivity;
    /**
     * Shows the window's end date as yyyy-MM-dd, and its text is read back and sent as end_date,
     * so this view also holds state.
     */
    private TextView searchDate;
    private ListView mListView;
    /**
     * Members from the last positive list response, without the signed-in user. It is null until
     * then, which the adapter treats as an empty list.
     */
    private ArrayList<ClassMember> mStudents;
    /**
     * Adapter position drawn with the highlighted background.
     */
    private int mSelection;
    private StudentAdapter mAdapter;
    /**
     * Per-day practice counts for the left graph, rebuilt on every positive statistics response.
     */
    private ArrayList<StudyGraphItem> statisticsItem;
    /**
     * Per-day progress values passed through String2Float, for the right graph.
     */
    private ArrayList<StudyGraphItem> percentStatisticsItem;
    /**
     * Signed-in user from the application, read in initViews. Its id is the first searchId and the
     * teacher_id of the member request.
     */
    private UserInfoEntity userInfo;

    public static UserAchievementChartFragment getInstance() {
        return new UserAchievementChartFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.view_settings_achievement_chart, null);
        initViews(v);

        return v;
    }

    private void initViews(View v) {
        searchDate = (TextView) v.findViewById(R.id.search_date);
        searchDate.setOnClickListener(this);
        // getDate must run here in onCreateView, so searchDate and endDate hold the window before
        // onActivityCreated sends the first statistics request.
        getDate();
        mListView = (ListView) v.findViewById(R.id.list);
        userInfo = ((SMApplication) getActivity().getApplication()).getUserInfo();
        // The member list stays visible only when idenfication_flag equals "2". Otherwise it is
        // removed from the layout, though loadData still sends the member request.
        if(!"2".equals(userInfo.idenfication_flag)) {
            mListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set before loadData and GetScoreStatistics, which both queue their requests through
        // mActivity.
        mActivity = (MoheActivity) getActivity();
        loadData();
        // Graphs start on the signed-in user; list clicks later replace searchId.
        searchId =userInfo.id;
        GetScoreStatistics(userInfo.id);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_date:
                pickDate();
                break;
        }
    }

    /**
     * Requests the member list, passing the signed-in user's id as teacher_id. A positive result
     * rebuilds mStudents, while a negative result keeps the old list. The loader is finished on
     * success and on a negative result, and finished with false on error.
     */
    public void loadData() {
        GsonRequest<ClassMemberEntity> req = GsonRequestBuilder.create(AppConfig.GETTASKSTUDENTLIST, ClassMemberEntity.class)
                .attach(this)
                .response(new Response.Listener<ClassMemberEntity>() {
                    @Override
                    public void onResponse(ClassMemberEntity response) {
                        if (response.result) {
                            mStudents = new ArrayList<ClassMember>();
                            for (ClassMember item : response.data) {
                                if (!item.id.equals(userInfo.id)) {
                                    mStudents.add(item);
                                }
                            }
                            // Row 0 is highlighted after every reload, even though the graphs keep
                            // showing searchId.
                            mSelection = 0;
                            // The adapter is attached only once. Later loads just notify it,
                            // because it reads mStudents directly.
                            if (mAdapter == null) {
                                mAdapter = new StudentAdapter();
                                mListView.setAdapter(mAdapter);
                            } else {
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                        mActivity.finishLoader();
                    }
                })
                .error(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtils.toast(mActivity, "获取班级成员列表信息失败");
                        mActivity.finishLoader(false);
                    }
                })
                .method(Request.Method.GET)
                .addParam("teacher_id", userInfo.id)
                .build();

        mActivity.addRequest(req);
    }

    /**
     * Fetches statistics for userId over the window from endDate to the text in searchDate,
     * showing the application dialog until any outcome. A positive result rebuilds both series,
     * one item per returned day in response order, and swaps in two new graph fragments: flag 0 on
     * the left for counts and flag 1 on the right for progress. A negative result or an error
     * leaves the current graphs in place.
     */
    public void GetScoreStatistics(String userId) {
        SMApplication.showDialog(mActivity);
        GsonRequest<StatisticsItemEntity> req = GsonRequestBuilder.create(AppConfig.GETSCORESTATISTICS, StatisticsItemEntity.class)
                .attach(this)
                .response(new Response.Listener<StatisticsItemEntity>() {
                    @Override
                    public void onResponse(StatisticsItemEntity response) {
                        if (response.result) {
                            statisticsItem = new ArrayList<StudyGraphItem>();
                            percentStatisticsItem = new ArrayList<StudyGraphItem>();
                            for (StatisticsItem item : response.data) {
                                // Labels keep characters 5 to 9 of practice_date, which for a
                                // yyyy-MM-dd value is the MM-dd part. A value shorter than 10
                                // characters throws StringIndexOutOfBoundsException.
                                String timeString = item.practice_date.substring(5, 10);
                                statisticsItem.add(new StudyGraphItem(timeString, Integer.valueOf(item.practice)));
                                percentStatisticsItem.add(new StudyGraphItem(timeString, String2Float(item.progress)));
                            }

                            // Each replace is executed at once, so the new graph is attached
                            // before the next transaction.
                            getChildFragmentManager().beginTransaction()
                                    .replace(R.id.view_graph_left, UserAchievementGraphFragment.getInstance(statisticsItem, 0), UserAchievementGraphFragment.class.getSimpleName())
                                    .commit();
                            getChildFragmentManager().executePendingTransactions();
                            getChildFragmentManager().beginTransaction()
                                    .replace(R.id.view_graph_right, UserAchievementGraphFragment.getInstance(percentStatisticsItem, 1), UserAchievementGraphFragment.class.getSimpleName())
                                    .commit();
                            getChildFragmentManager().executePendingTransactions();

                            SMApplication.dismissDialog();
                        } else {
                            SMApplication.dismissDialog();
                        }
                        mActivity.finishLoader();
                    }
                })
                .error(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtils.toast(mActivity, "获取作业失败");
                        mActivity.finishLoader(false);
                        SMApplication.dismissDialog();
                    }
                })
                .method(Request.Method.GET)
                .addParam("user_id", userId)
                .addParam("start_date", endDate)
                .addParam("end_date", searchDate.getText().toString())
                .build();
        mActivity.addRequest(req);
    }
    /**
     * Keeps only the characters before the first '.', then divides by ten, so "85.6" becomes "85"
     * and then 8.5. A '.' at index 0 is not cut off, so ".5" parses whole and gives 0.05. Text
     * that is not a number throws NumberFormatException.
     */
    public float String2Float(String s){
        if(s.indexOf(".")>0){
            s = s.substring(0,s.indexOf("."));
        }
        return Float.parseFloat(s)/(float)10;
    }

    private void pickDate() {
        // The picker opens on today's date, not on the date currently shown in searchDate.
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Only year, month and day are set, so the time of day stays at now, which the
                // yyyy-MM-dd format drops.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, monthOfYear);
                c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                searchDate.setText(sdf.format(c.getTime()));
                // Calendar.add crosses month and year boundaries. For example, choosing the 10th
                // of a month that follows a 30-day month gives the 25th of that earlier month.
                c.add(Calendar.DAY_OF_MONTH,-15);
                endDate = sdf.format(c.getTime());
                // Reloads for searchId so that changing the date keeps the selected member.
                GetScoreStatistics(searchId);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /**
     * Sets the default window: today as the end date shown in searchDate, and 15 days earlier in
     * endDate. It uses the same yyyy-MM-dd format as the picker.
     */
    private void getDate(){
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        searchDate.setText(sdf.format(c.getTime()));
        c.add(Calendar.DAY_OF_MONTH,-15);
        endDate = sdf.format(c.getTime());
    }

    /**
     * Holds a row's three views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        ImageView bg;
        ImageView portrait;
        TextView name;
    }

    public interface OnStudentSelectListener {
        void onStudentSelected(ClassMember pk);
    }

    /**
     * Lists mStudents by reading the outer fields directly, so callers must call
     * notifyDataSetChanged after changing mStudents or mSelection.
     */
    private class StudentAdapter extends BaseAdapter {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();

        @Override
        public int getCount() {
            // Zero until the first positive member response assigns mStudents.
            return mStudents == null ? 0 : mStudents.size();
        }

        @Override
        public ClassMember getItem(int position) {
            // Positions outside the list give null instead of throwing.
            return position >= 0 && position < getCount() ? mStudents.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.stu_settings_list_item, null);
                holder = new ViewHolder();
                holder.bg = (ImageView) convertView.findViewById(R.id.bg);
                holder.portrait = (ImageView) convertView.findViewById(R.id.portait);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The listener is set on every bind, because a recycled row must report its new
            // position, not the one it was created for. A click moves the highlight, makes that
            // member the searchId kept across date changes, and reloads the graphs.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelection = position;
                    searchId = mStudents.get(position).id;
                    GetScoreStatistics(mStudents.get(position).id);
                    mAdapter.notifyDataSetChanged();
                }
            });

            ClassMember item = getItem(position);
            // The URL joins the extra server host, a slash, pic_path and pic_name, with no
            // separator between the last two. If either part is empty, the default picture
            // replaces any image left from a recycled row.
            if (!TextUtils.isEmpty(item.pic_path) && !TextUtils.isEmpty(item.pic_name)) {
                Glide.with(mActivity)
                        .load(AppConfig.GET_EXTRA_SERVER_HOST + "/" + item.pic_path + item.pic_name)
                        .into(holder.portrait);
            } else {
                holder.portrait.setImageResource(R.drawable.user_pic_default);
            }
            holder.name.setText(item.nickname);
            // Both branches set the background, so a recycled row never keeps another position's
            // highlight.
            if (position == mSelection) {
                holder.bg.setBackgroundResource(R.drawable.back_student_cell_c);
            } else {
                holder.bg.setBackgroundResource(android.R.color.transparent);
            }
            return convertView;
        }
    }

}
