/*
 * Builds the app's server endpoint URLs as public static strings. Each one is the base host in
 * USER_IP followed by an "/api.php?app=...&act=..." query that names a server module and action.
 * All fields are filled once, in declaration order, when the class is initialized, so ip must stay
 * declared before the fields that copy it. Changing the API host at runtime takes two steps:
 * assign USER_IP, then call setNewUrl(), which rebuilds every endpoint string from the current
 * value. File links take a separate path: getFileUrl joins a relative path onto
 * GET_EXTRA_SERVER_HOST, which setNewUrl never touches.
 */
package com.lordator.happyzebra.config;

import android.util.Log;

/**
 * Every member is static and almost every URL field is non-final, so this class acts as
 * process-wide mutable state shared by whatever code reads it. Nothing here synchronizes writes. A
 * reader running while setNewUrl is part-way through can therefore see some endpoints on the old
 * host and some on the new one.
 */
public class AppConfig {

	/**
	 * Log tag used by the debug output in getFileUrl.
	 */
	private static final String TAG = "AppConfig";

	private static final String DEFAULT_PARAMS_ENCODING = "UTF-8";
	
	//服务器地址
	public static String ip = "http://api.musicschool.example";
	/**
	 * Copied from ip once, at class initialization, so later assignments to ip never reach it; it
	 * is read only here, to seed the two public host fields below.
	 */
	private static String SERVER_HOST = ip;
	/**
	 * Copied from SERVER_HOST once at initialization; nothing in this class reads it afterwards,
	 * and setNewUrl does not reassign it.
	 */
	public static String EXTRA_SERVER_HOST = SERVER_HOST;
	/**
	 * The prefix getFileUrl reads on every call, so assigning a new value here changes file links
	 * at once, with no setNewUrl call needed. It is independent of USER_IP: moving the API host
	 * leaves file links on the old host unless this field is also assigned.
	 */
	public static String GET_EXTRA_SERVER_HOST = SERVER_HOST;
	
    //服务器端口
    public final static int SERVER_PORT = 8080;
    
    /**
     * The file name and the two keys below are matched as exact strings, so renaming any of them
     * makes values saved under the old string unreachable through the new one.
     */
    public static final String SHARED_PREF_FILE_NAME = "happyzebra";
    public static final String PREF_KEY_PHONE = "key_phone";
    public static final String PREF_KEY_PWD = "key_password";
	
	/**
	 * Fixed message text rather than a URL, so setNewUrl leaves it unchanged.
	 */
	public static final String DATALOADINGMSG = "数据加载中...";
	
	/**
	 * Relative directory path that ends in a slash, so a file name can be appended directly:
	 * MUSIC_CACHE_PATH + "song.mid" gives "happyzebraCache/song.mid". The caller decides what the
	 * path is relative to.
	 */
	public static final String MUSIC_CACHE_PATH = "happyzebraCache/";
	
	/**
	 * Base for every endpoint below and for each one rebuilt in setNewUrl. The endpoints are
	 * concatenated once at class init, so assigning USER_IP by itself changes nothing already
	 * built; setNewUrl must be called afterwards. Example: after USER_IP = X and then setNewUrl(),
	 * USERLOGIN equals X + "/api.php?app=user&act=user_login". Each suffix already begins with
	 * "/", so a value of X ending in "/" yields a doubled slash before api.php. SETCHATSTATE and
	 * SETCLASSCHATSTATE build the identical URL (user module, chat_state_set) and differ only by
	 * name.
	 */
	public static String USER_IP = ip;
	//-----------------用户个人信息相关接口 user------------
	
	//获取用户信息  userinfo_get
	public static String GETUSERINFO = USER_IP + "/api.php?app=user&act=userinfo_get";
	
	//用户注册  user_register
	public static String USERREGISTER = USER_IP + "/api.php?app=user&act=user_register";
	
	//用户登录  user_login
	public static String USERLOGIN = USER_IP + "/api.php?app=user&act=user_login";
	
	//编辑用户信息  userinfo_edit
	public static String EDITUSERINFO = USER_IP + "/api.php?app=user&act=userinfo_edit";
	
