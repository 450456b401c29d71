/*
 * Immutable result built by PictureUploadAnyctask: code 0 comes with null data, so read data only
 * after checking code.
 */
package com.lordator.happyzebra.ar.bean;

/**
 * Result of a screenshot upload: code 1 is success, data the address to share.
 */
public class UploadBean {
    private int code;
    private String data;

    public UploadBean(int code, String data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}
