/*
 * Backs a shop grid of ShopingBean items, inflating the tablet or phone layout and filling in the
 * icon, a styled score and a level marker. Each cell's click depends on its item. Special items at
 * positions 0, 1 and 2 stand for the wing, clound and crown equipment and go through an activation
 * flow. Cards open AddCradFragment, and anything else opens BayShopingFragment for that item. All
 * dialogs use the Context's fragment manager, so the Context must be an ArScanActivity, and
 * verification requests go through the HttpUtils built in the constructor.
 */
package com.lordator.happyzebra.ar.adapter;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lordator.happyzebra.R;
import com.lordator.happyzebra.ar.bean.ShopingBean;
import com.lordator.happyzebra.ar.com.garretix.secondeditionbanma.ArScanActivity;
import com.lordator.happyzebra.ar.fragment.AddCradFragment;
import com.lordator.happyzebra.ar.fragment.AddToolFragment;
import com.lordator.happyzebra.ar.fragment.BayShopingFragment;
import com.lordator.happyzebra.ar.fragment.ShopingFragment;
import com.lordator.happyzebra.ar.tool.HttpUtils;
import com.lordator.happyzebra.ar.tool.Tool;
import com.lordator.happyzebra.ar.view.SGTextView;

import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MyGridViewAdapter extends BaseAdapter {
	/**
	 * These view fields are overwritten on every getView call, so after a layout pass they refer
	 * to the last row built; the click handler relies on the captured position and shopingBean
	 * instead.
	 */
	private ImageView iv_shoping_icon;
	private LinearLayout ll_shoping_item;
	Context context;
	LinearLayout ll_score_kuang;
	private SGTextView tv_score;
	private View view_lv;
	public static int  score;
	private AlertDialog alertDialog;
	List<ShopingBean> list;

	HttpUtils httpUtils = null;
	public MyGridViewAdapter(Context context, List<ShopingBean> list,ShopingFragment shopingFragment) {
		this.context = context;
		this.list = list;
		httpUtils = new HttpUtils(context);
		this.shopingFragment=shopingFragment;
	}
	private ShopingFragment shopingFragment;
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * convertView is never reused: each call inflates a new row, so no visibility or text carries
	 * over between rows.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view=null;
		if (Tool.isTablet(context)) {
			view = View.inflate(context, R.layout.grade_item_table,
					null);
		}else {
			view = View.inflate(context, R.layout.grade_item,
					null);
		}

		
		iv_shoping_icon=(ImageView) view.findViewById(R.id.iv_shoping_icon);
	    ll_shoping_item=(LinearLayout) view.findViewById(R.id.ll_shoping_item);
	    ll_score_kuang=(LinearLayout) view.findViewById(R.id.ll_score_kuang);
	    tv_score=(SGTextView) view.findViewById(R.id.tv_score);
	    view_lv=view.findViewById(R.id.view_lv);
        final ShopingBean shopingBean =list.get(position);
        // No else branch is needed here, because a freshly inflated row starts with the score box
        // as its layout defines it.
        if (shopingBean.isSpecial()||shopingBean.getScore()==0){
            ll_score_kuang.setVisibility(View.GONE);
        }
	    iv_shoping_icon.setImageBitmap(shopingBean.getIcon());
	    tv_score.setText(shopingBean.getScore()+"");
	    tv_score.setStyle("#ffdc35", "#ffffff",  "#ffffff", 3, 15);
	    tv_score.setShadowLayer(2, 0, 2, "#ffdc35");
	    if (shopingBean.isToolLv()){
	    	view_lv.setVisibility(View.VISIBLE);
	    }else {
	    	view_lv.setVisibility(View.GONE);
	    }
        ll_shoping_item.setOnClickListener(new View.OnClickListener() {

			@Override
				public void onClick(View view) {
					// Special items act only at positions 0, 1 or 2; a special item anywhere else
					// does nothing when tapped.
					if (shopingBean.isSpecial()) {
						if (position == 2) {
							// Each equipment branch reads the stored serial and the activated flag
							// from Tool. An activated item only shows a toast, and a stored serial
							// is sent off for verification. With no serial, AddToolFragment opens
							// for the current user.
							String sn_Number=Tool.getEquipDaTaTool("crown", context);
							if (Tool.getEquipTool("crown", context)) {
								// 已激活则不再添加
								Toast.makeText(context, "已激活", 3)
										.show();
							} else {
								if (!TextUtils.isEmpty(sn_Number)){
									//提交后台网络请求去校验,成功后 我们在添加这个标示否则,吐丝信息
									if (Tool.checkNetStatus(context)){
										String uid=((ArScanActivity)context).getUserID()+"";
										// The request carries the user id and the stored serial as
										// query values and is handed to httpUtils.addTool2.
										String checkequipUrl = "http://api.shop-service.example/Zebra_ar/index.php?c=api&a=equipVerify&uid="+uid+"&equip_sn="+sn_Number;
										httpUtils.addTool2(checkequipUrl);
									}else {
										Toast.makeText(context, "网络异常，请检查设备", Toast.LENGTH_SHORT).show();
									}



								}else {
									FragmentTransaction addcardft = ((ArScanActivity)context).getFragmentManager().beginTransaction();
									// Every dialog in this adapter is shown under the same tag
									// "0".
									AddToolFragment.newInstance(((ArScanActivity)context).getUserID()).show(addcardft, "0");
								}

							
							}

						} else if (position == 0) {
							// Same flow as the crown branch, keyed on wing, with the request sent
							// without a prior network check.
							String sn_Number=Tool.getEquipDaTaTool("wing", context);
							if (Tool.getEquipTool("wing", context)) {
								// 已激活则不再添加
								Toast.makeText(context, "已激活", 3)
										.show();
							} else {
								if (!TextUtils.isEmpty(sn_Number)){
									//提交后台网络请求去校验,成功后 我们在添加这个标示否则,吐丝信息
									String uid=((ArScanActivity)context).getUserID()+"";
									String checkequipUrl = "http://api.shop-service.example/Zebra_ar/index.php?c=api&a=equipVerify&uid="+uid+"&equip_sn="+sn_Number;
									httpUtils.addTool2(checkequipUrl);
								}else {
									FragmentTransaction addcardft = ((ArScanActivity)context).getFragmentManager().beginTransaction();
									AddToolFragment.newInstance(((ArScanActivity)context).getUserID()).show(addcardft, "0");
								}
							}

						}else if (position == 1) {
							// Same flow again, keyed on clound.
							String sn_Number=Tool.getEquipDaTaTool("clound", context);
							if (Tool.getEquipTool("clound", context)) {
								// 已激活则不再添加
								Toast.makeText(context, "已激活", 3)
										.show();
							} else {
								if (!TextUtils.isEmpty(sn_Number)){
									//提交后台网络请求去校验,成功后 我们在添加这个标示否则,吐丝信息
									String uid=((ArScanActivity)context).getUserID()+"";
									String checkequipUrl = "http://api.shop-service.example/Zebra_ar/index.php?c=api&a=equipVerify&uid="+uid+"&equip_sn="+sn_Number;
									httpUtils.addTool2(checkequipUrl);
								}else {
									FragmentTransaction addcardft = ((ArScanActivity)context).getFragmentManager().beginTransaction();
									AddToolFragment.newInstance(((ArScanActivity)context).getUserID()).show(addcardft, "0");
								}
							}

						}

					}else {
						if (shopingBean.isCard()){
							FragmentTransaction addcardft = ((ArScanActivity)context).getFragmentManager().beginTransaction();
							// AddCradFragment receives only the user id, while BayShopingFragment
							// below receives the whole bean.
							AddCradFragment.newInstance(((ArScanActivity)context).getUserID()).show(addcardft, "0");
						}else {
							FragmentTransaction bayshopingfg = ((ArScanActivity)context).getFragmentManager().beginTransaction();
							BayShopingFragment.newInstance(shopingBean).show(bayshopingfg, "0");
						}



					}
				}
			});
	
		return view;
	}
	/**
	 * Holds the caller's list reference and redraws the whole grid.
	 */
	public void updateData(List<ShopingBean> list) {
        this.list=list;
		notifyDataSetChanged();
	}


}
