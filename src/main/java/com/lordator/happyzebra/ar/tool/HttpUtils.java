/*
 * Sends GET requests through the client from InitClient.getInstance and reports each result as an
 * HttpEvent on the default EventBus instead of returning it. Each public request method builds a
 * Request with one of three identical builder helpers, enqueues it, and maps the outcome to its
 * own pair of TypeValues codes. An IOException posts the failure code alone, and a response posts
 * the success code plus the raw body text. Every onResponse goes through readBody, so a body read
 * that throws ends in the same failure event as a network error. Nothing comes back to the caller,
 * so HttpEvent subscribers must switch on the code.
 */
package com.lordator.happyzebra.ar.tool;

import android.content.Context;

import com.lordator.happyzebra.ar.bean.HttpEvent;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class HttpUtils {
    /**
     * Passed to InitClient.getInstance on every request rather than resolved once in the
     * constructor.
     */
    Context context;

    public HttpUtils(Context context) {
        this.context = context;
    }

    //创建GET请求
    public Request getOneValuesRequest(String url) {

        // Request.Builder.url throws IllegalArgumentException for a string that is not a valid
        // http or https URL. That happens on the caller's thread before enqueue, so no failure
        // event is posted.
        Request requestPost = new Request.Builder()

                .url(url)
                .get()
                .build();
        return requestPost;
    }

    //创建GET请求
    public Request getTowValuesRequest(String url) {

        // Builds the same plain GET as getOneValuesRequest, and the card, tool and rename calls
        // use it.
        Request requestPost = new Request.Builder()

                .url(url)
                .get()
                .build();
        return requestPost;
    }

    //创建GET请求
    public Request getThirdValuesRequest(String url) {

        // Builds the same GET again, and userTool and shopingTool use this one.
        Request requestPost = new Request.Builder()

                .url(url)
                .get()
                .build();
        return requestPost;
    }

    /**
     * The whole body, or null once a failed read has gone to callback's onFailure.
     */
    private static String readBody(Callback callback, Call call, Response response) {
        // Passing the anonymous Callback in as callback lets a read error reuse that request's
        // onFailure and its own failure code.
        try {
            // string() decodes with the charset from the Content-Type header, or UTF-8 when none
            // is given.
            return response.body().string();
        } catch (IOException e) {
            callback.onFailure(call, e);
            return null;
        }
    }

    /**
     * 根据编码,获取用户的信息
     */
    public void getBanMaMessage(String url) {
        Request request = getOneValuesRequest(url);
        // enqueue returns at once, and the callbacks run later on an OkHttp worker thread.
        // EventBus delivers to POSTING-mode subscribers on that same thread, so UI work needs a
        // main-thread subscriber. Events carry no request id, so two overlapping calls to one
        // method can finish in either order and cannot be told apart.
        InitClient.getInstance(context).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Only the code is set and the IOException itself is dropped, so a timeout and a
                // refused connection look the same to subscribers.
                HttpEvent arEvent = new HttpEvent();
                arEvent.setCode(TypeValues.EVENTBUS_MESSAGE_FAILURES);
                EventBus.getDefault().post(arEvent);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // onResponse also fires for 4xx and 5xx statuses, and those are posted with the
                // success code, so subscribers must judge the JSON themselves. string() reads the
                // whole body into memory and closes it. If that read throws, the failure event is
                // posted instead.
                String string = readBody(this, call, response);
                // Null means readBody has already posted the failure event, and returning here
                // stops a second, success event for the same call.
                if (string == null) {
                    return;
                }
                // A fresh event is made for each response, and it holds the raw body text
                // unparsed.
                HttpEvent arEvent = new HttpEvent();
                arEvent.setCode(TypeValues.EVENTBUS_MESSAGE_SUCCESS);
                arEvent.setJson(string);
                EventBus.getDefault().post(arEvent);
            }
        });

    }

    /**
     * 初始化,获取用户的信息
     */
    public void initBanMaMessage(String url) {
        // Uses the same request and flow as getBanMaMessage but posts codes 3 and 4 instead of 1
        // and 2, so subscribers can route the two calls differently even for the same URL.
        Request request = getOneValuesRequest(url);
        InitClient.getInstance(context).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                HttpEvent arEvent = new HttpEvent();
                arEvent.setCode(TypeValues.EVENTBUS_INITMESSAGE_FAILURES);
                EventBus.getDefault().post(arEvent);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = readBody(this, call, response);
                if (string == null) {
                    return;
                }
                HttpEvent arEvent = new HttpEvent();
                arEvent.setCode(TypeValues.EVENTBUS_INITMESSAGE_SUCCESS);
                arEvent.setJson(string);
                EventBus.getDefault().post(arEvent);
            }
        });

    }

