/*
 * parse() gathers name-value pairs into one map, first from the URI query and then from a
 * form-encoded body, so a body value replaces a query value of the same name.
 */
package com.lordator.happyzebra.personalserver;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.util.EntityUtils;

/**
 * Reads the parameters of a request to the local command server: those of the query string, then
 * those of an application/x-www-form-urlencoded body, each decoded as UTF-8. A name given twice
 * keeps its last value; a missing one is absent from the map.
 */
public class HttpRequestParser {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static Map<String, String> parse(HttpRequest req) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String uri = req.getRequestLine().getUri();
		int query = uri.indexOf('?');
		// e.g. "/api.php?act=list&id=3" yields act=list and id=3; a URI without "?" skips this
		// step.
		if (query >= 0) {
			put(params, URLEncodedUtils.parse(uri.substring(query + 1), UTF8));
		}
		if (req instanceof HttpEntityEnclosingRequest) {
			HttpEntity entity = ((HttpEntityEnclosingRequest) req).getEntity();
			// isEncoded checks that the entity's content type is form-urlencoded; any other body,
			// such as JSON, adds nothing to the map.
			if (entity != null && URLEncodedUtils.isEncoded(entity)) {
				put(params, URLEncodedUtils.parse(EntityUtils.toString(entity, UTF8), UTF8));
			}
		}
		return params;
	}

	private static void put(Map<String, String> params, List<NameValuePair> pairs) {
		for (NameValuePair pair : pairs) {
			params.put(pair.getName(), pair.getValue());
		}
	}
}
