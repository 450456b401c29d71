/*
 * One music record listing the audio, PDF and XML file paths and names, plus order, timestamp,
 * status flags and library id, all as Strings.
 */
package com.lordator.happyzebra.entity;

public class MusicMeaasgeItem extends BaseEntity {

    public String id;

    public String musicname;

    public String note;

    public String music_file_path;

    public String music_file_name;

    public String pdf_path;

    public String pdf_name;

    public String xml_path;

    public String xml_name;

    public String orderlist;

    public String dateline;

    public String times;
    public String status;
    public String auth_status;
    public String del_flag;
    public String libraryid;

}
