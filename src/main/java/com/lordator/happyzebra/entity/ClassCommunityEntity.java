/*
 * One community post with id, title, author details, reply count and a list of
 * ClassCommunityFuJianEntity attachments.
 */
package com.lordator.happyzebra.entity;

import java.util.ArrayList;

public class ClassCommunityEntity extends BaseEntity {

    public String id;

    public String title;

    public String create_time;

    public String reply_count;

    public String content;

    public String nickname;

    public String user_photo;

    public String pic_name;

    public String pic_path;

    public ArrayList<ClassCommunityFuJianEntity> fujian;

}
