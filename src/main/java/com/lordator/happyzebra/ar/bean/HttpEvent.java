/*
 * Mutable carrier posted on EventBus; ArScanActivity.onMessageEvent switches on code and parses
 * json with Gson for a success code.
 */
package com.lordator.happyzebra.ar.bean;

/**
 * EventBus payload: the TypeValues code of the request and its raw JSON reply.
 */
public class HttpEvent {
    private int code;
    private String json;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
