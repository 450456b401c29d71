/*
 * Shows a purchase dialog for one shop item, where the user picks a quantity with plus and minus
 * buttons and confirms a buyProps request for the current user. Affordability is checked against
 * the gold in the hosting ArScanActivity's LodingBean, both when the view is built and on each
 * plus click. The server's reply arrives as an HttpEvent on the default EventBus. On success it is
 * parsed as a LodingBean that replaces the activity's data and refreshes its score text, and then
 * the dialog closes. The host must be an ArScanActivity whose LodingBean already holds zebra data
 * before the dialog is shown.
 */
package com.lordator.happyzebra.ar.fragment;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lordator.happyzebra.R;
import com.lordator.happyzebra.ar.bean.HttpEvent;
import com.lordator.happyzebra.ar.bean.LodingBean;
import com.lordator.happyzebra.ar.bean.ShopingBean;
import com.lordator.happyzebra.ar.com.garretix.secondeditionbanma.ArScanActivity;
import com.lordator.happyzebra.ar.tool.HttpUtils;
import com.lordator.happyzebra.ar.tool.Tool;
import com.lordator.happyzebra.ar.tool.TypeValues;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 购买商品弹窗
 */
public class BayShopingFragment extends DialogFragment implements View.OnClickListener{

    private ShopingBean shopingBean;
    private ImageView iv_icon;
    private ImageView iv_minussign;
    private ImageView iv_plus;
    private EditText et_number;
    private Button but_ok;
    private Button but_cancel;
    /**
     * Chosen quantity, kept at 1 or more by the minus button and copied into et_number on every
     * change.
     */
    private int number = 1;
    /**
     * Read from the activity in onCreateView rather than from the arguments.
     */
    private int userID;
    private HttpUtils httpUtils;
    private LinearLayout ll_buts;
    private ProgressBar bay_shoping_pro;
    /**
     * Result of beyondGold(0, score), i.e. whether even one item costs more than the owned gold;
     * computed once in onCreateView and used to block the OK button.
     */
    private boolean beyondGold;


    /**
     * No-argument constructor used when the system recreates the dialog; shopingBean is then null
     * and rebuilt in onCreate.
     */
    public BayShopingFragment() {
    }

    /**
     * Keeps the caller's bean, including its Bitmap, in the field; the arguments are only the
     * fallback for recreation.
     */
    public BayShopingFragment(ShopingBean shopingBean) {
        this.shopingBean = shopingBean;
    }

