/*
 * Because data is a plain String, a caller must parse any JSON array text in it itself after
 * checking result; msg and err carry text, setters only assign.
 */
package com.lordator.happyzebra.baidu.entity;

/**
 * Reply of the local command server: result, msg and err, with data as text (lists go in as JSON
 * array text).
 */
public class UtilBean {
    public boolean result;
    public String data;
    public String msg;
    public String err;
    public void setResult(boolean result) {
        this.result = result;
    }
    public void setData(String data) {
        this.data = data;
    }
    public void setMsg(String msg) {
        this.msg = msg;
    }
    public void setErr(String err) {
        this.err = err;
    }
}
