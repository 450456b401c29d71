// Stand-in for the platform class removed in API 23: only SVolley's branch for API < 9 names it.
package android.net.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient extends DefaultHttpClient {

	public static AndroidHttpClient newInstance(String userAgent) {
		AndroidHttpClient client = new AndroidHttpClient();
		// Unlike Android's newInstance, this sets only the user agent and no timeouts.
		HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
		return client;
	}
}
