/*
 * Holds only the reply's code, which callers compare with 0.
 */
package com.lordator.happyzebra.ar.bean;

/**
 * Reply of resetZebraName: code 0 is success.
 */
public class ReNameBean {
    private int code;

    public int getCode() {
        return code;
    }
}
