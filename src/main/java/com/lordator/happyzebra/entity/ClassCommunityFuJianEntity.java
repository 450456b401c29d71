/*
 * One attachment record with small and large picture references, an owner id cid, a type and
 * several status flags. All of these are kept as Strings rather than numbers or booleans.
 */
package com.lordator.happyzebra.entity;

public class ClassCommunityFuJianEntity extends BaseEntity {

    public String id;

    public String small_pic;

    public String big_pic;

    public String cid;

    public String fujian_type;

    public String create_time;

    public String flag;

    public String pic_name;

    public String pic_path;

    public String del_flg;

    public String small_pic_path;

    public String small_pic_name;

    public String status;

    public String add_status;

    public String home_status;

}
