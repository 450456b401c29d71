/*
 * Holds the parsed reply; the fields are named as the JSON keys and are exposed only through
 * getters.
 */
package com.lordator.happyzebra.ar.bean;

/**
 * Reply of cardReceive, cardVerify, equipReceive and equipVerify: code 0 is success, 1 comes with
 * the server's message.
 */
public class AddCardBean {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
