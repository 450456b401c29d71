/*
 * Profile record for one class member as it appears in a member list, with identity, contact,
 * ranking, location and status fields. Every field is a public String except tasks_time, a long
 * that starts at 0.
 */
package com.lordator.happyzebra.entity;

/**
 * 班级成员列表Entity
 */
public class ClassMember extends BaseEntity {

    public String id;

    public String pic_path;

    public String pic_name;

    public String head_pic;

    public String nickname;
    public String realname;

    public String phone;

    public String password;

    public String rank;

    public String points;

    public String classroom_code;

    public String hardware_code;

    public String owner;

    public String tasks;
    public String tasks_amount;
    public String pro_pic_name;

    public String pro_pic_path;

    public String number;

    public String gold;

    /**
     * location_x and location_y are Strings, so coordinates must be parsed before any arithmetic.
     */
    public String location_x;

    public String location_y;

    public String address;

    public String sex;

    public String birthday;

    public String status;

    public String designation;

    public String iden_pic_path;

    public String iden_pic_name;

    public String idenfication_flag;

    public String del_flag;

    public String dateline;

    public String chat_flag;

    public String signature;

    // 准备显示任务所用
    public long tasks_time;

    public String deviceToken;

    public String note;


}