    public static BayShopingFragment newInstance(ShopingBean shopingBean) {

        Bundle args = new Bundle();
        //系统重建弹窗时从参数取回商品
        args.putParcelable("icon", shopingBean.getIcon());
        args.putInt("score", shopingBean.getScore());
        args.putInt("proId", shopingBean.getProId());
        BayShopingFragment fragment = new BayShopingFragment(shopingBean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // Only icon, score and proId are restored, so any other ShopingBean fields stay at their
        // defaults after recreation.
        if (shopingBean == null) {
            shopingBean = new ShopingBean();
            shopingBean.setIcon((Bitmap) getArguments().getParcelable("icon"));
            shopingBean.setScore(getArguments().getInt("score"));
            shopingBean.setProId(getArguments().getInt("proId"));
        }
        //初始化请求
        httpUtils = new HttpUtils(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);//不显示标题栏
        //去掉弹出框边上的白色边角
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //注册广播
        EventBus.getDefault().register(this);
        View rootView=null;
        //平板和手机的判断各种
        if (Tool.isTablet(getActivity())){
            rootView = inflater.inflate(R.layout.fragment_bay_shoping_table, container, false);
        }else{
            rootView = inflater.inflate(R.layout.fragment_bay_shoping, container, false);
        }
        // The cast requires ArScanActivity as host; userID is taken from it each time the view is
        // built.
        userID = ((ArScanActivity) getActivity()).getUserID();
        //判断是否能够购买
        beyondGold = beyondGold(0, shopingBean.getScore());
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //id的找寻和set东西
        but_cancel = (Button) view.findViewById(R.id.but_cancel);
        //设置监听
        but_cancel.setOnClickListener(this);

        but_ok = (Button) view.findViewById(R.id.but_ok);
        //设置监听
        but_ok.setOnClickListener(this);

        //设置图片
        iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
        // The bitmap comes straight from shopingBean, either the caller's or the one restored from
        // the arguments.
        iv_icon.setImageBitmap(shopingBean.getIcon());

        iv_minussign = (ImageView) view.findViewById(R.id.iv_minussign);
        iv_minussign.setOnClickListener(this);
        // The text of et_number is the quantity actually sent on OK, which is why plus and minus
        // update it together with number.
        et_number = (EditText) view.findViewById(R.id.et_number);

        iv_plus = (ImageView) view.findViewById(R.id.iv_plus);

        iv_plus.setOnClickListener(this);

        ll_buts = (LinearLayout) view.findViewById(R.id.ll_buts);
        bay_shoping_pro = (ProgressBar) view.findViewById(R.id.bay_shoping_pro);



    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //注销广播
        EventBus.getDefault().unregister(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Plus asks beyondGold whether number+1 items would exceed the owned gold; e.g. with
            // number 2, price 30 and 80 gold the cost 90 is too high, so number stays 2.
            case R.id.iv_plus:
                //判断金币是否足够
                if(beyondGold(number,shopingBean.getScore())){
                    Toast.makeText(getActivity(),"超出已有金币数量", Toast.LENGTH_LONG).show();
                }else{
                    number++;
                    //更改输入框的值
                    et_number.setText(number+"");
                }
                break;
            case R.id.but_cancel:
                //取消，移除窗口，恢复number，重置到1
                this.dismiss();
                // Reset so the quantity starts from 1 if this same instance is shown again.
                number=1;
                break;
            // OK is blocked only by the stored beyondGold result for a single item; the quantity
            // sent is the trimmed et_number text, encoded into prop_num with Uri.encode.
            case R.id.but_ok:
                //购买商品，要给服务器发送请求
                if (!beyondGold) {
                    //获取购买道具的数量
                    String trim = et_number.getText().toString().trim();
                    //发送网络请求，购买物品
                    httpUtils.shopingTool("http://api.service.example/Zebra_ar/index.php?c=api&a=buyProps&uid="+userID+"&prop_id="+shopingBean.getProId()+"&prop_num="+Uri.encode(trim));
                    //让进度条显示，让按钮隐藏，网络请求成功后，让进度条隐藏
                    ll_buts.setVisibility(View.GONE);
                    bay_shoping_pro.setVisibility(View.VISIBLE);
                }else{
                    Toast.makeText(getActivity(),"超出已有金币数量", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.iv_minussign:
                // Minus never goes below 1; at 1 it only shows a toast.
                if (number==1){
                    Toast.makeText(getActivity(),"已是最低数值", Toast.LENGTH_SHORT).show();
                }else{
                    number--;
                    et_number.setText(number+"");
                }
                break;
        }
    }

    //判断是否超出已有金额
    public boolean beyondGold(int number,int price){
        //计算即将消耗多少金额
        int needGold = number+1;
        // needGold is the cost of one more item than number, e.g. price 50 gives 50 for number 0
        // and 200 for number 3.
        needGold = needGold*price;
        //判断已有的
        int ownedGold = ((ArScanActivity) getActivity()).getLodingBean().getZebra_data().getUser_score();
        // A cost equal to the owned gold counts as affordable; only a strictly larger cost returns
        // true.
        if (needGold>ownedGold){
            return true;
        }else{
            return false;
        }
    }

    //广播的回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HttpEvent event) {
        // Only the EVENTBUS_SHOPING_* codes are handled and other HttpEvents on the bus pass
        // through; a failed request restores the buttons before closing.
        if (event.getCode()==TypeValues.EVENTBUS_SHOPING_FAILURES){
            ll_buts.setVisibility(View.VISIBLE);
            bay_shoping_pro.setVisibility(View.GONE);
            this.dismiss();
            Toast.makeText(getActivity(),"请求失败，请稍候再试", Toast.LENGTH_SHORT).show();
        }else if (event.getCode()==TypeValues.EVENTBUS_SHOPING_SUCCESS){
            ll_buts.setVisibility(View.VISIBLE);
            bay_shoping_pro.setVisibility(View.GONE);
            Gson gson = new Gson();
            // A purchase reply is parsed as a full LodingBean, which replaces the activity's copy,
            // so later beyondGold calls read the reduced gold.
            final LodingBean lodingBean=gson.fromJson(event.getJson(), LodingBean.class);
            if (lodingBean.getCode() == 0) {
                //跟新界面上的数据，主要是更新道具背包和金币总数量
                //跟新lodingbean对象
                ((ArScanActivity) getActivity()).setLodingBean(lodingBean);
                //跟新界面上的显示
                ((ArScanActivity) getActivity()).getTv_score().setText(lodingBean.getZebra_data().getUser_score()+"");
                Toast.makeText(getActivity(),"购买成功，请到背包中使用", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(getActivity(),"请求失败："+lodingBean.getMsg(), Toast.LENGTH_SHORT).show();
                ll_buts.setVisibility(View.VISIBLE);
                bay_shoping_pro.setVisibility(View.GONE);
            }
            // The dialog closes after any EVENTBUS_SHOPING_SUCCESS reply, whether the server
            // reported code 0 or an error.
            this.dismiss();
        }
    }

}
