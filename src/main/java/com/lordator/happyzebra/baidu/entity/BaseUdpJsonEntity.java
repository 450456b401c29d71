/*
 * Plain holder: each public field has a setter that only assigns it; result tells success, msg and
 * err carry the reply's text, and data holds its single MusicBean.
 */
package com.lordator.happyzebra.baidu.entity;

/**
 * Reply of the local command server whose data is a command envelope (cmd, fromip, time, prm).
 */
public class BaseUdpJsonEntity {
    public boolean result;
    public MusicBean data;
    public String msg;
    public String err;
    public void setResult(boolean result) {
        this.result = result;
    }
    public void setData(MusicBean data) {
        this.data = data;
    }
    public void setMsg(String msg) {
        this.msg = msg;
    }
    public void setErr(String err) {
        this.err = err;
    }
}