	//用户个人收益 userscore_get
	public static String GETUSERSCORE = USER_IP + "/api.php?app=user&act=userscore_get";
	
	//用户个人收益 userscore_add
	public static String ADDUSERSCORE = USER_IP + "/api.php?app=user&act=userscore_add";
	
	//硬件绑定 hardware_banding
	public static String BANDHARDWARE = USER_IP + "/api.php?app=user&act=hardware_banding";
	
	//申请设备体验
	public static String APPLAY_DEVICE_EXPERIENCE = USER_IP + "/api.php?app=user&act=try_reg";
	
	//获取扫码状态 get_code_status
	public static String BLUETOOTHBOX = USER_IP + "/api.php?app=scan_interface&act=get_code_status";
	
	//编辑术专业认证信息 professioninfo_edit
	public static String EDITPROFESSIONINFO = USER_IP + "/api.php?app=user&act=professioninfo_edit";
	
	//个人直接收益 direct_score_get
	public static String GETDIRECTSCORE = USER_IP + "/api.php?app=user&act=direct_score_get";
	
	//个人辐射收益  extend_score_get
	public static String GETEXTENDSCORE = USER_IP + "/api.php?app=user&act=extend_score_get";
	
	//修改用户密码  user_password_update
	public static String UPDATEUSERPASSWORD = USER_IP + "/api.php?app=user&act=user_password_update";
	
	//忘记密码  user_forget
	public static String FORGETUSER = USER_IP + "/api.php?app=user&act=user_forget";
	
	//设置用户聊天开关状态 chat_state_set
	public static String SETCHATSTATE = USER_IP + "/api.php?app=user&act=chat_state_set";
	
	//获取用户位置信息 userlist_location_get
	public static String GETUSERLISTLOCATION = USER_IP + "/api.php?app=user&act=userlist_location_get";
	
	//获取用户聊天开关状态 chat_state_get
	public static String GETCHATSTATE = USER_IP + "/api.php?app=user&act=chat_state_get";
	
	//获取技师列表信息 tech_list_get
	public static String GETTECHLIST = USER_IP + "/api.php?app=user&act=tech_list_get";
	
	//获取评分统计  score_statistics_get
	public static String GETSCORESTATISTICS = USER_IP + "/api.php?app=user&act=score_statistics_get";
	
	//音乐评分统计 music_score_statistics_get
	public static String GETMUSICSCORESTATISTICS = USER_IP + "/api.php?app=user&act=music_score_statistics_get";
	
	//获取我的曲谱列表 user_music_list_get 
	public static String GETUSERMUSICLIST = USER_IP + "/api.php?app=user&act=user_music_list_get";
	
	//获取会员签到点数 user_points_set
	public static String SETUSERPOINTS = USER_IP + "/api.php?app=user&act=user_points_set";
	
	//-----------------音乐相关接口 music ---------
	
	//获取师傅跟易列表（api.php?app=music&act=master_watch_get）
	public static String GETMASTERWATCH = USER_IP + "/api.php?app=music&act=master_watch_get";

	//获取音乐库（api.php?app=music_test&act=music_library_get）
	public static String GETMUSICLIBRARY = USER_IP + "/api.php?app=music_test&act=music_library_get";

	//获取歌曲的详细信息 api.php?app=music_test&act=music_list_get
	public static String GETMUSICLIST = USER_IP + "/api.php?app=music_test&act=music_list_get";
	
	//获取用户收藏（api.php?app=music&act=favor_get）
	public static String GETFAVOR = USER_IP + "/api.php?app=music&act=favor_get";
	
	//用户收藏（api.php?app=music&act=favor_add） 
	public static String ADDFAVOR = USER_IP + "/api.php?app=music&act=favor_add";
	
	//删除用户收藏（api.php?app=music&act=favor_delete）
	public static String DELETEFAVOR = USER_IP + "/api.php?app=music&act=favor_delete";
	//----------------我的课程--------------------
	
	//获取我的课程列表
	public static String GETMYCLASS = USER_IP + "/api.php?app=user&act=myclass_get";
	
	//---------------班级相关接口------------------
	
