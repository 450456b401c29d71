/*
 * Plain data holder for one play record. Every field is a public String, including top_score,
 * times and the file paths.
 */
package com.lordator.happyzebra.entity;

public class AllPlayItemEntity extends BaseEntity {

    private static final long serialVersionUID = 385602854143442649L;

    public String id;

    public String musicname;

    public String musicid;

    public String top_score;

    public String times;

    public String orderlist;

    public String libraryid;

    public String pdf_path;

    public String xml_path;

    public String pic_path;


}
