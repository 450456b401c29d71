/*
 * Plain data holder for one watch item: title, introduction, url and picture path, all public
 * Strings.
 */
package com.lordator.happyzebra.entity;

public class AllWatchItemEntity extends BaseEntity {

    private static final long serialVersionUID = 385602854143442649L;

    public String id;

    public String title;

    public String introduction;

    public String url;

    public String pic_path;


}
