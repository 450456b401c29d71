package com.lordator.happyzebra.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

//友盟微信分享回调页面
public class WXEntryActivity extends WXCallbackActivity {
}
