/*
 * Sends a Volley request whose response body is always treated as gzip: it inflates the bytes,
 * decodes them as UTF-8 and maps the JSON onto clazz with Gson. The result carries cache headers
 * parsed from the response. Failures in inflating, decoding or JSON syntax become a ParseError, so
 * they reach the error listener. If the success listener throws on a delivered result, the
 * exception is turned into a VolleyError and routed through deliverError. setDebugJson, called
 * before the response is parsed, makes a fixed JSON string replace the server's body.
 */
package com.lordator.base.volley;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * 请求结果是已Gzip压缩过后请求回来的。数据是Json类型的，这里只是单纯的资料请求
 */
public class GzipRequest<T> extends Request<T> {

    private final Gson gson = new Gson();
    private final Map<String, String> headers;
    private final Response.Listener<T> listener;
    private final Class<T> clazz;

    private static final String DEFAULT_PARAMS_ENCODING = "UTF-8";
    private static final String DEFAULT_CONTENT_TYPE = "application/x-www-form-urlencoded";
    private static final int BUFFER_SIZE = 1024;

    /**
     * When non-empty, this is parsed instead of the server payload; the body is still downloaded
     * and inflated first, so a body that is not gzip fails before this is consulted.
     */
    private String debugJson;

    /**
     * Make a request with the given method and return a parsed object from JSON.
     */
    public GzipRequest(int method, String url, Class<T> clazz,
            Map<String, String> headers, Response.Listener<T> listener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        Log.d(SVolley.TAG, "url:" + url);
        this.clazz = clazz;
        this.headers = headers;
        this.listener = listener;
    }

    /**
     * Make a GET request and return a parsed object from JSON.
     */
    public GzipRequest(String url, Class<T> clazz, Map<String, String> headers,
            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.clazz = clazz;
        this.headers = headers;
        this.listener = listener;
        // 5000 ms timeout, one retry, backoff multiplier 1.0, so the single retry waits 10000 ms
        // (5000 + 5000 × 1.0); the other constructor keeps Volley's default policy.
        setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A null map falls back to Volley's default headers rather than failing.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Volley builds the body from getParams, encoded with getParamsEncoding; getParams is not
        // overridden here, so the body stays null unless a subclass supplies params.
        return super.getBody();
    }

    protected String getParamsEncoding() {
        return DEFAULT_PARAMS_ENCODING;
    }

    public String getBodyContentType() {
        // Form content type without a charset parameter, even though params are encoded as UTF-8.
        return DEFAULT_CONTENT_TYPE;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> res = null;
        GZIPInputStream gin = null;
        ByteArrayOutputStream bout = null;
        try {
            // read entire gzip stream,
            ByteArrayInputStream bin = new ByteArrayInputStream(response.data);
            // Content-Encoding is not checked: a plain body makes GZIPInputStream throw an
            // IOException, which ends as a ParseError.
            gin = new GZIPInputStream(bin);

            final byte[] buf = new byte[BUFFER_SIZE];
            bout = new ByteArrayOutputStream();

            for (;;) {
                // Each read returns at most 1024 bytes until -1 marks the end, so a 3000-byte
                // payload needs at least three reads.
                int count = gin.read(buf, 0, BUFFER_SIZE);
                if (count == -1)
                    break;
                bout.write(buf, 0, count);
            }

            bout.flush();
            byte[] data = bout.toByteArray();

            String json = new String(data, DEFAULT_PARAMS_ENCODING);
            Log.d(SVolley.TAG, "json:" + json);

            // A debug string takes precedence over the real JSON, which has still been logged
            // above.
            if (!TextUtils.isEmpty(debugJson)) {
                Log.d(SVolley.TAG, "debug json:" + debugJson);
                res = Response.success(gson.fromJson(debugJson, clazz), HttpHeaderParser.parseCacheHeaders(response));
            } else {
                res = Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
            }
        } catch (UnsupportedEncodingException e) {
            res = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            res = Response.error(new ParseError(e));
        } catch (IOException e) {
            res = Response.error(new ParseError(e));
        } finally {
            try {
                // The two streams are closed in separate try blocks, so a failing close of one
                // still lets the other close; close errors are only printed.
                if (gin != null) gin.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (bout != null) bout.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    @Override
    protected void deliverResponse(T response) {
        // A throwing success listener is reported to the error listener instead, so one request
        // can reach both listeners.
        try {
            if (listener != null) {
                listener.onResponse(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
            VolleyError err = new VolleyError(e.getMessage());
            deliverError(err);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        try {
            // The error listener runs before the logging; any exception from it or from reading
            // the status code is printed and swallowed.
            super.deliverError(error);

            if (error instanceof ServerError) {
                Log.d(SVolley.TAG, "deliverError, statusCode:" + error.networkResponse.statusCode);
            } else {
                Log.d(SVolley.TAG, "deliverError, error:" + error.getClass().getSimpleName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes effect only for a response parsed after this call.
     */
    public void setDebugJson(String json) {
        debugJson = json;
    }

}
