/*
 * One user row: phone, name and two counts, all stored as Strings.
 */
package com.lordator.happyzebra.entity;

/**
 * 获取的用户收益配置
 */
public class DirectTeamItem extends BaseEntity {

    public String user_phone;

    public String user_name;

    public String user_auth_count;

    public String user_student_count;

}
