// Stand-in for the WeChat open SDK's API handle.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelpay.PayReq;

public interface IWXAPI {
	/** Hands the request to the WeChat client; false when there is none to hand it to. */
	boolean sendReq(PayReq req);
}
