/*
 * Shows a full-screen dialog listing three groups of people for the signed-in user: class members,
 * the direct team and the extended team. Each group comes from its own GET request and fills one
 * list view plus its own count and price labels. onActivityCreated reads the user from the
 * application and starts all three requests, and their callbacks run independently of one another.
 * Each successful response adds its price to the shared withdrawalsInt total shown at the bottom,
 * which the submit button reads to pick a message.
 */
package com.lordator.happyzebra.activity.settings;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.lordator.base.util.ToastUtils;
import com.lordator.base.volley.GsonRequest;
import com.lordator.base.volley.toolbox.GsonRequestBuilder;
import com.lordator.happyzebra.MoheActivity;
import com.lordator.happyzebra.R;
import com.lordator.happyzebra.SMApplication;
import com.lordator.happyzebra.config.AppConfig;
import com.lordator.happyzebra.entity.DirectTeamEntity;
import com.lordator.happyzebra.entity.DirectTeamItem;
import com.lordator.happyzebra.entity.MyClassEntity;
import com.lordator.happyzebra.entity.MyClassItem;
import com.lordator.happyzebra.entity.UserInfoEntity;

import java.util.ArrayList;
import java.util.HashMap;

public class UserWithdrawalsFragment extends DialogFragment implements
		OnClickListener {
	/**
	 * Assigned in onActivityCreated and used by every request method to queue requests and end the
	 * loader, so those methods must not run before it is set.
	 */
	private MoheActivity mActivity;
	private UserInfoEntity userInfo;
	private ListView userClassList;
	private ListView userTeamList;
	private ListView userFriTeamList;
	private TextView classPrice;
	private TextView hardwareCount;
	private TextView studentsCount;
	private TextView hardwareUnit;
	private TextView DirectUserCount;
	private TextView DirectAutoCount;
	private TextView DirectPrice;
	private TextView DirectUnit;
	private TextView ExtendUserCount;
	private TextView ExtendAutoCount;
	private TextView ExtendPrice;
	private TextView ExtendUnit;
	private TextView withdrawalsNumber;
	private Button mSubmit;
	private Button mClose;

	/**
	 * Dismissed and cleared by dismissLoginDialog at the start of every response and error
	 * callback.
	 */
	private Dialog mDialog;

	/**
	 * Rebuilt from scratch on each successful response to back that list's SimpleAdapter; the map
	 * keys must match the from-arrays passed to the adapter.
	 */
	private ArrayList<HashMap<String, Object>> listItemMember;
	private ArrayList<HashMap<String, Object>> listItemDirect;
	private ArrayList<HashMap<String, Object>> listItemExtend;

	/**
	 * Running sum of the price values from all three responses; it starts at 0 and is only ever
	 * increased in this class.
	 */
	private int withdrawalsInt = 0;
	private int classPriceInt = 0;

	/**
	 * Returns a fresh instance with no arguments; all data is fetched later in onActivityCreated.
	 */
	public static UserWithdrawalsFragment getInstance() {
		return new UserWithdrawalsFragment();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStyle must run before the dialog is created, which is why it is in onCreate; it gives
		// a full-screen theme without a title bar.
		setStyle(DialogFragment.STYLE_NORMAL,
				android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user_withdrawals,
				container);
		initViews(view);
		return view;
	}

	private void initViews(View v) {
		userClassList = (ListView) v.findViewById(R.id.user_class_list);
		userTeamList = (ListView) v.findViewById(R.id.user_class_team);
		userFriTeamList = (ListView) v.findViewById(R.id.user_class_friteam);
		classPrice = (TextView) v.findViewById(R.id.class_price);
		hardwareCount = (TextView) v.findViewById(R.id.hardware_count);
		studentsCount = (TextView) v.findViewById(R.id.students_count);
		hardwareUnit = (TextView) v.findViewById(R.id.hardware_unit);

		DirectUserCount = (TextView) v.findViewById(R.id.direct_user_count);
		DirectAutoCount = (TextView) v.findViewById(R.id.direct_auth_count);
		DirectPrice = (TextView) v.findViewById(R.id.direct_price);
		DirectUnit = (TextView) v.findViewById(R.id.direct_auth_unit);

		ExtendUserCount = (TextView) v.findViewById(R.id.extend_user_count);
		ExtendAutoCount = (TextView) v.findViewById(R.id.extend_auth_count);
		ExtendPrice = (TextView) v.findViewById(R.id.extend_price);
		ExtendUnit = (TextView) v.findViewById(R.id.extend_auth_unit);

		withdrawalsNumber = (TextView) v.findViewById(R.id.withdrawals_number);

		mSubmit = (Button) v.findViewById(R.id.submit);
		mSubmit.setOnClickListener(this);
		mClose = (Button) v.findViewById(R.id.close);
		mClose.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Stretches the dialog window to match its parent and gives it a translucent background,
		// replacing the dialog's default wrap size.
		Window window = getDialog().getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		window.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#44000000")));
		super.onActivityCreated(savedInstanceState);
		mActivity = (MoheActivity) getActivity();

		// userInfo must be read before showStudentList, because each of the three requests adds
		// userInfo.id as a parameter.
		userInfo = ((SMApplication) mActivity.getApplication()).getUserInfo();
		showStudentList();
	}

	@Override
	public void onClick(View v) {
		// Both buttons set up in initViews share this listener, so the action is chosen by view
		// id.
		switch (v.getId()) {
		case R.id.close:
			this.dismiss();
			break;
		case R.id.submit:
			onSubmit();
			break;
		default:
			break;
		}
	}

	/**
	 * The null and isShowing check lets all three callbacks call this in any order; after the
	 * first dismissal the field is null, so later calls do nothing.
	 */
	private void dismissLoginDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	// 显示学生列表
	private void showStudentList() {
		// 显示班级成员
		getClassMembers();
		// 直报成员
		getDirectTeam();
		// 外联成员
		getExtendTeam();
	}

	// 班级成员
	private void getClassMembers() {
		// GET request to GETMYCLASS with the id under the key "user_id"; Gson maps the body to
		// MyClassEntity, and the listeners below run when it completes.
		GsonRequest<MyClassEntity> req = GsonRequestBuilder
				.create(AppConfig.GETMYCLASS, MyClassEntity.class).attach(this)
				.response(new Listener<MyClassEntity>() {

					@Override
					public void onResponse(MyClassEntity response) {
						dismissLoginDialog();
						// When result is false, the list, the labels and the total are left
						// unchanged, but the loader is still finished below.
						if (response.result) {
							listItemMember = new ArrayList<HashMap<String, Object>>();
							for (MyClassItem myClassItem : response.data.user_info) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("ItemUserName", myClassItem.nickname);
								map.put("ItemNumber", myClassItem.phone);
								map.put("ItemHardware", myClassItem.status);
								listItemMember.add(map);
							}
							// 班级成员合计
							classPrice.setText(response.data.data_income.price
									+ "");
							studentsCount
									.setText(response.data.data_income.user_count);
							hardwareCount
									.setText(response.data.data_income.auth_count);
							// Builds the unit label around auth_unit; for example, an auth_unit of
							// 5 gives "台(x5分/台)".
							hardwareUnit.setText("台(x"
									+ response.data.data_income.auth_unit
									+ "分/台)");
							// The price arrives as text and is parsed as an int; for example, a
							// running total of 30 plus a price of "12" gives 42. A price that is
							// not an integer string makes parseInt throw NumberFormatException
							// inside this listener.
							withdrawalsInt = withdrawalsInt
									+ Integer
											.parseInt(response.data.data_income.price);
							withdrawalsNumber.setText(withdrawalsInt + "");

							// Keys map to views by position: name to item_user_name, status to
							// item_user_hardware, phone to item_user_number.
							SimpleAdapter mSimpleAdapter = new SimpleAdapter(
									getActivity(),
									listItemMember,
									R.layout.item_settings_student,
									new String[] { "ItemUserName",
											"ItemHardware", "ItemNumber" },
									new int[] { R.id.item_user_name,
											R.id.item_user_hardware,
											R.id.item_user_number });
							userClassList.setAdapter(mSimpleAdapter);
						}
						// Runs for both true and false results, while the error path calls
						// finishLoader(false) instead.
						mActivity.finishLoader();
					}
				}).error(new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoginDialog();
						mActivity.finishLoader(false);
					}
				}).method(Method.GET).addParam("user_id", userInfo.id).build();
		mActivity.addRequest(req);
	}

	// 直报成员
	private void getDirectTeam() {
		// Same shape as getClassMembers, but it calls GETDIRECTSCORE, parses into DirectTeamEntity
		// and sends the id under the key "userid".
		GsonRequest<DirectTeamEntity> req = GsonRequestBuilder
				.create(AppConfig.GETDIRECTSCORE, DirectTeamEntity.class)
				.attach(this).response(new Listener<DirectTeamEntity>() {

					@Override
					public void onResponse(DirectTeamEntity response) {
						dismissLoginDialog();
						if (response.result) {
							listItemDirect = new ArrayList<HashMap<String, Object>>();
							for (DirectTeamItem directTeamItem : response.data.user_info) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("ItemUserName", directTeamItem.user_name);
								// The count is joined to a fixed suffix; for example, a
								// user_auth_count of 3 gives "3台设备已认证".
								map.put("ItemHardwareCount",
										directTeamItem.user_auth_count
												+ "台设备已认证");
								map.put("ItemStuCount",
										directTeamItem.user_student_count + "人");
								map.put("ItemPhone", directTeamItem.user_phone);
								listItemDirect.add(map);
							}

							SimpleAdapter mSimpleAdapter = new SimpleAdapter(
									getActivity(),
									listItemDirect,
									R.layout.item_settings_direct,
									new String[] { "ItemUserName",
											"ItemHardwareCount", "ItemStuCount",
											"ItemPhone" },
									new int[] { R.id.item_user_name,
											R.id.item_user_hardware,
											R.id.item_user_count,
											R.id.item_user_number });
							// Four keys bind to four views in the direct row layout, including
							// item_user_count for the student count.
							userTeamList.setAdapter(mSimpleAdapter);

							DirectUserCount
									.setText(response.data.data_income.user_count);
							DirectAutoCount
									.setText(response.data.data_income.auth_count);
							DirectUnit.setText("台(x"
									+ response.data.data_income.auth_unit
									+ "分/台)");
							DirectPrice
									.setText(response.data.data_income.price
											+ "");
							// Because the three responses can arrive in any order, only the final
							// total is fixed; for example, prices 12, 30 and 5 give 47 once all
							// three succeed, but the shown value in between depends on arrival
							// order.
							withdrawalsInt = withdrawalsInt
									+ Integer
											.parseInt(response.data.data_income.price);
							withdrawalsNumber.setText(withdrawalsInt + "");
						}
						mActivity.finishLoader();
					}
				}).error(new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoginDialog();
						mActivity.finishLoader(false);
					}
				}).method(Method.GET).addParam("userid", userInfo.id).build();
		mActivity.addRequest(req);
	}

	// 外联成员
	private void getExtendTeam() {
		// Mirrors getDirectTeam item for item and differs only in the GETEXTENDSCORE endpoint, the
		// row layout and the list and labels it fills.
		GsonRequest<DirectTeamEntity> req = GsonRequestBuilder
				.create(AppConfig.GETEXTENDSCORE, DirectTeamEntity.class)
				.attach(this).response(new Listener<DirectTeamEntity>() {

					@Override
					public void onResponse(DirectTeamEntity response) {
						dismissLoginDialog();
						if (response.result) {
							listItemExtend = new ArrayList<HashMap<String, Object>>();
							for (DirectTeamItem directTeamItem : response.data.user_info) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("ItemUserName", directTeamItem.user_name);
								map.put("ItemHardwareCount",
										directTeamItem.user_auth_count
												+ "台设备已认证");
								map.put("ItemStuCount",
										directTeamItem.user_student_count + "人");
								map.put("ItemPhone", directTeamItem.user_phone);
								listItemExtend.add(map);
							}

							SimpleAdapter mSimpleAdapter = new SimpleAdapter(
									getActivity(),
									listItemExtend,
									R.layout.item_settings_extend,
									new String[] { "ItemUserName",
											"ItemHardwareCount", "ItemStuCount",
											"ItemPhone" },
									new int[] { R.id.item_user_name,
											R.id.item_user_hardware,
											R.id.item_user_count,
											R.id.item_user_number });
							userFriTeamList.setAdapter(mSimpleAdapter);

							ExtendUserCount
									.setText(response.data.data_income.user_count);
							ExtendAutoCount
									.setText(response.data.data_income.auth_count);
							ExtendUnit
									.setText("台(x"
											+ response.data.data_income.auth_unit
											+ "分/台)");
							ExtendPrice
									.setText(response.data.data_income.price
											+ "");
							// Adds this group's price to the same shared total used by the other
							// two responses, so it is subject to the same integer-parsing rule.
							withdrawalsInt = withdrawalsInt
									+ Integer
											.parseInt(response.data.data_income.price);
							withdrawalsNumber.setText(withdrawalsInt + "");
						}
						mActivity.finishLoader();
					}
				}).error(new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoginDialog();
						mActivity.finishLoader(false);
					}
				}).method(Method.GET).addParam("userid", userInfo.id).build();
		mActivity.addRequest(req);
	}
	
	//提现
	private void onSubmit(){
		// The total is still 0 if no response has succeeded yet or the prices summed to zero.
		// Either branch only shows a message, and no request is sent here.
		if(withdrawalsInt == 0){
			ToastUtils.toast(mActivity, R.string.user_nowithdrawals);
		}else{
			ToastUtils.alert(mActivity, R.string.user_withdrawals);
		}
	}

}
