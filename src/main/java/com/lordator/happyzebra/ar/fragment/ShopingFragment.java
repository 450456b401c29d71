/*
 * Shows a full-screen dialog with a grid of shop items, one category at a time, built from the
 * host activity's loaded data. The left and right arrows move between categories: each handler
 * picks a list from Tool by the current type, keeps the first item's type and name, and hands the
 * list to the adapter. EventBus results arrive in onMessageEvent, which reloads the special-tools
 * list, shows toasts, starts a follow-up request or closes the dialog. The subscription lasts from
 * onCreateView to onDestroy, and the host must be an ArScanActivity, since every list load casts
 * getActivity() to it.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lordator.happyzebra.R;
import com.lordator.happyzebra.ar.adapter.MyGridViewAdapter;
import com.lordator.happyzebra.ar.bean.AddCardBean;
import com.lordator.happyzebra.ar.bean.HttpEvent;
import com.lordator.happyzebra.ar.bean.LodingBean;
import com.lordator.happyzebra.ar.bean.ShopingBean;
import com.lordator.happyzebra.ar.com.garretix.secondeditionbanma.ArScanActivity;
import com.lordator.happyzebra.ar.tool.HttpUtils;
import com.lordator.happyzebra.ar.tool.Tool;
import com.lordator.happyzebra.ar.tool.TypeValues;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ShopingFragment extends DialogFragment implements View.OnClickListener {
    LinearLayout ll_shopping;
    private ImageView iv_shopingback;
    private ImageView iv_check_left;
    private ImageView iv_check_right;
    private TextView tv_type_name;
    /**
     * Current category code, always copied from the first item of the list last shown; the arrow
     * handlers and onMessageEvent read and rewrite it, and a value outside 1 to 5 makes both
     * arrows do nothing.
     */
    private int type;
    private GridView gridView;
    private MyGridViewAdapter myGridViewAdapter;

    /**
     * The bundle stays empty; the dialog reads its data from the host activity in onCreateView,
     * not from arguments.
     */
    public static ShopingFragment newInstance(int uid) {
        Bundle args = new Bundle();
        ShopingFragment fragment = new ShopingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A full-screen black theme with no title; onCreateView then makes the window background
        // transparent so the layout sets the look.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Taps outside the window do not close it; only ll_shopping, the back image or an error in
        // onMessageEvent dismiss it.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Pairs with the unregister in onDestroy, so this dialog receives events from view
        // creation until it is destroyed.
        EventBus.getDefault().register(this);
        View view;
        // Tablets get a separate layout, but both layouts must contain every view id looked up
        // below.
        if (Tool.isTablet(getActivity())) {
            view = inflater.inflate(R.layout.fragment_shoping_table, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_shoping, container, false);
        }
        ll_shopping = (LinearLayout) view.findViewById(R.id.ll_shopping);
        ll_shopping.setOnClickListener(this);
        iv_shopingback= (ImageView) view.findViewById(R.id.iv_shopingback);
        iv_shopingback.setOnClickListener(this);
        iv_check_left = (ImageView) view.findViewById(R.id.iv_check_left);
        iv_check_left.setOnClickListener(this);
        iv_check_right = (ImageView) view.findViewById(R.id.iv_check_right);
        iv_check_right.setOnClickListener(this);
        tv_type_name= (TextView) view.findViewById(R.id.tv_type_name);
        gridView= (GridView) view.findViewById(R.id.gridView);
        //获取3D工具商品数据
        List<ShopingBean> list= Tool.getMobShoping(getActivity(), ((ArScanActivity) getActivity()).getLodingBean());
        tv_type_name.setText(list.get(0).getTypeName());
        type=list.get(0).getType();
        // The adapter also receives this fragment, which it can use as a click listener or
        // callback.
        myGridViewAdapter=new MyGridViewAdapter(getActivity(),list,this);
        gridView.setAdapter(myGridViewAdapter);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The outer layout acts as a tap-out area that closes the dialog, like the back image.
            case R.id.ll_shopping:
                this.dismiss();
                break;
            case R.id.iv_check_left:
                checkLeftType();

                break;
            case R.id.iv_check_right:
                checkRightType();
                break;
            case R.id.iv_shopingback:
                dismiss();
                break;
        }

    }



    /**
     * Steps back one category: type 1 loads shopping cards, 2 loads 3D tools, 3 food, 4 cleaning,
     * 5 special tools. The new type comes from the loaded list, so the cycle depends on the codes
     * Tool assigns; for example, if 3D tools carry type 2, a left press from 3 shows 3D tools and
     * a second press loads shopping cards.
     */
    public void  checkLeftType(){
        if (type==1){
            //获取购物卡数据
            List<ShopingBean> list= Tool.getShoppingCard(getActivity(),((ArScanActivity) getActivity()).getLodingBean());
            type=list.get(0).getType();
            tv_type_name.setText(list.get(0).getTypeName());
            myGridViewAdapter.updateData(list);
        }else if(type==2){
            //获取3D工具商品数据
            List<ShopingBean> list= Tool.getMobShoping(getActivity(),((ArScanActivity) getActivity()).getLodingBean());
            type=list.get(0).getType();
            tv_type_name.setText(list.get(0).getTypeName());
            myGridViewAdapter.updateData(list);
        }else if(type==3){
            //获取食品商品数据
            List<ShopingBean> list= Tool.getFoodShoping(getActivity(),((ArScanActivity) getActivity()).getLodingBean());
            type=list.get(0).getType();
            tv_type_name.setText(list.get(0).getTypeName());
            myGridViewAdapter.updateData(list);
        }else if(type==4){
            //获取清洁商品数据
            List<ShopingBean> list= Tool.getClearShoping(getActivity(),((ArScanActivity) getActivity()).getLodingBean());
            type=list.get(0).getType();
            tv_type_name.setText(list.get(0).getTypeName());
            myGridViewAdapter.updateData(list);
        }else if(type==5){
            //获取特殊工具商品数据
            List<ShopingBean> list= Tool.getSpecialtools(getActivity(),((ArScanActivity) getActivity()).getLodingBean());
            type=list.get(0).getType();
            tv_type_name.setText(list.get(0).getTypeName());
            myGridViewAdapter.updateData(list);
        }
    }

    /**
     * Steps forward one category: type 1 loads food, 2 cleaning, 3 special tools, 4 shopping
     * cards, 5 3D tools. Like checkLeftType, it reads the new type from the first item of the
     * loaded list.
     */
    public void  checkRightType(){
        if (type==1){
            //获取食品商品数据
            List<ShopingBean> list= Tool.getFoodShoping(getActivity(),((ArScanActivity) getActivity()).getLodingBean());
            type=list.get(0).getType();
            tv_type_name.setText(list.get(0).getTypeName());
            myGridViewAdapter.updateData(list);
        }else if(type==2){
            //获取清洁商品数据
            List<ShopingBean> list= Tool.getClearShoping(getActivity(),((ArScanActivity) getActivity()).getLodingBean());
            type=list.get(0).getType();
            tv_type_name.setText(list.get(0).getTypeName());
            myGridViewAdapter.updateData(list);
        }else if(type==3){
            //获取特殊工具商品数据
            List<ShopingBean> list= Tool.getSpecialtools(getActivity(),((ArScanActivity) getActivity()).getLodingBean());
            type=list.get(0).getType();
            tv_type_name.setText(list.get(0).getTypeName());
            myGridViewAdapter.updateData(list);
        }else if(type==4){
            //获取购物卡数据
            List<ShopingBean> list= Tool.getShoppingCard(getActivity(),((ArScanActivity) getActivity()).getLodingBean());
            type=list.get(0).getType();
            tv_type_name.setText(list.get(0).getTypeName());
            myGridViewAdapter.updateData(list);

        }else if(type==5){
            //获取3D工具商品数据
            List<ShopingBean> list= Tool.getMobShoping(getActivity(),((ArScanActivity) getActivity()).getLodingBean());
            type=list.get(0).getType();
            tv_type_name.setText(list.get(0).getTypeName());
            myGridViewAdapter.updateData(list);
        }
    }





    /**
     * Thread mode MAIN delivers the event on the UI thread, so the view and adapter updates below
     * can run directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HttpEvent event) {
        // Tool data changed, so the grid switches to the special-tools category with freshly read
        // data.
        if (event.getCode() == TypeValues.EVENTBUS_UPDATE_TOOL) {
            List<ShopingBean> list= Tool.getSpecialtools(getActivity(),((ArScanActivity) getActivity()).getLodingBean());
            type=list.get(0).getType();
            tv_type_name.setText(list.get(0).getTypeName());
            myGridViewAdapter.updateData(list);
        } else if (event.getCode() == TypeValues.EVENTBUS_TOOLTOW_FAILURES) {
            Toast.makeText(getActivity(), "请稍后请求", Toast.LENGTH_SHORT).show();
        } else if (event.getCode() == TypeValues.EVENTBUS_TOOLTOW_SUCCESS) {
            //Gson解析AddCardBean数据
            Gson gson = new Gson();
            // A result code of 0 starts a request for the base information and 1 shows the
            // server's message; any other code is ignored.
            AddCardBean addCardBean = gson.fromJson(event.getJson(), AddCardBean.class);
            if (addCardBean.getCode() == 0) {
                // Called on the main thread already, so Activity.runOnUiThread runs this Runnable
                // at once rather than queuing it.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //请求基本信息数据
                        HttpUtils httpUtils = new HttpUtils(getActivity());
                        httpUtils.getBanMaMessage("http://api.ar-service.example/index.php?c=api&a=getZebraMsg&uid=" + ((ArScanActivity) getActivity()).getUserID());

                    }
                });

            } else if (addCardBean.getCode() == 1) {
                Toast.makeText(getActivity(), addCardBean.getMsg(), Toast.LENGTH_SHORT).show();
            }
        } else if (event.getCode() == TypeValues.EVENTBUS_MESSAGE_FAILURES) {
            // Delivered on the main thread, which already has a running Looper
            Toast.makeText(getActivity(), "网络请求失败", Toast.LENGTH_SHORT).show();
            // After a failed request the dialog closes instead of showing stale data.
            this.dismiss();

        } else if (event.getCode() == TypeValues.EVENTBUS_MESSAGE_SUCCESS) {
            //解析获取斑马宝宝的全部信息
            Gson gson = new Gson();
            final LodingBean lodingBean = gson.fromJson(event.getJson(), LodingBean.class);
            if (lodingBean.getCode() == 0) {
                //更新UI
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((ArScanActivity) getActivity()).setLodingBean(lodingBean);

                    }
                });

                List<ShopingBean> list= Tool.getSpecialtools(getActivity(),((ArScanActivity) getActivity()).getLodingBean());
                type=list.get(0).getType();
                tv_type_name.setText(list.get(0).getTypeName());
                myGridViewAdapter.updateData(list);
                Toast.makeText(getActivity(), "激活成功", Toast.LENGTH_SHORT).show();

            } else {
                // Any code other than 0 counts as a failure and closes the dialog.
                Toast.makeText(getActivity(), "更新斑马信息失败", Toast.LENGTH_SHORT).show();
                this.dismiss();
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops event delivery once the fragment is destroyed, so no handler touches a view that
        // no longer exists.
        EventBus.getDefault().unregister(this);
    }
}
