/*
 * Shows a list of tool items in a RecyclerView and acts on taps on their icons, working against
 * the hosting ArScanActivity, which every cast in the file requires the context to be. A tap is
 * dispatched by item type. Type 5 calls Tool.showHalo. Type 6 sends a card verification request.
 * Type 7 toggles the wing, crown or cloud flag on the activity and pushes the combined state to
 * the scene. Any other type consumes one unit of the tool through HttpUtils, first asking for
 * confirmation through WarnFragment when showDialog says so. Replies arrive as HttpEvent objects
 * through EventBus in onMessageEvent. That method reads the id, type, number and position recorded
 * at tap time, and clears isUsingTools, which blocks further taps while a tool request is pending.
 */
package com.lordator.happyzebra.ar.adapter;

import android.annotation.TargetApi;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lordator.happyzebra.R;
import com.lordator.happyzebra.ar.bean.AddCardBean;
import com.lordator.happyzebra.ar.bean.HttpEvent;
import com.lordator.happyzebra.ar.bean.LodingBean;
import com.lordator.happyzebra.ar.bean.ToolsBean;
import com.lordator.happyzebra.ar.com.garretix.secondeditionbanma.ArScanActivity;
import com.lordator.happyzebra.ar.fragment.WarnFragment;
import com.lordator.happyzebra.ar.tool.HttpUtils;
import com.lordator.happyzebra.ar.tool.Tool;
import com.lordator.happyzebra.ar.tool.TypeValues;
import com.lordator.happyzebra.ar.view.SGTextView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ToolsAdapter extends RecyclerView.Adapter<ToolsAdapter.ViewHolder> {

    /**
     * Used for all three network calls (userCard, userTool, getBanMaMessage); the event codes
     * handled in onMessageEvent are named after these calls.
     */
    private final HttpUtils httpUtils;
    Context context;
    List<ToolsBean> list;
    private OkHttpClient client;
    /**
     * The constructor always overwrites this, and it is put into the query of every request.
     */
    private int uid = 1176;
    /**
     * id, type, number and position form a snapshot of the item tapped last, because
     * onMessageEvent needs them when the reply arrives and no longer has the ViewHolder.
     */
    private int id;
    private int type;
    private int number;
    private int position;
    /**
     * While true, onClick ignores every icon tap, so a second use cannot start before the first
     * reply is handled.
     */
    private boolean isUsingTools = false;

    /**
     * Registers with EventBus here, so the adapter receives HttpEvent posts from the moment it
     * exists until unregisterEventBus is called.
     */
    public ToolsAdapter(Context context, List<ToolsBean> list, int uid) {
        this.context = context;
        this.list = list;
        this.uid = uid;
        initOkHttp();
        EventBus.getDefault().register(this);
        httpUtils = new HttpUtils(context);
    }

    /**
     * Lets the owner set or clear the busy guard from outside.
     */
    public void setUsingTools(boolean usingTools) {
        isUsingTools = usingTools;
    }

    /**
     * Both connect and read time out after 10 seconds.
     */
    private void initOkHttp() {
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = null;
        // Tablets get a separate item layout, and both layouts must provide iv_tool_icon and
        // tv_number for the ViewHolder lookups.
        if (Tool.isTablet(context)) {
            view = View.inflate(context, R.layout.tool_item_table, null);
        } else {
            view = View.inflate(context, R.layout.tool_item, null);
        }
        return new ViewHolder(view);
    }

    /**
     * A single ColorMatrix is shared across all binds, and each bind calls setSaturation before
     * building a new filter, so the result does not depend on earlier binds.
     */
    private ColorMatrixColorFilter grayColorFilter;
    ColorMatrix cm = new ColorMatrix();

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {

        ToolsBean toolsBean = list.get(position);
        viewHolder.iv_tool_icon.setImageBitmap(toolsBean.getIcon());
        // The filter is set on every branch because ViewHolders are recycled: a grey filter left
        // from a non-clickable type 7 item would otherwise stay on a recycled row. Only type 7
        // items can be grey (saturation 0, when isClick is false); every other type is always
        // shown in full colour.
        if (toolsBean.getType() == 7) {

            if (toolsBean.isClick()) {
                cm.setSaturation(1);
                grayColorFilter = new ColorMatrixColorFilter(cm);
                //彩色
                viewHolder.iv_tool_icon.setColorFilter(grayColorFilter);
            } else {
                cm.setSaturation(0);
                grayColorFilter = new ColorMatrixColorFilter(cm);
                //灰色
                viewHolder.iv_tool_icon.setColorFilter(grayColorFilter);
            }
        } else {
            cm.setSaturation(1);
            grayColorFilter = new ColorMatrixColorFilter(cm);
            //彩色
            viewHolder.iv_tool_icon.setColorFilter(grayColorFilter);
        }
        // Visibility is set in both directions for the same recycling reason.
        if (!toolsBean.isShowNumber()) {
            viewHolder.tv_number.setVisibility(View.GONE);
        } else {
            viewHolder.tv_number.setVisibility(View.VISIBLE);

            // Type 6 rows show the card value instead of the count; for example a tool with number
            // 3 shows "3".
            if (toolsBean.getType() == 6) {
                viewHolder.tv_number.setText(toolsBean.getCradValue() + "");
            } else {
                viewHolder.tv_number.setText(toolsBean.getNumber() + "");
            }
            viewHolder.tv_number.setStyle("", "", "", 3f, 15);
            viewHolder.tv_number.setShadowLayer(2, 0, 2, "");

        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Only the icon has a click listener, so taps elsewhere on the row do nothing.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView iv_tool_icon;
        private final SGTextView tv_number;

        public ViewHolder(View itemView) {
            super(itemView);

            iv_tool_icon = (ImageView) itemView.findViewById(R.id.iv_tool_icon);
            iv_tool_icon.setOnClickListener(this);
            tv_number = (SGTextView) itemView.findViewById(R.id.tv_number);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_tool_icon:

                    // Every branch below is skipped while a tool request is pending.
                    if (!isUsingTools) {


                        if (list.get(getPosition()).getType() == 5) {
                            Tool.showHalo(getPosition(), context, list.get(getPosition()).getNumber());
                        } else if (list.get(getPosition()).getType() == 6) {

                            // The card is identified by its serial; the outcome arrives as a
                            // USERCARD event code.
                            httpUtils.userCard("http://api.zoo-service.example/Zebra_ar/index.php?c=api&a=cardVerify&uid=" + uid + "&card_sn=" + list.get(getPosition()).getCardsn());

                        } else if (list.get(getPosition()).getType() == 7) {
                            // Each equipment name follows one pattern: a non-clickable item only
                            // shows a toast, and otherwise the flag is toggled, so 0 becomes 1
                            // (show) and anything else becomes 0 (hide).
                            if ("wing".equals(list.get(getPosition()).getEquipname())) {
                                if (!list.get(getPosition()).isClick()) {
                                    Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                                    return;
                                } else {
                                    if (((ArScanActivity) context).getHaveWing() == 0) {
                                        showWing(1);
                                    } else {
                                        showWing(0);
                                    }
                                }
                            } else if ("crown".equals(list.get(getPosition()).getEquipname())) {
                                if (!list.get(getPosition()).isClick()) {
                                    Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                                    return;
                                } else {
                                    if (((ArScanActivity) context).getHaveCrown() == 0) {
                                        showCrown(1);
                                    } else {
                                        showCrown(0);
                                    }
                                }
                            } else if ("clound".equals(list.get(getPosition()).getEquipname())) {
                                if (!list.get(getPosition()).isClick()) {
                                    Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                                    return;
                                } else {
                                    if (((ArScanActivity) context).getHaveCloud() == 0) {
                                        showCloud(1);
                                    } else {
                                        showCloud(0);
                                    }
                                }
                            }
                        } else {
                            // A count of 0 stops here, so no request is sent for a tool the user
                            // has run out of.
                            if (list.get(getPosition()).getNumber() == 0) {
                                Toast.makeText(context, "", Toast.LENGTH_SHORT).show();

                                return;
                            } else {

//使用道具接口 uid：用户id，prop_id：道具id，use_num：数量
                                id = list.get(getPosition()).getProp_id();
                                // The snapshot is taken before either branch, so both the direct
                                // request and the confirmed one after the dialog have it.
                                type = list.get(getPosition()).getType();
                                number = list.get(getPosition()).getNumber();
                                position = getPosition();
                                // For types 1 to 3 with a current value above 1000 the user
                                // confirms first; otherwise the guard is set and one unit is
                                // requested at once.
                                if (showDialog(list.get(getPosition()).getType())) {
                                    FragmentTransaction ft = ((ArScanActivity) context).getFragmentManager().beginTransaction();
                                    WarnFragment.newInstance(ToolsAdapter.this).show(ft, "0");
                                } else {
                                    isUsingTools = true;
                                    httpUtils.userTool("http://api.zoo-service.example/Zebra_ar/index.php?c=api&a=zebraOperate&uid=" + uid + "&prop_id=" + list.get(getPosition()).getProp_id() + "&use_num=" + 1);

                                }

                            }
                        }


                    }
                    break;
            }
        }
    }

    /**
     * The setter runs before the message is built, so the message already carries the new status.
     * The four states are joined with colons in the order wing, crown, cloud, halo, for example
     * 1:0:0 followed by the halo state.
     */
    public void showWing(int status) {
        ((ArScanActivity) context).setHaveWing(status);
        ((ArScanActivity) context).getScene().sendMessage("request:NativeJsBinding.PropShow", new String[]{((ArScanActivity) context).getHaveWing() + ":" + ((ArScanActivity) context).getHaveCrown() + ":" + ((ArScanActivity) context).getHaveCloud() + ":" + ((ArScanActivity) context).getHaloState()});
    }

    /**
     * Same pattern as showWing, but only the cloud flag changes.
     */
    public void showCloud(int status) {
        ((ArScanActivity) context).setHaveCloud(status);
        ((ArScanActivity) context).getScene().sendMessage("request:NativeJsBinding.PropShow", new String[]{((ArScanActivity) context).getHaveWing() + ":" + ((ArScanActivity) context).getHaveCrown() + ":" + ((ArScanActivity) context).getHaveCloud() + ":" + ((ArScanActivity) context).getHaloState()});

    }

    /**
     * Same pattern as showWing, but only the crown flag changes.
     */
    public void showCrown(int status) {
        ((ArScanActivity) context).setHaveCrown(status);
        ((ArScanActivity) context).getScene().sendMessage("request:NativeJsBinding.PropShow", new String[]{((ArScanActivity) context).getHaveWing() + ":" + ((ArScanActivity) context).getHaveCrown() + ":" + ((ArScanActivity) context).getHaveCloud() + ":" + ((ArScanActivity) context).getHaloState()});

    }

    /**
     * Must be called when the adapter is discarded; otherwise EventBus keeps the adapter
     * registered and goes on delivering events to it.
     */
    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);

    }

    /**
     * Swaps the whole list reference and redraws every row.
     */
    public void updateData(List<ToolsBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Type 1 checks mood, type 2 amnual and type 3 clean in the activity's current LodingBean. It
     * returns true only when that value is above 1000: mood 1200 gives true and 1000 gives false.
     * Any other type gives false. The bean chain is dereferenced, so it must already be loaded.
     */
    public boolean showDialog(int toolType) {
        boolean isShow = false;
        if (toolType == 1) {
            if (((ArScanActivity) context).getLodingBean().getZebra_data().getZebra_value().getMood() > 1000) {
                isShow = true;
            } else {
                isShow = false;
            }
        } else if (toolType == 2) {
            if (((ArScanActivity) context).getLodingBean().getZebra_data().getZebra_value().getAmnual() > 1000) {
                isShow = true;
            } else {
                isShow = false;
            }
        } else if (toolType == 3) {
            if (((ArScanActivity) context).getLodingBean().getZebra_data().getZebra_value().getClean() > 1000) {
                isShow = true;
            } else {
                isShow = false;
            }
        }

        return isShow;
    }

    /**
     * Every reply is routed by its event code; branches that end a tool or card request clear
     * isUsingTools so taps work again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final HttpEvent event) {
        ((ArScanActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event.getCode() == TypeValues.EVENTBUS_MESSAGE_FAILURES) {
                    Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                }
                else if (event.getCode() == TypeValues.EVENTBUS_MESSAGE_SUCCESS) {
                    // A successful zebra-data fetch replaces the activity's bean only when the
                    // server code is 0.
                    Gson gson = new Gson();
                    LodingBean fromJson = gson.fromJson(event.getJson(), LodingBean.class);
                    if (fromJson.getCode() == 0) {
                        ((ArScanActivity) context).setLodingBean(fromJson);
                    } else {
                        Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                    }
                } else if (event.getCode() == TypeValues.EVENTBUS_USERTOOLS_FAILURES) {
                    // A failed tool request releases the guard so the user can try again.
                    Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                    isUsingTools = false;
                } else if (event.getCode() == TypeValues.EVENTBUS_USERTOOLS_SUCCESS) {
                    Gson gson = new Gson();
                    LodingBean fromJson = gson.fromJson(event.getJson(), LodingBean.class);
                    if (fromJson.getCode() == 0) {
                        // Each progress bar is animated from the value in the activity's old bean
                        // to the value in the reply, using the tapped type: 1 mood, 2 amnual, 3
                        // clean. The old bean is replaced only further down; swapping earlier
                        // would make both values equal.
                        if (type == 1) {
                            Tool.setProgress(((ArScanActivity) context).getProgress_tow(), ((ArScanActivity) context).getLodingBean().getZebra_data().getZebra_value().getMood(), fromJson.getZebra_data().getZebra_value().getMood(), (ArScanActivity) context);
                        } else if (type == 2) {
                            Tool.setProgress(((ArScanActivity) context).getProgress_tri(), ((ArScanActivity) context).getLodingBean().getZebra_data().getZebra_value().getAmnual(), fromJson.getZebra_data().getZebra_value().getAmnual(), (ArScanActivity) context);
                        } else if (type == 3) {
                            Tool.setProgress(((ArScanActivity) context).getProgress_one(), ((ArScanActivity) context).getLodingBean().getZebra_data().getZebra_value().getClean(), fromJson.getZebra_data().getZebra_value().getClean(), (ArScanActivity) context);
                        }

                        // The status is worked out from the reply's new values and sent to the
                        // scene only when it is non-empty.
                        String status = Tool.judgeBanMaStatu(context, fromJson.getZebra_data().getZebra_value().getAmnual(), fromJson.getZebra_data().getZebra_value().getMood(), fromJson.getZebra_data().getZebra_value().getClean());
                        if (!TextUtils.isEmpty(status) && status != null) {
                            //发送更新版马的状态
                            ((ArScanActivity) context).getScene().sendMessage("request:NativeJsBinding.EnterState", new String[]{status});
                        }
                        // The count is reduced from the snapshot, not from the list, and written
                        // back at the stored position: a snapshot number of 3 becomes 2.
                        int changeNumber = number - 1;
                        list.get(position).setNumber(changeNumber);
                        notifyDataSetChanged();
                        ((ArScanActivity) context).setLodingBean(fromJson);
                        ((ArScanActivity) context).getScene().sendMessage("request:NativeJsBinding.playAnim", new String[]{id + ""});

                        // Cleared only after the list, the bean and the scene have all been
                        // updated.
                        isUsingTools = false;

                    } else {

                        // Shows the server's msg text with the toast.
                        Toast.makeText(context, "" + fromJson.getMsg(), Toast.LENGTH_SHORT).show();
                        isUsingTools = false;
                    }
                } else if (event.getCode() == TypeValues.EVENTBUS_WARN_OK_SUCCESS) {
                    // Sent after the user confirms the dialog, using the item at the stored
                    // position and the same query as a direct use.
                    httpUtils.userTool("http://api.zoo-service.example/Zebra_ar/index.php?c=api&a=zebraOperate&uid=" + uid + "&prop_id=" + list.get(position).getProp_id() + "&use_num=" + 1);

                } else if (event.getCode() == TypeValues.EVENTBUS_USERCARD_FAILURES) {
                    Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                    isUsingTools = false;
                } else if (event.getCode() == TypeValues.EVENTBUS_USERCARD_SUCCESS) {
                    Gson gson = new Gson();
                    AddCardBean fromJson = gson.fromJson(event.getJson(), AddCardBean.class);
                    // After a card is accepted, getBanMaMessage is called to fetch the zebra data
                    // again; a rejected card releases the guard instead.
                    if (fromJson.getCode() == 0) {
                        //更新本地记录
                        Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                        httpUtils.getBanMaMessage("http://api.zoo-service.example/Zebra_ar/index.php?&c=api&a=getZebraMsg&uid=" + uid);
                    } else {
                        Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                        isUsingTools = false;
                    }
                }
            }
        });

    }

}
