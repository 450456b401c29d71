/*
 * Plain holder of one student's profile: every field but flower is a public String, and each
 * setter only assigns its field, so ids, status and phone stay text.
 */
package com.lordator.happyzebra.baidu.entity;

/**
 * One student of a group-lesson class as the local command server returns it. flower is a plain
 * int, so it is always in the JSON, 0 where it was not set.
 */
public class StudentBean {
    public String id;
    public String head_pic;
    public String nickname;
    public String realname;
    public String phone;
    /**
     * status is kept as the text the server sends; no values for it are defined here.
     */
    public String status;
    public String class_id;
    /**
     * ip is the address this reply carries for the student, stored as text without checks.
     */
    public String ip;
    public int flower;
    public void setId(String id) {
        this.id = id;
    }
    public void setHead_pic(String head_pic) {
        this.head_pic = head_pic;
    }
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
    public void setRealname(String realname) {
        this.realname = realname;
    }
    public void setPhone(String phone) {
        this.phone = phone;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }
    public void setIp(String ip) {
        this.ip = ip;
    }
    public void setFlower(int flower) {
        this.flower = flower;
    }
}