	//班级成员列表（api.php?app=class&act=class_member_get） 
	public static String GETCLASSMEMBER = USER_IP + "/api.php?app=class&act=class_member_get";
	
	//学员链接的课程列表及课后作业
	public static String GETSTUDENTTASKLIST = USER_IP + "/api.php?app=class&act=student_tasklist_get";
	
	//学员班级课程记录
	public static String GETSTUDENTCLASSES = USER_IP + "/api.php?app=class&act=student_classes_get";
	
	//编辑学生笔记（老师编辑）
	public static String EDITSTUDENTNOTE = USER_IP + "/api.php?app=class&act=student_note_edit";
	
	//编辑总结（老师编辑）
	public static String EDITCLASSTOTAL = USER_IP + "/api.php?app=class&act=class_total_edit";
	
	//删除学生班级（api.php?app=class&act=student_class_delete）
	public static String DELETESTUDENTCLASS = USER_IP + "/api.php?app=class&act=student_class_delete";
	
	//添加学生到班级（api.php?app=class&act=student_class_add）
	public static String ADDSTUDENTCLASS = USER_IP + "/api.php?app=class&act=student_class_add";

	//老师布置课后作业 （api.php?app=class&act=teacher_assign_task）
	public static String TASKTEACHERASSIGN = USER_IP + "/api.php?app=class&act=teacher_assign_task";
	
	//上课点名加入班级老师&学生（api.php?app=class&act=join_classroom）
	public static String JOINCLASSROOM = USER_IP + "/api.php?app=class&act=join_classroom";
	
	//编辑上下课时间（api.php?app=class&act=class_time_edit）
	public static String EDITCLASSTIME = USER_IP + "/api.php?app=class&act=class_time_edit";
	
	//编辑课程状态  class_status_edit
	public static String EDITCLASSSTATUS = USER_IP + "/api.php?app=class&act=class_status_edit";
	
	//老师班级评分（api.php?app=class&act=score_save） 
	public static String SAVESCORE = USER_IP + "/api.php?app=class&act=score_save";
	
	//学生提交作业（老师评分） student_task_submit
	public static String SUBMITSTUDENTTASK = USER_IP + "/api.php?app=class&act=student_task_submit";
	
	//申请加入班级（老师或学生）  join_class_apply
	public static String APPLYJOINCLASS = USER_IP + "/api.php?app=class&act=join_class_apply";
	
	//拒绝加入班级  join_class_refuse
	public static String REFUSEJOINCLASS = USER_IP + "/api.php?app=class&act=join_class_refuse";
	
	//作业学员名单接口  task_student_list_get
	public static String GETTASKSTUDENTLIST = USER_IP + "/api.php?app=class&act=task_student_list_get";
	
	//-------------------活动相关接口--------------------------------
	
	//获取活动接口  api.php?app=activity&act=activity_get
	public static String GETACTIVITY = USER_IP + "/api.php?app=activity&act=activity_get";
	
	//----------------------社区接口-------------------------------
	
	//添加帖子内容 community_contents_add
	public static String ADDCOMMUNITYCONTENTS = USER_IP + "/api.php?app=community&act=community_contents_add";
	
	//添加帖子评论 community_comments_add
	public static String ADDCOMMUNITYCOMMENTS = USER_IP + "/api.php?app=community&act=community_comments_add";
	
	//添加帖子关注 community_attention_add
	public static String ADDCOMMUNITYATTENTION = USER_IP + "/api.php?app=community&act=community_attention_add";
	
	//获取帖子关注 community_attention_get
	public static String GETCOMMUNITYATTENTION = USER_IP + "/api.php?app=community&act=community_attention_get";
	
	//获取分享帖子 my_post_get
	public static String GETMYPOST = USER_IP + "/api.php?app=community&act=my_post_get";
	
	//获取帖子评论回复 reply_get
	public static String GETREPLY = USER_IP + "/api.php?app=community&act=reply_get";
	
	//获取关注的帖子 follow_post_get
	public static String GETFOLLOWPOST = USER_IP + "/api.php?app=community&act=follow_post_get";
	
