// Stand-in for the Umeng push SDK: a push message, plain public fields only.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {

	public String custom;
	public Map<String, String> extra = new HashMap<String, String>();
	public int builder_id;
	public String title;
	public String text;
	public String ticker;
}
