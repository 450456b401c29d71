/*
 * One teaching session: date, start and end times, class id, class total, status and student info,
 * all as Strings.
 */
package com.lordator.happyzebra.entity;

public class TeachingItemEntity extends BaseEntity {

    private static final long serialVersionUID = 385602854143442649L;

    public String id;

    public String date;

    public String starttime;

    public String endtime;

    public String classid;

    public String class_total;

    public String teachstatus;

    public String student_info;

}