	//上传附件 upload_attachments
	public static String UPLOADATTACHMENTS = USER_IP + "/api.php?app=community&act=upload_attachments";
	
	//删除附件 delete_attachments
	public static String DELETEATTACHMENTS = USER_IP + "/api.php?app=community&act=delete_attachments";
	
	//请假接口  apply_for_leave
	public static String APPLYLEAVE = USER_IP + "/api.php?app=class&act=apply_for_leave";
	
	//退出课堂 quit_classroom
	public static String QUITCLASSROOM = USER_IP + "/api.php?app=class&act=quit_classroom";
	
	//学生班级状态接口 student_class_status
	public static String STUDENTCLASSSTATUS = USER_IP + "/api.php?app=class&act=student_class_status";
	
	//删除作业   task_delete 
	public static String TASKDELETE = USER_IP + "/api.php?app=class&act=task_delete";
	
	//设置班级ID聊天开关状态（老师&学生） chat_state_set
	public static String SETCLASSCHATSTATE = USER_IP + "/api.php?app=user&act=chat_state_set";
	
	//自定义消息属性
	public static String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
	/**
	 * Both message-attribute keys are plain strings that are not derived from USER_IP, so
	 * setNewUrl leaves them as they are.
	 */
	public static String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
	
	//---------------------------意见反馈接口----------------------------
	
	//意见反馈附件上传  user_feedback_upload
	public static String FEEDBACKATTACHMENTS = USER_IP + "/api.php?app=user&act=user_feedback_upload";
	
	//获取意见反馈  get_feedback
	public static String GETFEEDBACK = USER_IP + "/api.php?app=user&act=get_feedback";
	
	//添加意见反馈  add_feedback
	public static String ADDFEEDBACK = USER_IP + "/api.php?app=user&act=add_feedback";
	
	
	/**
	 * Returns GET_EXTRA_SERVER_HOST + "/" + url without inspecting url. Example: with host H,
	 * getFileUrl("music/a.mp3") gives H + "/music/a.mp3". A url that already starts with "/"
	 * produces a doubled slash. A full url is appended after the host rather than returned
	 * unchanged. A null url becomes the text "null" through Java string concatenation.
	 */
	public static String getFileUrl(String url){
		// Logs the raw relative path at debug level on every call, before joining it to the host.
		Log.d(TAG, "getFileUrl, url:" + url);
		return GET_EXTRA_SERVER_HOST +"/"+ url;
	}
	
