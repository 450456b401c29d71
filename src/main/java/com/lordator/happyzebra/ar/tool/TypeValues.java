/*
 * Collects the integer codes that tell HttpEvent outcomes and other EventBus messages apart, plus
 * the string settings for the AR service. The codes run from 0x0001 to 0x0016 with no repeats, and
 * 0X and 0x mean the same. Each request in HttpUtils uses an adjacent pair with the failure code
 * first, while TIMER, WARN_OK, VIDEO and UPDATE_TOOL are not posted there. A new code must not
 * reuse a value, since subscribers tell events apart by the code alone.
 */
package com.lordator.happyzebra.ar.tool;

/*
全局唯一常量类
 */
public class TypeValues {
    //获取信息,失败,
    public static final int EVENTBUS_MESSAGE_FAILURES = 0x0001;
    //获取信息,成功,
    public static final int EVENTBUS_MESSAGE_SUCCESS = 0x0002;
    //初始化获取信息,失败
    public static final int EVENTBUS_INITMESSAGE_FAILURES = 0X0003;
    //初始化获取信息,
    public static final int EVENTBUS_INITMESSAGE_SUCCESS = 0X0004;
    //定时器
    public static final int EVENTBUS_TIMER_SUCCESS = 0x0005;
    //获取用户道具
    public static final int EVENTBUS_USERTOOLS_FAILURES = 0x0006;
    //获取用户道具
    public static final int EVENTBUS_USERTOOLS_SUCCESS = 0x0007;
    //提示
    public static final int EVENTBUS_WARN_OK_SUCCESS = 0X0008;
    //获取用户卡牌
    public static final int EVENTBUS_USERCARD_FAILURES = 0X0009;
    //获取用户卡牌
    public static final int EVENTBUS_USERCARD_SUCCESS = 0X000A;
    //添加,卡牌
    public static final int EVENTBUS_ADDCARD_FAILURES = 0X000B;
    //添加,卡牌
    public static final int EVENTBUS_ADDCARD_SUCCESS = 0X000C;
    //修改,昵称
    public static final int EVENTBUS_RENAME_FAILURES = 0X000D;
    //修改,昵称
    public static final int EVENTBUS_RENAME_SUCCESS = 0X000E;
    //购物车
    public static final int EVENTBUS_SHOPING_FAILURES = 0X000F;
    //购物车
    public static final int EVENTBUS_SHOPING_SUCCESS = 0X0010;
    //添加,道具
    public static final int EVENTBUS_TOOL_FAILURES = 0X0011;
    //添加,道具
    public static final int EVENTBUS_TOOL_SUCCESS = 0X0012;
    //添加,双人道具
    public static final int EVENTBUS_TOOLTOW_FAILURES = 0X0013;
    //添加,双人道具
    public static final int EVENTBUS_TOOLTOW_SUCCESS = 0X0014;
    //视频返回
    public static final int EVENTBUS_VIDEO_CODE = 0X0015;

    //更新道具
    public static final int EVENTBUS_UPDATE_TOOL = 0x0016;


    //------------------AR参数
    //AppKey
    public static final String APPKEY="YOUR_APP_KEY";
    //秘钥
    public static final String APPSECRECT = "YOUR_APP_SECRET";
    //服务器地址
    public static final String SERVERADDR = "http://copapi.garretix.cn";
    //AR的ID
    public static final String ARID = "YOUR_AR_ID";
    /**
     * Compile-time String constants like these are inlined into the classes that read them, so
     * those classes must be recompiled after a value changes.
     */
    public static final String PRELOADID = "YOUR_PRELOAD_ID";
    public static final String KEY = "YOUR_LICENSE_KEY";
}
