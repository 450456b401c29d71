/*
 * Same reply shape as the other entities, but data is a list of CacheMusicBean rows; result tells
 * success, msg and err carry text, and setters only assign.
 */
package com.lordator.happyzebra.baidu.entity;

import java.util.List;

/**
 * Reply of the local command server with a user's cached music as data.
 */
public class CacheMusicEntity {
    public boolean result;
    public List<CacheMusicBean> data;
    public String msg;
    public String err;
    public void setResult(boolean result) {
        this.result = result;
    }
    public void setData(List<CacheMusicBean> data) {
        this.data = data;
    }
    public void setMsg(String msg) {
        this.msg = msg;
    }
    public void setErr(String err) {
        this.err = err;
    }
}
