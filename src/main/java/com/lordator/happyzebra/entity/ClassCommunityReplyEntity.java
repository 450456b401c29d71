/*
 * One reply to a community post, with author profile fields, reply count, follow state and its own
 * list of ClassCommunityFuJianEntity attachments.
 */
package com.lordator.happyzebra.entity;

import java.util.ArrayList;

public class ClassCommunityReplyEntity extends BaseEntity {

    public String id;

    public String uid;

    public String content;

    public String create_time;

    public String nickname;

    public String user_photo;

    public String pic_name;

    public String pic_path;

    public String idenfication_flag;

    public String reply_count;

    public String fllow_state;

    public String signature;

    public ArrayList<ClassCommunityFuJianEntity> fujian;

}
