/*
 * Shows the signed-in user's feedback history as a list. Once the hosting MoheActivity is
 * attached, loadData sends a GET for the user's feedback and puts the returned entries in front of
 * mFeedbackEntity. On the first success it creates ClassCommunitysAdapter; later successes refresh
 * it. Each row shows the message, contact, time and an optional reply, plus a GridView whose own
 * GridViewAdapter shows attachment thumbnails that open a full-size viewer when tapped. Both
 * adapters read the fragment's fields directly, and rows are only bound after loadData has run, so
 * mActivity is set by then.
 */
package com.lordator.happyzebra.activity.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.lordator.base.util.ToastUtils;
import com.lordator.base.volley.GsonRequest;
import com.lordator.base.volley.toolbox.FileLoader;
import com.lordator.base.volley.toolbox.GsonRequestBuilder;
import com.lordator.happyzebra.MoheActivity;
import com.lordator.happyzebra.R;
import com.lordator.happyzebra.SMApplication;
import com.lordator.happyzebra.activity.ShowBigPicActivity;
import com.lordator.happyzebra.config.AppConfig;
import com.lordator.happyzebra.entity.FeedbackEntity;
import com.lordator.happyzebra.entity.FeedbackFuJianEntity;
import com.lordator.happyzebra.entity.FeedbackListEntity;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class FeedbackListFragment extends Fragment {

    /**
     * Overwritten by every getInstance call, so it holds only the most recently created instance,
     * which need not be the one on screen.
     */
    public static FeedbackListFragment mFeedbackListFragment;
    /**
     * Feedback entries shared by loadData and ClassCommunitysAdapter; stays null until the first
     * successful response, and the adapter's count treats null as empty.
     */
    private ArrayList<FeedbackEntity>   mFeedbackEntity;
    /**
     * Created on the first successful load; a non-null value tells later loads to call
     * notifyDataSetChanged instead of setting a new adapter.
     */
    private ClassCommunitysAdapter mAdapter;
    private MoheActivity mActivity;
    private ListView mListView;

    public static FeedbackListFragment getInstance() {
        mFeedbackListFragment = new FeedbackListFragment();
        return mFeedbackListFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback_list, null);
        mListView= (ListView) view.findViewById(R.id.list);
        mListView.setDivider(new ColorDrawable(Color.TRANSPARENT));  // 先设置透明的color
        mListView.setDividerHeight(0);                      // 再设置0高度
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast throws ClassCastException under any other host activity; loadData and both
        // adapters depend on this reference.
        mActivity = ((MoheActivity)getActivity());
        loadData();
    }

    /**
     * Sends a GET carrying the current user's id and feeds the reply into the list; it can run
     * again, and each successful reply is added in front of what is already shown.
     */
    public void loadData(){
        GsonRequest<FeedbackListEntity> req =
                GsonRequestBuilder.create(AppConfig.GETFEEDBACK, FeedbackListEntity.class)
                        .attach(this)
                        .response(new Response.Listener<FeedbackListEntity>() {
                            @Override
                            public void onResponse(FeedbackListEntity response) {
                                if (response.result) {

                                    if (mFeedbackEntity==null){
                                        mFeedbackEntity = new ArrayList<>();
                                    }
                                    // Inserting at index 0 puts the new batch ahead of earlier
                                    // entries: with 3 entries shown and a reply of 2, the list
                                    // becomes the 2 new ones followed by the old 3. Nothing is
                                    // removed or deduplicated.
                                    mFeedbackEntity.addAll(0,response.data );
                                    if (mAdapter == null) {
                                        mAdapter = new ClassCommunitysAdapter();
                                        mListView.setAdapter(mAdapter);
                                    } else {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    // A server-side failure shows the returned message and error
                                    // joined by " : "; the list keeps its current contents.
                                    ToastUtils.toast(mActivity, response.msg + " : " + response.err);
                                }
                                // Reached for both success and failure results, so the activity's
                                // finishLoader runs either way.
                                mActivity.finishLoader();
                            }
                        })
                        .error(new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A transport error reaches the activity through both finishLoader
                                // overloads, the second with false; no toast is shown and the list
                                // is unchanged.
                                mActivity.finishLoader();
                                mActivity.finishLoader(false);
                            }
                        })
                        .method(Request.Method.GET)
                        .addParam("uid", SMApplication.phone.getUserInfo().id)
                        .build();
        // The request is queued through the activity rather than sent here; the listeners above
        // run later.
        mActivity.addRequest(req);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Sets the support Fragment's private child manager field to null by reflection after the
        // base detach. If that field is missing in the support library in use, or access is
        // refused, the exception is rethrown unchecked and crashes.
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**************************************************  ditail ******************************************************/
    private class ClassCommunitysAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Null means no load has succeeded yet, which shows as an empty list.
            return mFeedbackEntity == null ? 0 : mFeedbackEntity.size();
        }

        @Override
        public FeedbackEntity getItem(int position) {
            // Positions outside 0..count-1 return null instead of throwing.
            return (position >=0 && position<getCount()) ? mFeedbackEntity.get(position):null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row has its views looked up once and gets its own GridViewAdapter. A recycled
            // row reuses the holder stored in its tag, so both the lookups and the adapter carry
            // over to the new position.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.feedback_list_item, null);
                ViewHolder holder = new ViewHolder();
                holder.lil_item = (LinearLayout) convertView.findViewById(R.id.item);
                holder.lil_re = (LinearLayout) convertView.findViewById(R.id.lil_re);
                holder.tv_create_time = (TextView) convertView.findViewById(R.id.tv_create_time);
                holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                holder.tv_contact = (TextView) convertView.findViewById(R.id.tv_contact);
                holder.gridview = (GridView) convertView.findViewById(R.id.gridview);
                holder.re_content= (TextView) convertView.findViewById(R.id.re_content);
                holder.re_time= (TextView) convertView.findViewById(R.id.re_time);

                holder.photoAdapter = new GridViewAdapter(mActivity);
                convertView.setTag(holder);
                return  doGetView(holder, position, convertView);
            }else{
                ViewHolder holder = (ViewHolder) convertView.getTag();
                return  doGetView(holder, position, convertView);
            }
        }

        /**
         * Fills a row from the entry at position. Rows are recycled, so every text, the visibility
         * and the background are set on each call, leaving nothing from the position the row
         * showed before.
         */
        private View doGetView(ViewHolder holder, int position, View convertView) {
            //数据项
            FeedbackEntity feedbackEntity = getItem(position);

            holder.tv_content.setText(feedbackEntity.content);
            holder.tv_contact.setText(feedbackEntity.contact);
            holder.re_content.setText(feedbackEntity.re_content);
            holder.re_time.setText(feedbackEntity.re_time);
            holder.tv_create_time.setText(feedbackEntity.create_time);



            // Rebinding the adapter and then swapping its list makes the grid show this entry's
            // attachments instead of those of the row's previous position.
            holder.gridview.setAdapter(holder.photoAdapter);
            holder.photoAdapter.setFujianList(feedbackEntity.fujian);

            // The reply block appears only when re_content is non-empty; TextUtils.isEmpty also
            // treats null as empty.
            if (TextUtils.isEmpty(feedbackEntity.re_content)){
                holder.lil_re.setVisibility(View.GONE);
            } else {
                holder.lil_re.setVisibility(View.VISIBLE);
            }
            // Alternating stripes: position 0 gets blue_light, 1 white, 2 blue_light, and so on.
            if (position % 2 != 0) {
                holder.lil_item.setBackgroundResource(R.color.white);
            } else {
                holder.lil_item.setBackgroundResource(R.color.blue_light);
            }
            return convertView;
        }
    }


    /**
     * Per-row cache of looked-up views plus that row's own attachment adapter, stored as the row
     * view's tag.
     */
    class ViewHolder {
        TextView tv_content;
        LinearLayout lil_item;
        LinearLayout lil_re;
        GridView gridview;
        TextView tv_contact;
        TextView tv_create_time;
        TextView re_content;
        TextView re_time;
        GridViewAdapter photoAdapter;
    }


    /********************************************** 附图 ************************************************************/
    private class GridViewAdapter extends BaseAdapter {
        /**
         * Starts empty but is replaced by reference in setFujianList, where it can become null;
         * getCount guards that case.
         */
        private ArrayList<FeedbackFuJianEntity> mFujianList = new ArrayList<>();

        public GridViewAdapter(Context mContext) { }

        @Override
        public int getCount() {
            return mFujianList == null ? 0 : mFujianList.size();
        }

        @Override
        public Object getItem(int position) {
            return mFujianList.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Keeps the caller's list object itself, then asks the grid to redraw.
         */
        public void setFujianList(ArrayList<FeedbackFuJianEntity> list) {
            this.mFujianList = list;
            this.notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GridViewHolder gridViewHolder ;
            if (convertView == null) {
                convertView = View.inflate (getActivity(), R.layout.gridview_item_image_class_community, null);

                gridViewHolder = new GridViewHolder();
                gridViewHolder.img_photo = (ImageView) convertView.findViewById(R.id.img_photo);
                convertView.setTag(gridViewHolder);
            } else {
                gridViewHolder = (GridViewHolder)convertView.getTag();
            }

            // A new listener is attached on every bind, so a recycled cell opens the attachment
            // for its current position, captured through the final parameter.
            gridViewHolder.img_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mActivity, ShowBigPicActivity.class);
                    // The viewer receives the full URL built from the host, a slash and big_pic,
                    // plus a file name that FileLoader derives from that same URL string.
                    intent.putExtra("urlpath", AppConfig.GET_EXTRA_SERVER_HOST + "/" +
                            mFujianList.get(position).big_pic);
                    intent.putExtra("picName", FileLoader.getFilenameForKey(AppConfig.GET_EXTRA_SERVER_HOST + "/" +
                            mFujianList.get(position).big_pic));
                    mActivity.startActivity(intent);
                }
            });

            // With a non-empty small_pic, Glide loads host + "/" + small_pic. Otherwise the
            // default image is set, so a recycled cell does not keep an old thumbnail.
            if (mFujianList.size() > 0) {
                if (!TextUtils.isEmpty(mFujianList.get(position).small_pic)) {

                    Glide.with(mActivity)
                            .load(AppConfig.GET_EXTRA_SERVER_HOST +"/" + mFujianList.get(position).small_pic)
                            .into(gridViewHolder.img_photo);
                } else {
                    gridViewHolder.img_photo.setImageResource(R.drawable.user_pic_default);
                }
            }


            return convertView;
        }

        class GridViewHolder {
            ImageView img_photo;
        }
    }
}
