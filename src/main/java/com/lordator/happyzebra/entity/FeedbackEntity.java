/*
 * One feedback entry with its content, contact, reply content, reply time and a list of
 * FeedbackFuJianEntity pictures.
 */
package com.lordator.happyzebra.entity;

import java.util.ArrayList;

public class FeedbackEntity extends BaseEntity {

    public String id;

    public String content;

    public String create_time;

    public String contact;

    public String re_content;

    public String re_time;

    public ArrayList<FeedbackFuJianEntity> fujian;

}
