// Stand-in for the Umeng share/sign-in SDK: a web page to share; its title and description go nowhere.
package com.umeng.socialize.media;

public class UMWeb {

	private final String url;

	public UMWeb(String url) {
		this.url = url;
	}

	public String toUrl() {
		return url;
	}

	public void setTitle(String title) {
	}

	public void setDescription(String description) {
	}
}
