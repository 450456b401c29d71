/*
 * Result of saving a score, mixing String fields for ids, paths, score and profile values with int
 * and boolean fields. Any field never assigned keeps its Java default: 0 for flag and apiVersion,
 * false for isRenew, confirm and userOnLan, and null for every String.
 */
package com.lordator.happyzebra.entity;

/**
 * 上传演奏成绩返回实体
 */
public class SaveScoreResponseEntity extends BaseEntity {

    public int flag;
    public String id;
    public String music_library_id;
    public String music_id;
    public String result_pic_path;
    public String sound_name;
    public String score;
    public String sound_path;
    public String userid;
    public String musicid;
    public String library_id;

    public String library_name;
    public boolean isRenew;
    public String designation;
    public String rank;
    public String points;
    public String gold;
    public String pic_path;
    public String name;
    public boolean confirm;
    public String lib_about;
    public String copyright_info;
    public int apiVersion;
    public boolean userOnLan;

}
