// Stand-in for the WeChat open SDK's pay request: the fields PayActivity fills.
package com.tencent.mm.opensdk.modelpay;

public class PayReq {
	public String extData;
}