	/**
	 * 根据当前USER_IP重新生成接口地址
	 */
	public static void setNewUrl(){
		//-----------------用户个人信息相关接口 user------------
		
		//获取用户信息  userinfo_get
		GETUSERINFO = USER_IP + "/api.php?app=user&act=userinfo_get";
		
		//用户注册  user_register
		USERREGISTER = USER_IP + "/api.php?app=user&act=user_register";
		
		//用户登录  user_login
		USERLOGIN = USER_IP + "/api.php?app=user&act=user_login";
		
		//编辑用户信息  userinfo_edit
		EDITUSERINFO = USER_IP + "/api.php?app=user&act=userinfo_edit";
		
		//用户个人收益 userscore_get
		GETUSERSCORE = USER_IP + "/api.php?app=user&act=userscore_get";
		
		//用户个人收益 userscore_add
		ADDUSERSCORE = USER_IP + "/api.php?app=user&act=userscore_add";
		
		//硬件绑定 hardware_banding
		BANDHARDWARE = USER_IP + "/api.php?app=user&act=hardware_banding";
		
		//申请设备体验
		APPLAY_DEVICE_EXPERIENCE = USER_IP + "/api.php?app=user&act=try_reg";
		
		//获取扫码状态 get_code_status
		BLUETOOTHBOX = USER_IP + "/api.php?app=scan_interface&act=get_code_status";
		
		//编辑术专业认证信息 professioninfo_edit
		EDITPROFESSIONINFO = USER_IP + "/api.php?app=user&act=professioninfo_edit";
		
		//个人直接收益 direct_score_get
		GETDIRECTSCORE = USER_IP + "/api.php?app=user&act=direct_score_get";
		
		//个人辐射收益  extend_score_get
		GETEXTENDSCORE = USER_IP + "/api.php?app=user&act=extend_score_get";
		
		//修改用户密码  user_password_update
		UPDATEUSERPASSWORD = USER_IP + "/api.php?app=user&act=user_password_update";
		
		//忘记密码  user_forget
		FORGETUSER = USER_IP + "/api.php?app=user&act=user_forget";
		
		//设置用户聊天开关状态 chat_state_set
		SETCHATSTATE = USER_IP + "/api.php?app=user&act=chat_state_set";
		
		//获取用户位置信息 userlist_location_get
		GETUSERLISTLOCATION = USER_IP + "/api.php?app=user&act=userlist_location_get";
		
		//获取用户聊天开关状态 chat_state_get
		GETCHATSTATE = USER_IP + "/api.php?app=user&act=chat_state_get";
		
		//获取技师列表信息 tech_list_get
		GETTECHLIST = USER_IP + "/api.php?app=user&act=tech_list_get";
		
		//获取评分统计  score_statistics_get
		GETSCORESTATISTICS = USER_IP + "/api.php?app=user&act=score_statistics_get";
		
		//音乐评分统计 music_score_statistics_get
		GETMUSICSCORESTATISTICS = USER_IP + "/api.php?app=user&act=music_score_statistics_get";
		
		//获取我的曲谱列表 user_music_list_get 
		GETUSERMUSICLIST = USER_IP + "/api.php?app=user&act=user_music_list_get";
		
		//获取会员签到点数 user_points_set
		SETUSERPOINTS = USER_IP + "/api.php?app=user&act=user_points_set";
		
		//-----------------音乐相关接口 music ---------
		
		//获取师傅跟易列表（api.php?app=music&act=master_watch_get）
		GETMASTERWATCH = USER_IP + "/api.php?app=music&act=master_watch_get";

		//获取音乐库（api.php?app=music_test&act=music_library_get）
		GETMUSICLIBRARY = USER_IP + "/api.php?app=music_test&act=music_library_get";

		//获取歌曲的详细信息 api.php?app=music_test&act=music_list_get
		GETMUSICLIST = USER_IP + "/api.php?app=music_test&act=music_list_get";
		
		//获取用户收藏（api.php?app=music&act=favor_get）
		GETFAVOR = USER_IP + "/api.php?app=music&act=favor_get";
		
		//用户收藏（api.php?app=music&act=favor_add） 
		ADDFAVOR = USER_IP + "/api.php?app=music&act=favor_add";
		
		//删除用户收藏（api.php?app=music&act=favor_delete）
		DELETEFAVOR = USER_IP + "/api.php?app=music&act=favor_delete";
		//----------------我的课程--------------------
		
		//获取我的课程列表
		GETMYCLASS = USER_IP + "/api.php?app=user&act=myclass_get";
		
		//---------------班级相关接口------------------
		
		//班级成员列表（api.php?app=class&act=class_member_get） 
		GETCLASSMEMBER = USER_IP + "/api.php?app=class&act=class_member_get";
		
		//学员链接的课程列表及课后作业
		GETSTUDENTTASKLIST = USER_IP + "/api.php?app=class&act=student_tasklist_get";
		
		//学员班级课程记录
		GETSTUDENTCLASSES = USER_IP + "/api.php?app=class&act=student_classes_get";
		
		//编辑学生笔记（老师编辑）
		EDITSTUDENTNOTE = USER_IP + "/api.php?app=class&act=student_note_edit";
		
		//编辑总结（老师编辑）
		EDITCLASSTOTAL = USER_IP + "/api.php?app=class&act=class_total_edit";
		
		//删除学生班级（api.php?app=class&act=student_class_delete）
		DELETESTUDENTCLASS = USER_IP + "/api.php?app=class&act=student_class_delete";
		
		//添加学生到班级（api.php?app=class&act=student_class_add）
		ADDSTUDENTCLASS = USER_IP + "/api.php?app=class&act=student_class_add";

		//老师布置课后作业 （api.php?app=class&act=teacher_assign_task）
		TASKTEACHERASSIGN = USER_IP + "/api.php?app=class&act=teacher_assign_task";
		
		//上课点名加入班级老师&学生（api.php?app=class&act=join_classroom）
		JOINCLASSROOM = USER_IP + "/api.php?app=class&act=join_classroom";
		
		//编辑上下课时间（api.php?app=class&act=class_time_edit）
		EDITCLASSTIME = USER_IP + "/api.php?app=class&act=class_time_edit";
		
		//编辑课程状态  class_status_edit
		EDITCLASSSTATUS = USER_IP + "/api.php?app=class&act=class_status_edit";
		
		//老师班级评分（api.php?app=class&act=score_save） 
		SAVESCORE = USER_IP + "/api.php?app=class&act=score_save";
		
		//学生提交作业（老师评分） student_task_submit
		SUBMITSTUDENTTASK = USER_IP + "/api.php?app=class&act=student_task_submit";
		
		//申请加入班级（老师或学生）  join_class_apply
		APPLYJOINCLASS = USER_IP + "/api.php?app=class&act=join_class_apply";
		
		//拒绝加入班级  join_class_refuse
		REFUSEJOINCLASS = USER_IP + "/api.php?app=class&act=join_class_refuse";
		
		//作业学员名单接口  task_student_list_get
		GETTASKSTUDENTLIST = USER_IP + "/api.php?app=class&act=task_student_list_get";
		
		//-------------------活动相关接口--------------------------------
		
		//获取活动接口  api.php?app=activity&act=activity_get
		GETACTIVITY = USER_IP + "/api.php?app=activity&act=activity_get";
		
		//----------------------社区接口-------------------------------
		
		//添加帖子内容 community_contents_add
		ADDCOMMUNITYCONTENTS = USER_IP + "/api.php?app=community&act=community_contents_add";
		
		//添加帖子评论 community_comments_add
		ADDCOMMUNITYCOMMENTS = USER_IP + "/api.php?app=community&act=community_comments_add";
		
		//添加帖子关注 community_attention_add
		ADDCOMMUNITYATTENTION = USER_IP + "/api.php?app=community&act=community_attention_add";
		
		//获取帖子关注 community_attention_get
		GETCOMMUNITYATTENTION = USER_IP + "/api.php?app=community&act=community_attention_get";
		
		//获取分享帖子 my_post_get
		GETMYPOST = USER_IP + "/api.php?app=community&act=my_post_get";
		
		//获取帖子评论回复 reply_get
		GETREPLY = USER_IP + "/api.php?app=community&act=reply_get";
		
		//获取关注的帖子 follow_post_get
		GETFOLLOWPOST = USER_IP + "/api.php?app=community&act=follow_post_get";
		
		//上传附件 upload_attachments
		UPLOADATTACHMENTS = USER_IP + "/api.php?app=community&act=upload_attachments";
		
		//删除附件 delete_attachments
		DELETEATTACHMENTS = USER_IP + "/api.php?app=community&act=delete_attachments";
		
		//请假接口  apply_for_leave
		APPLYLEAVE = USER_IP + "/api.php?app=class&act=apply_for_leave";
		
		//退出课堂 quit_classroom
		QUITCLASSROOM = USER_IP + "/api.php?app=class&act=quit_classroom";
		
		//学生班级状态接口 student_class_status
		STUDENTCLASSSTATUS = USER_IP + "/api.php?app=class&act=student_class_status";
		
		//删除作业   task_delete 
		TASKDELETE = USER_IP + "/api.php?app=class&act=task_delete";
		
		//设置班级ID聊天开关状态（老师&学生） chat_state_set
		SETCLASSCHATSTATE = USER_IP + "/api.php?app=user&act=chat_state_set";
		
		//---------------------------意见反馈接口----------------------------
		
		//意见反馈附件上传  user_feedback_upload
		FEEDBACKATTACHMENTS = USER_IP + "/api.php?app=user&act=user_feedback_upload";
		
		//获取意见反馈  get_feedback
		GETFEEDBACK = USER_IP + "/api.php?app=user&act=get_feedback";
		
		//添加意见反馈  add_feedback
		ADDFEEDBACK = USER_IP + "/api.php?app=user&act=add_feedback";
	}
}
