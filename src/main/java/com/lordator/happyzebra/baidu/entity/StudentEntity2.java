/*
 * Same shape as StudentEntity, but data is a single StudentBean rather than a list; result, msg
 * and err mean the same and setters only assign.
 */
package com.lordator.happyzebra.baidu.entity;

/**
 * Reply of the local command server with one student as data.
 */
public class StudentEntity2 {
    public boolean result;
    public StudentBean data;
    public String msg;
    public String err;
    public void setResult(boolean result) {
        this.result = result;
    }
    public void setData(StudentBean data) {
        this.data = data;
    }
    public void setMsg(String msg) {
        this.msg = msg;
    }
    public void setErr(String err) {
        this.err = err;
    }
}
