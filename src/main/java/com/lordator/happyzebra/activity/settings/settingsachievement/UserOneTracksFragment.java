/*
 * Lists the user's music pieces, filtered by the keyword in the search box, and charts practice
 * statistics for a tapped piece in two child graph fragments. On the left is the practice count
 * and on the right the progress value. Both graphs cover a window from the shown date back 15
 * days: searchDate holds the later date and endDate holds the earlier one. onActivityCreated and
 * the search actions call loadData, which replaces mMusicList and clears the selection. A row tap
 * stores searchId and requests the statistics, and picking a date recomputes the window and
 * requests them again for the stored searchId.
 */
package com.lordator.happyzebra.activity.settings.settingsachievement;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lordator.base.util.ToastUtils;
import com.lordator.base.volley.GsonRequest;
import com.lordator.base.volley.toolbox.GsonRequestBuilder;
import com.lordator.happyzebra.MoheActivity;
import com.lordator.happyzebra.R;
import com.lordator.happyzebra.SMApplication;
import com.lordator.happyzebra.activity.settings.settingsachievement.graph.StudyGraphItem;
import com.lordator.happyzebra.config.AppConfig;
import com.lordator.happyzebra.entity.MusicMeaasgeEntity;
import com.lordator.happyzebra.entity.MusicMeaasgeItem;
import com.lordator.happyzebra.entity.StatisticsItem;
import com.lordator.happyzebra.entity.StatisticsItemEntity;
import com.lordator.happyzebra.entity.UserInfoEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class UserOneTracksFragment extends Fragment implements View.OnClickListener {
    private UserInfoEntity userInfo;
    private TextView searchDate;
    private ListView mListView;
    /**
     * Holds the keyword sent by the latest loadData call; an empty box sends an empty keyword.
     */
    private String musicSearchText = "";
    private MoheActivity mActivity;
    private MusicListAdapter mAdapter;
    private ArrayList<MusicMeaasgeItem> mMusicList = new ArrayList<>();
    private EditText musicSearch;
    private View mSearch;
    /**
     * Holds the position of the highlighted row; -1 means no row is highlighted.
     */
    private int mSelection = -1;
    /**
     * Holds the practice counts per date for the left graph; percentMusicItem holds the scaled
     * progress values for the right graph.
     */
    private ArrayList<StudyGraphItem> musicItem;
    private ArrayList<StudyGraphItem> percentMusicItem;

    /**
     * Holds the date 15 days before the shown date; it is sent as "start_date", not as the end.
     */
    private String endDate;
    /**
     * Holds the id of the last tapped piece; every successful list reload resets it to null.
     */
    private String searchId;

    public static UserOneTracksFragment getInstance() {
        return new UserOneTracksFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_settings_achievement_tracks, null);
        initViews(view);
        return view;
    }

    private void initViews(View v) {
        searchDate = (TextView) v.findViewById(R.id.search_date);
        searchDate.setOnClickListener(this);
        // This call must come after searchDate is found, because it writes today's date into it
        // and sets endDate.
        getDate();
        mListView = (ListView) v.findViewById(R.id.list);
        // The user info is read here so that loadData, first called from onActivityCreated,
        // already has the user id.
        userInfo = ((SMApplication) getActivity().getApplication()).getUserInfo();
        musicSearch = (EditText) v.findViewById(R.id.music_search);
        mSearch = v.findViewById(R.id.seach);
        mSearch.setOnClickListener(this);
        // Every editor action reloads the list; returning false leaves the action unconsumed, so
        // the default handling still runs.
        musicSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                loadData();
                return false;
            }
        });
        // Both graph slots start with empty graphs (null data, 0 for the left and 1 for the
        // right); executePendingTransactions applies each replacement at once.
        getChildFragmentManager().beginTransaction().replace(R.id.view_graph_left,

                UserAchievementGraphFragment.getInstance(null, 0), UserAchievementGraphFragment.class.getSimpleName()).commit();
        getChildFragmentManager().executePendingTransactions();
        getChildFragmentManager().beginTransaction().replace(R.id.view_graph_right,
                UserAchievementGraphFragment.getInstance(null, 1),
                UserAchievementGraphFragment.class.getSimpleName()).commit();
        getChildFragmentManager().executePendingTransactions();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mActivity must be set before loadData, which queues the request through it and uses it
        // in both callbacks.
        mActivity = (MoheActivity) getActivity();
        loadData();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_date:
                pickDate();
                break;
            case R.id.seach:
                loadData();
                break;
        }
    }

    public void loadData() {
        musicSearchText = musicSearch.getText().toString();
        GsonRequest<MusicMeaasgeEntity> req = GsonRequestBuilder.create(AppConfig.GETUSERMUSICLIST,
                MusicMeaasgeEntity.class).attach(this)
                .response(new Response.Listener<MusicMeaasgeEntity>() {
                    @Override
                    public void onResponse(MusicMeaasgeEntity response) {
                        if (response.result) {
                            // The field gets a new list, and the adapter reads mMusicList from the
                            // outer class, so notifyDataSetChanged is enough to show the new rows.
                            mMusicList = new ArrayList<>();
                            // The earlier pick is not a row of the new list
                            mSelection = -1;
                            searchId = null;
                            for (MusicMeaasgeItem item : response.data) {
                                mMusicList.add(item);
                            }
                            // The first successful load creates and sets the adapter; later loads
                            // reuse it.
                            if (mAdapter == null) {
                                mAdapter = new MusicListAdapter();
                                mListView.setAdapter(mAdapter);
                            } else {
                                mAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // When result is false, the old list and selection stay, and only a
                            // toast is shown.
                            ToastUtils.toast(mActivity, "获取数据失败");
                        }
                        mActivity.finishLoader();
                    }
                }).error(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtils.toast(mActivity, "获取数据失败");
                        mActivity.finishLoader(false);
                    }
                }).method(Request.Method.GET)
                .addParam("user_id", userInfo.id)
                .addParam("keyword", musicSearchText).build();
        mActivity.addRequest(req);
    }

    public void GetMusicStatistics(String musicid) {
        // searchId stays null until a row is tapped, so picking a date before that only shows the
        // alert.
        if (musicid == null) {
            ToastUtils.alert(mActivity, "没有指定曲目");
        } else {
            SMApplication.showDialog(mActivity);
            GsonRequest<StatisticsItemEntity> req = GsonRequestBuilder.create(AppConfig.GETMUSICSCORESTATISTICS,
                    StatisticsItemEntity.class).attach(this)
                    .response(new Response.Listener<StatisticsItemEntity>() {
                        @Override
                        public void onResponse(StatisticsItemEntity response) {
                            if (response.result) {
                                musicItem = new ArrayList<>();
                                percentMusicItem = new ArrayList<>();
                                for (StatisticsItem item : response.data) {
                                    // practice_date is expected in yyyy-MM-dd form with at least
                                    // 10 characters; characters 5 to 9 give the MM-dd label on the
                                    // graph axis.
                                    String timeString = item.practice_date.substring(5, 10);
                                    // practice must be an integer string, or Integer.valueOf
                                    // throws NumberFormatException.
                                    musicItem.add(new StudyGraphItem(timeString, Integer.valueOf(item.practice)));
                                    percentMusicItem.add(new StudyGraphItem(timeString, String2Float(item.progress)));
                                }
                                // Each success replaces both graph fragments with new instances
                                // built from the new data, using the same slot index (0 for left,
                                // 1 for right) as the empty start.
                                getChildFragmentManager().beginTransaction().replace(R.id.view_graph_left,
                                        UserAchievementGraphFragment.getInstance(musicItem, 0),
                                        UserAchievementGraphFragment.class.getSimpleName()).commit();
                                getChildFragmentManager().executePendingTransactions();

                                getChildFragmentManager().beginTransaction().replace(R.id.view_graph_right,
                                        UserAchievementGraphFragment.getInstance(percentMusicItem, 1),
                                        UserAchievementGraphFragment.class.getSimpleName()).commit();
                                getChildFragmentManager().executePendingTransactions();
                            }
                            mActivity.finishLoader();
                            SMApplication.dismissDialog();
                        }
                    }).error(new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ToastUtils.toast(mActivity, "获取作业失败");
                            mActivity.finishLoader(false);
                            SMApplication.dismissDialog();
                        }
                    }).method(Request.Method.GET)
                    .addParam("user_id", userInfo.id)
                    .addParam("music_id", musicid)
                    .addParam("start_date", endDate)
                    .addParam("end_date", searchDate.getText().toString())
                    .build();

            mActivity.addRequest(req);
        }
    }

    /**
     * Drops any fractional part, then divides by 10: "875.5" becomes "875" and then 87.5, and "50"
     * becomes 5.0. Because the check is indexOf greater than 0, a string that begins with "." is
     * parsed whole, so ".5" gives 0.05.
     */
    public float String2Float(String number) {
        String integerText = number;
        if (number.indexOf(".") > 0) {
            integerText = number.substring(0, number.indexOf("."));
        }
        return Float.parseFloat(integerText) / 10;
    }

    private void pickDate() {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(mActivity,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar c = Calendar.getInstance();
                        c.set(Calendar.YEAR, year);
                        c.set(Calendar.MONTH, monthOfYear);
                        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        // This is the same pattern getDate uses, so a picked date and the default
                        // date have the same text form.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        searchDate.setText(sdf.format(c.getTime()));
                        // Calendar carries the 15-day subtraction across month and year
                        // boundaries.
                        c.add(Calendar.DATE,-15);
                        endDate = sdf.format(c.getTime());
                        // Uses the piece tapped last; before any tap, or after a list reload,
                        // searchId is null and only the alert appears.
                        GetMusicStatistics(searchId);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    private void getDate() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        searchDate.setText(sdf.format(c.getTime()));
        c.add(Calendar.DATE,-15);
        endDate = sdf.format(c.getTime());
    }

    private class MusicListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMusicList == null ? 0 : mMusicList.size();
        }

        @Override
        public MusicMeaasgeItem getItem(int position) {
            // Positions outside 0 to getCount()-1 return null instead of throwing.
            if (position >= 0 && position < getCount()) {
                return mMusicList.get(position);
            }

            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_settings_music_list, null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.item_music_name);
                holder.item = (LinearLayout) convertView.findViewById(R.id.item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A new listener is set on every bind and captures that bind's position, so a recycled
            // row reports the row it currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is stored first so that a later date pick reuses it; the row is then
                    // highlighted, and the redraw moves the gray background to it.
                    searchId = mMusicList.get(position).id;
                    GetMusicStatistics(mMusicList.get(position).id);
                    mSelection = position;
                    mAdapter.notifyDataSetChanged();
                }
            });
            holder.name.setText(mMusicList.get(position).musicname);
            // The stripes are the reverse of the score list: even rows are light blue and odd rows
            // are white. They are reset on every bind.
            if (position % 2 == 0) {
                holder.item.setBackgroundResource(R.color.blue_light);
            } else {
                holder.item.setBackgroundResource(R.color.white);
            }
            // The gray highlight is applied after the stripe, so it overrides it for the selected
            // row only.
            if (position == mSelection) {
                holder.item.setBackgroundResource(R.color.gray);
            }
            return convertView;
        }
    }

    /**
     * Only this fragment's adapter uses this holder; it keeps just the name text and the row
     * layout.
     */
    class ViewHolder {
        TextView name;
        LinearLayout item;
    }
}
