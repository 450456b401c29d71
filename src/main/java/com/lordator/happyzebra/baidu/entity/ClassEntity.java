/*
 * Reply holder whose data is the list of ClassBean classes; result tells whether the call worked,
 * msg and err hold its text, and each setter only assigns its field.
 */
package com.lordator.happyzebra.baidu.entity;

import java.util.List;

/**
 * Reply of the local command server with the group-lesson classes as data.
 */
public class ClassEntity {
    public boolean result;
    public List<ClassBean> data;
    public String msg;
    public String err;
    public void setResult(boolean result) {
        this.result = result;
    }
    public void setData(List<ClassBean> data) {
        this.data = data;
    }
    public void setMsg(String msg) {
        this.msg = msg;
    }
    public void setErr(String err) {
        this.err = err;
    }
}
