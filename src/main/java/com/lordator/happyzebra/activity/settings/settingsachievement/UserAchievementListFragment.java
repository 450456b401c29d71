/*
 * Shows the signed-in user's score list: after the host activity exists, it sends one GET request
 * with the user's id and loads the returned scores into a list view. The views must be inflated
 * first, because the response callback puts a new adapter on the list view found in initViews. The
 * response appends items to homeWorkListItem, and the adapter reads that list by position. Each
 * row shows a running number, the music name and the score, on alternating background colours.
 */
package com.lordator.happyzebra.activity.settings.settingsachievement;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lordator.base.volley.GsonRequest;
import com.lordator.base.volley.toolbox.GsonRequestBuilder;
import com.lordator.happyzebra.MoheActivity;
import com.lordator.happyzebra.R;
import com.lordator.happyzebra.SMApplication;
import com.lordator.happyzebra.config.AppConfig;
import com.lordator.happyzebra.entity.UserInfoEntity;
import com.lordator.happyzebra.entity.UserScore;
import com.lordator.happyzebra.entity.UserScoreEntity;

import java.util.ArrayList;

public class UserAchievementListFragment extends Fragment {
    private MoheActivity mActivity;
    /**
     * Only the success callback adds to this list; the adapter reads it directly, so getCount and
     * getView always see its current contents.
     */
    private ArrayList<UserScore> homeWorkListItem = new ArrayList<>();
    private ListView homeWorkList;

    public static UserAchievementListFragment getInstance() {
        return new UserAchievementListFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.view_settings_achievement_list, null);
        initViews(view);
        return view;
    }


    private void initViews(View v) {
        homeWorkList = (ListView) v.findViewById(R.id.homework_list);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity is cached before the request is built, because both callbacks use mActivity
        // to end the loader, and the adapter uses it as its inflater context.
        mActivity = (MoheActivity) getActivity();
        showHomeWorkList();
    }

    private void showHomeWorkList() {
        // The user info comes from the application object; its id is sent as the "userid" query
        // parameter.
        UserInfoEntity userInfo = ((SMApplication) getActivity().getApplication()).getUserInfo();
        // The loading dialog goes up before the request is queued, and both the success and the
        // error listeners dismiss it.
        SMApplication.showDialog(mActivity);
        GsonRequest<UserScoreEntity> req = GsonRequestBuilder.create(AppConfig.GETUSERSCORE,
                UserScoreEntity.class).attach(this)
                .response(new Response.Listener<UserScoreEntity>() {
                    @Override
                    public void onResponse(UserScoreEntity response) {
                        // When result is false, no adapter is set, so the list stays empty, but
                        // the loader and the dialog are still closed.
                        if (response.result) {
                            for (UserScore item : response.data) {
                                homeWorkListItem.add(item);
                            }
                            // A new adapter is built on each success; it holds no copy of the data
                            // and shows whatever the shared list contains.
                            homeWorkAdapter adapter = new homeWorkAdapter(mActivity);
                            homeWorkList.setAdapter(adapter);
                        }
                        mActivity.finishLoader();
                        SMApplication.dismissDialog();
                    }
                }).error(new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error path calls finishLoader(false), while the success path uses
                        // the no-argument form.
                        mActivity.finishLoader(false);
                        SMApplication.dismissDialog();
                    }
                }).method(Request.Method.GET)
                .addParam("userid", userInfo.id).build();

        // Nothing is sent until the activity queues the request; attach(this) ties the request to
        // this fragment.
        mActivity.addRequest(req);
    }

    /**
     * Keeps the row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    class ViewHolder {
        LinearLayout item;
        TextView code;
        TextView name;
        TextView score;
    }

    private class homeWorkAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public homeWorkAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return homeWorkListItem.size();
        }

        @Override
        public Object getItem(int position) {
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
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_settings_homework_list, null);
                holder.item = (LinearLayout) convertView.findViewById(R.id.item);
                holder.code = (TextView) convertView.findViewById(R.id.item_homework_code);
                holder.name = (TextView) convertView.findViewById(R.id.item_homework_name);
                holder.score = (TextView) convertView.findViewById(R.id.item_homework_score);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The number is 1-based: position 0 shows "1", position 4 shows "5".
            holder.code.setText((position + 1) + "");
            holder.name.setText(homeWorkListItem.get(position).musicname);
            // The score is shown with a fixed text suffix appended.
            holder.score.setText(homeWorkListItem.get(position).score + "分");
            // The background is set on every bind, because a recycled row would otherwise keep the
            // colour of its old position; even rows are white and odd rows light blue.
            if (position % 2 == 0) {
                holder.item.setBackgroundResource(R.color.white);
            } else {
                holder.item.setBackgroundResource(R.color.blue_light);
            }
            return convertView;
        }
    }
}
