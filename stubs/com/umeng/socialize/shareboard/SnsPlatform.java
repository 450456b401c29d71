// Stand-in for the Umeng share/sign-in SDK: a share-board entry that only names its platform.
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SnsPlatform {

	public SHARE_MEDIA mPlatform;
}