//获取用户道具

    public void userTool(String url) {
        // Posts 0x0006 on failure, or 0x0007 with the body on success.
        Request request = getThirdValuesRequest(url);
        InitClient.getInstance(context).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                HttpEvent arEvent = new HttpEvent();
                arEvent.setCode(TypeValues.EVENTBUS_USERTOOLS_FAILURES);
                EventBus.getDefault().post(arEvent);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = readBody(this, call, response);
                if (string == null) {
                    return;
                }
                HttpEvent arEvent = new HttpEvent();
                arEvent.setCode(TypeValues.EVENTBUS_USERTOOLS_SUCCESS);
                arEvent.setJson(string);
                EventBus.getDefault().post(arEvent);
            }
        });
    }

    //购物车接口
    public void shopingTool(String url) {
        // Follows the same flow as userTool with the SHOPING pair, 0x000F and 0x0010.
        Request request = getThirdValuesRequest(url);
        InitClient.getInstance(context).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                HttpEvent arEvent = new HttpEvent();
                arEvent.setCode(TypeValues.EVENTBUS_SHOPING_FAILURES);
                EventBus.getDefault().post(arEvent);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = readBody(this, call, response);
                if (string == null) {
                    return;
                }
                HttpEvent arEvent = new HttpEvent();
                arEvent.setCode(TypeValues.EVENTBUS_SHOPING_SUCCESS);
                arEvent.setJson(string);
                EventBus.getDefault().post(arEvent);
            }
        });
    }

    /**
     * 根据ID,获取用户购买的CARED
     */
    public void userCard(String url) {
        // Posts the USERCARD codes, which subscribers must keep apart from the ADDCARD pair.
        Request request = getTowValuesRequest(url);
        // Posts 0x0009 on failure, or 0x000A with the body.
        InitClient.getInstance(context).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                HttpEvent arEvent = new HttpEvent();
                arEvent.setCode(TypeValues.EVENTBUS_USERCARD_FAILURES);
                EventBus.getDefault().post(arEvent);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = readBody(this, call, response);
                if (string == null) {
                    return;
                }
                HttpEvent arEvent = new HttpEvent();
                arEvent.setCode(TypeValues.EVENTBUS_USERCARD_SUCCESS);
                arEvent.setJson(string);
                EventBus.getDefault().post(arEvent);
            }
        });
    }
    /**
     * Posts 0x000B or 0x000C, and its request is built the same way as userCard's.
     */
    public void addCard(String url) {
        Request request =getTowValuesRequest(url);
        InitClient.getInstance(context).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                HttpEvent arEvent = new HttpEvent();
                arEvent.setCode(TypeValues.EVENTBUS_ADDCARD_FAILURES);
                EventBus.getDefault().post(arEvent);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = readBody(this, call, response);
                if (string == null) {
                    return;
                }
                HttpEvent arEvent = new HttpEvent();
                arEvent.setCode(TypeValues.EVENTBUS_ADDCARD_SUCCESS);
                arEvent.setJson(string);
                EventBus.getDefault().post(arEvent);
            }
        });
    }

    /**
     * Posts the TOOL pair, 0x0011 or 0x0012.
     */
    public void addTool(String url){
        Request request =getTowValuesRequest(url);
        InitClient.getInstance(context).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                HttpEvent arEvent = new HttpEvent();
                arEvent.setCode(TypeValues.EVENTBUS_TOOL_FAILURES);
                EventBus.getDefault().post(arEvent);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = readBody(this, call, response);
                if (string == null) {
                    return;
                }
                HttpEvent arEvent = new HttpEvent();
                arEvent.setCode(TypeValues.EVENTBUS_TOOL_SUCCESS);
                arEvent.setJson(string);
                EventBus.getDefault().post(arEvent);
            }
        });
    }
    /**
     * Works like addTool but with the TOOLTOW pair, 0x0013 or 0x0014, so the two tool results
     * reach different handlers.
     */
    public void addTool2(String url){
        Request request =getTowValuesRequest(url);
        InitClient.getInstance(context).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                HttpEvent arEvent = new HttpEvent();
                arEvent.setCode(TypeValues.EVENTBUS_TOOLTOW_FAILURES);
                EventBus.getDefault().post(arEvent);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = readBody(this, call, response);
                if (string == null) {
                    return;
                }
                HttpEvent arEvent = new HttpEvent();
                arEvent.setCode(TypeValues.EVENTBUS_TOOLTOW_SUCCESS);
                arEvent.setJson(string);
                EventBus.getDefault().post(arEvent);
            }
        });
    }
    /**
     * Posts the RENAME pair, 0x000D or 0x000E.
     */
    public void reName(String url){
        Request request =getTowValuesRequest(url);
        InitClient.getInstance(context).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                HttpEvent arEvent = new HttpEvent();
                arEvent.setCode(TypeValues.EVENTBUS_RENAME_FAILURES);
                EventBus.getDefault().post(arEvent);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = readBody(this, call, response);
                if (string == null) {
                    return;
                }
                HttpEvent arEvent = new HttpEvent();
                arEvent.setCode(TypeValues.EVENTBUS_RENAME_SUCCESS);
                arEvent.setJson(string);
                EventBus.getDefault().post(arEvent);
            }
        });
    }
}
