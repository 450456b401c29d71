// Stand-in for the Umeng push SDK: the callback of PushAgent.register, which this stand-in never calls.
package com.umeng.message;

public interface IUmengRegisterCallback {

	void onSuccess(String deviceToken);

	void onFailure(String s, String s1);
}
