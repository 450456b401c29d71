/*
 * Reply holder for many students: data is a list of StudentBean, result tells success, msg and err
 * hold the reply's text; StudentEntity2 is the one-student form.
 */
package com.lordator.happyzebra.baidu.entity;

import java.util.List;

/**
 * Reply of the local command server with a list of students as data.
 */
public class StudentEntity {
    public boolean result;
    public List<StudentBean> data;
    public String msg;
    public String err;
    public void setResult(boolean result) {
        this.result = result;
    }
    public void setData(List<StudentBean> data) {
        this.data = data;
    }
    public void setMsg(String msg) {
        this.msg = msg;
    }
    public void setErr(String err) {
        this.err = err;
    }
}
