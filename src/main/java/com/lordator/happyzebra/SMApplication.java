package com.lordator.happyzebra;

import android.annotation.TargetApi;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.lordator.base.volley.SVolley;
import com.lordator.happyzebra.activity.push.PushDialogActivity;
import com.lordator.happyzebra.baidu.entity.CityBean;
import com.lordator.happyzebra.entity.ClassMember;
import com.lordator.happyzebra.entity.UserInfoEntity;
import com.lordator.happyzebra.kjframe.database.KJDB;
import com.lordator.happyzebra.personalserver.PersonalServer;
import com.lordator.happyzebra.util.SharedConfig;
import com.lordator.happyzebra.widget.LoadingHttpDialog;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.common.UmLog;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.common.QueuedWork;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class SMApplication extends Application{
	
	private boolean isMusicPlayPageOpen = false;
	
	private static final String TAG = "SMApplication";

	public static SMApplication phone = null;
	
	private PushAgent mPushAgent;
	
	/** 当前客户端的token */
	public static String token = null;

	/** 早教圈更新状态 */
	public static String version_msg = "";

	/** 当前打开的调查问卷Activity */
	private PushDialogActivity pushActivity;

	/** 用户信息 */
	private UserInfoEntity mUserInfo;
	private static ArrayList<UserInfoChangeListener> sListener = new ArrayList<UserInfoChangeListener>();

	/** 布置作业界面中已选学生 */
	private String studentId;
	
	/** 布置作业界面中已选学生 */
	private ArrayList<ClassMember> mStudentsList;

	/** 布置作业界面中已选歌曲 */
	private String musicId;

	/** 老师 */
	public ClassMember teacher;

	/** 老师 */
	public String teacherId;

	/** 百度定位得到的城市 */
	public static CityBean city;

	/** 进度框 */
	public static Dialog mDialog;

	/** 系统配置 */
	public static SharedPreferences shared;

	/** 轻量级数据库 */
	public static KJDB mKJDB;

	/** 当前消息聊天对象MemberId */
	public static String chatUserId;
	
	/**屏幕刷新广播*/
	public static final String UPDATE_STATUS_ACTION = "com.umeng.message.example.action.UPDATE_STATUS";

	/** 所有消息数目列表 */
	public static HashMap<String, Integer> messageList = new HashMap<String, Integer>();
	
	/** 新作业广播 */
	public static int mNewTask = 0;

	/**
	 * 更新未读消息数监听
	 */
	public interface NoMessageChangeListener {
		void onNoMessageUpdate(String memberId);
	}

	private NoMessageChangeListener mNoMessageChangeListener;

	private Intent usbIntent;

	{
		PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerUsbReceiver();
		phone = this;
		shared = new SharedConfig(getApplicationContext()).GetConfig();
		SVolley.getInstance(getApplicationContext());
		mPushAgent = PushAgent.getInstance(this);
		// 关闭推送调试模式
		mPushAgent.setDebugMode(false);
		
		mKJDB = KJDB.create(this);
		handler = new Handler(getMainLooper());
		
		mPushAgent.setNotificationPlaySound(1);
		final UmengMessageHandler messageHandler = new UmengMessageHandler() { //设置消息处理
			
			/**
			 * 自定义消息的回调方法
			 * */
		
			@Override
			public void dealWithCustomMessage(final Context context, final UMessage msg) {
				handler.post(new Runnable() {
		
					@Override
					public void run() {
						boolean isClickOrDismissed = true;
						if(isClickOrDismissed) {
							//自定义消息的点击统计
							UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
						} else {
							//自定义消息的忽略统计
							UTrack.getInstance(getApplicationContext()).trackMsgDismissed(msg);
						}
						Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
					}				
				});
				
			}
			
			/**
			 * 通知的回调方法（通知送达时会回调）
			 */
			@Override
			public void dealWithNotificationMessage(Context context, UMessage msg) {
				//调用super，会展示通知，不调用super，则不展示通知。
				super.dealWithNotificationMessage(context, msg);
				handler.post(new Runnable() {
			
					@Override
					public void run() {
						boolean isClickOrDismissed = true;
						if(isClickOrDismissed) {
						    // 保存友盟消息自定义数据中的跳转目标
							for (Map.Entry<String, String> entry : msg.extra.entrySet())
						    {
						      String key = entry.getKey();
						      String value = entry.getValue();
						      
						      if("jump".equals(key)) {
						    	  SharedPreferences sp = getApplicationContext().getSharedPreferences("ADHZ_FiILE", MODE_PRIVATE);
						    	  SharedPreferences.Editor editor = sp.edit();
						    	  editor.putString("jump", value);
						    	  editor.commit();
						    	  System.err.println("---jumpvalue:"+value);
						      }
						    }
						} else {
							//通知的忽略统计
							UTrack.getInstance(getApplicationContext()).trackMsgDismissed(msg);
						}
						
					}
				});
			}
		
			@Override
			public int getNotificationDefaults(Context context, UMessage msg) {
				return super.getNotificationDefaults(context, msg);
			}
		
			
			/**
			 * 自定义通知样式的回调方法
			 * */
			
			@Override
			public Notification getNotification(Context context,UMessage msg) {
				switch (msg.builder_id) {
					case 1:
						Notification.Builder builder = new Notification.Builder(context);
						RemoteViews myNotificationView = new RemoteViews(context.getPackageName(),
								R.layout.notification_view);
						myNotificationView.setTextViewText(R.id.notification_title,msg.title);
						myNotificationView.setTextViewText(R.id.notification_text,msg.text);
						myNotificationView.setImageViewBitmap(R.id.notification_large_icon,getLargeIcon(context, msg));
						myNotificationView.setImageViewResource(R.id.notification_small_icon,getSmallIconId(context, msg));
						builder.setContent(myNotificationView)
								.setSmallIcon(getSmallIconId(context, msg))
								.setTicker(msg.ticker)
								.setAutoCancel(true);
								
						return builder.getNotification();
					default:
						//默认为0，若填写的builder_id并不存在，也使用默认。
						return super.getNotification(context, msg);
				}		   
			}	
		
		};
		mPushAgent.setMessageHandler(messageHandler);
		UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler(){
			
			@Override
			public void dealWithCustomAction(Context context, UMessage msg) {
				Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
			}
		};
		mPushAgent.setNotificationClickHandler(notificationClickHandler);
		
		mPushAgent.register(new IUmengRegisterCallback() {
			@Override
			public void onSuccess(String deviceToken) {
				//注册推送服务 ，每次调用register方法都会回调该接口
				UmLog.i(TAG, "device token: " + deviceToken);
				System.err.println("----device token: "+deviceToken);
				sendBroadcast(new Intent(UPDATE_STATUS_ACTION));
				
				token = deviceToken;
				
				new Handler().post(new Runnable() {
		            @Override
		            public void run() {
		                mPushAgent.onAppStart();
		            }
		        });
				
			}
		
			@Override
			public void onFailure(String s, String s1) {
				UmLog.i(TAG, "register failed: " + s + " " + s1);
				System.err.println("----register failed: " + s + " " + s1);
				sendBroadcast(new Intent(UPDATE_STATUS_ACTION));
			}
		});
		
        Config.DEBUG = true;
        
        QueuedWork.isUseThreadPool = false;
        UMShareAPI.get(this);
        PersonalServer.start(this);
	}

	private ArrayList<WeakReference<OnLowMemoryListener>> onLowMemoryListeners = new ArrayList<WeakReference<OnLowMemoryListener>>();
	
	private Handler handler; 
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		
		Iterator<WeakReference<OnLowMemoryListener>> it = onLowMemoryListeners.iterator();
		while(it.hasNext()) {
			WeakReference<OnLowMemoryListener> ref = it.next();
			OnLowMemoryListener listener = ref.get();
			if(listener == null) {
				it.remove();
				continue;
			}
			listener.onLowMemory();
		}
	}

	public static Context getContext() {
		return phone;
	}

	public String getTeacherId() {
		return teacherId;
	}

	public void setTeacherId(String teacherId) {
		this.teacherId = teacherId;
	}

	/**
	 * 设置当前打开的Activity
	 * 
	 * @param instance
	 */
	public void setPushActivity(PushDialogActivity instance) {
		pushActivity = instance;
	}

	/**
	 * 获取当前打开的Activity
	 */
	public PushDialogActivity getPushActivity() {
		return pushActivity;
	}

	/**
	 * 获取设备标识（推送token）
	 * 
	 * @param context
	 */
	public static String getPhoneIMEI(Context context) {
		return token;
	}

	/**
	 * 使用设备上各种信息生成一个唯一ID
	 */
	public static String getUniquePsuedoID() {
		// 做一些数字转换最小化生成的ID
		String m_szDevIDShort = "35" + (Build.BOARD.length() % 10)
				+ (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10)
				+ (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10)
				+ (Build.HOST.length() % 10) + (Build.ID.length() % 10)
				+ (Build.MANUFACTURER.length() % 10)
				+ (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10)
				+ (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10)
				+ (Build.USER.length() % 10);

		String serial;
		String m_szDevID;
		try {
			serial = android.os.Build.class.getField("SERIAL").get(null)
					.toString();
			// 用设备序列号与上述ID组合
			m_szDevID = new UUID(m_szDevIDShort.hashCode(), serial.hashCode())
					.toString();
		} catch (Exception e) {
			// 取不到序列号时使用固定值
			serial = "serial";
			m_szDevID = new UUID(m_szDevIDShort.hashCode(), serial.hashCode())
					.toString();
		}
		return m_szDevID;
	}

	/**
	 * 用户是否已经登录
	 */
	public boolean isUserLogined() {
		return mUserInfo != null;
	}

	/**
	 * 设置用户信息
	 */
	public void setUserInfo(UserInfoEntity userInfo) {
		mUserInfo = userInfo;

		/** 通知 */
		for (UserInfoChangeListener listener : sListener) {
			listener.onUserInfoUpdate();
		}
	}

	/**
	 * 获取用户信息
	 */
	public UserInfoEntity getUserInfo() {
		return mUserInfo;
	}

	/**
	 * 用户变化接口
	 */
	public interface UserInfoChangeListener {
		void onUserInfoUpdate();
	}

	/**
	 * 添加用户变化通知
	 * 
	 * @param listener
	 */
	public void registUserInfoChangeListener(UserInfoChangeListener listener) {
		if (!sListener.contains(listener)) {
			sListener.add(listener);
		}
	}

	/**
	 * 移除用户变化通知
	 * 
	 * @param listener
	 */
	public void unRegistUserInfoChangeListener(UserInfoChangeListener listener) {
		sListener.remove(listener);
	}

	/**
	 * 布置作业界面中已选学生ID
	 */
	public void setSettingHomeWorkStudentId(String studentId) {
		this.studentId = studentId;
	}

	/**
	 * 布置作业界面中已选学生ID
	 */
	public String getSettingHomeWorkStudentId() {
		return studentId;
	}
	
	
	/**
	 * 布置作业界面中已选学生列表
	 */
	public void setStudentsList(ArrayList<ClassMember> studentsList) {
		this.mStudentsList = studentsList;
	}
	
	/**
	 * 布置作业界面中已选学生列表
	 */
	public ArrayList<ClassMember> getStudentsList() {
		return this.mStudentsList;
	}

	/**
	 * 布置作业界面中已选歌曲ID
	 */
	public void setSettingHomeWorkMusicId(String musicId) {
		this.musicId = musicId;
	}

	/**
	 * 布置作业界面中已选歌曲ID
	 */
	public String getSettingHomeWorkMusicId() {
		return musicId;
	}

	/**
	 * 有消息时记录状态，并通知
	 * 
	 * @param memberId
	 */
	public void addMessage(String memberId) {

		if (!memberId.equals(chatUserId)) {

			UserInfoEntity mUserInfoEntity = getUserInfo();
			mUserInfoEntity.no_chat_count++;
			setUserInfo(mUserInfoEntity);

			if (messageList.get(memberId) == null)
				messageList.put(memberId, 1);
			else
				messageList.put(memberId, messageList.get(memberId) + 1);

			if (mNoMessageChangeListener != null) {
				mNoMessageChangeListener.onNoMessageUpdate(memberId);
			}
		}

	}

	/**
	 * 清除消息
	 * 
	 * @param memberId
	 */
	public void removeMessage(String memberId) {
		if (messageList.get(memberId) != null) {

			UserInfoEntity mUserInfoEntity = getUserInfo();
			mUserInfoEntity.no_chat_count -= messageList.get(memberId);
			mUserInfoEntity.no_chat_count = mUserInfoEntity.no_chat_count < 0 ? 0
					: mUserInfoEntity.no_chat_count;
			setUserInfo(mUserInfoEntity);

			messageList.remove(memberId);
			if (mNoMessageChangeListener != null) {
				mNoMessageChangeListener.onNoMessageUpdate(memberId);
			}
		}
	}

	/**
	 * 设置消息监听
	 */
	public void setNoMessageChangeListener(NoMessageChangeListener listener) {
		mNoMessageChangeListener = listener;
	}

	/**
	 * 移除消息监听
	 */
	public void unSetNoMessageChangeListener() {
		mNoMessageChangeListener = null;
	}
	

	
	  private void registerUsbReceiver() {
	    IntentFilter filter = new IntentFilter();
	    filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
	    this.registerReceiver(usbReceiver, filter);
	  }

	  private BroadcastReceiver usbReceiver = new BroadcastReceiver() {
	    @Override
	    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	    public void onReceive(Context context, Intent intent) {
	      String action = intent.getAction();
	      if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
	        phone.setUsbIntent(null);
	      }
	    }
	  };
	  
	public void setUsbIntent(Intent intent) {
		usbIntent = intent;
	}
	
	public Intent getUsbIntent() {
		return usbIntent;
	}

	public void setMusicPlayPageOpen(boolean isMusicPlayPageOpen) {
		this.isMusicPlayPageOpen = isMusicPlayPageOpen;
	}

	public boolean isMusicPlayPageOpen() {
		return isMusicPlayPageOpen;
	}
	
	public void addOnLowMemoryListener(OnLowMemoryListener listener) {
		onLowMemoryListeners.add(new WeakReference<OnLowMemoryListener>(listener));
		trimOnLowMemoryListener();
	}

	private void trimOnLowMemoryListener() {
		Iterator<WeakReference<OnLowMemoryListener>> it = onLowMemoryListeners.iterator();
		while(it.hasNext()) {
			WeakReference<OnLowMemoryListener> ref = it.next();
			if(ref.get() == null) {
				it.remove();
			}
		}
	}
	
	public void removeOnLowMemoryListener(OnLowMemoryListener listener) {
		Iterator<WeakReference<OnLowMemoryListener>> it = onLowMemoryListeners.iterator();
		while(it.hasNext()) {
			WeakReference<OnLowMemoryListener> ref = it.next();
			if(ref.get() == null) {
				it.remove();
			} else if(ref.get() == listener) {
				it.remove();
			}
		}
	}
	/**
	 * 显示dialog
	 * 
	 * @param context
	 */
	public static   void showDialog(Context context) {
		dismissDialog();
		mDialog = new LoadingHttpDialog(context, R.style.dialog, "请稍候...");
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mDialog = null;
			}
		});
		mDialog.show();
	}

	/**
	 * 关闭dialog
	 */
	public static  void dismissDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog=null;
		}
	}

	/** 比较两个yyyy-MM-dd格式的日期，任一无法解析时返回0 */
	public static int compareDate(String strDate1, String strDate2) {
		int value = 0;
		Date d1 = stringToDate(strDate1, "yyyy-MM-dd");
		Date d2 = stringToDate(strDate2, "yyyy-MM-dd");

		if (d1 != null && d2 != null) {
			value = d2.compareTo(d1);
		}
		return value;
	}

	// 功能：将符合指定格式的字符串转换为日期型，解析失败时返回null
	public static Date stringToDate(String str, String format) {
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		Date date = null;
		try {
			date = formatter.parse(str);
		} catch (Exception e) {
		}
		return date;
	}

}
