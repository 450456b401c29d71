/*
 * Wraps a single class_id string and serves as the prm type of TESTBean.
 */
package com.lordator.happyzebra.baidu.entity;

public class Prm {
    public String class_id;
    public String getClass_id() {
        return class_id;
    }
    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }
}
