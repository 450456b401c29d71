/*
 * Serializable record for one music score, also marked with Id annotations from the project's
 * database package. Two fields carry Id, each naming a column: dbID names "id", and the field
 * called id names "idHttp". Each getter and setter reads or writes the matching public field
 * directly, so both access paths see the same value. Unlike CacheMusicItem, it does not extend any
 * base class and has the extra dbID field.
 */
package com.lordator.happyzebra.entity;

import com.lordator.happyzebra.kjframe.database.annotate.Id;

import java.io.Serializable;

/**
 * 曲谱Entity
 */
public class MusicItemEntity implements Serializable{

    /**
     * The Java field names and the annotated column names are crossed over: dbID is tagged "id",
     * while the field named id is tagged "idHttp". Keep this in mind when matching fields to
     * columns.
     */
    @Id(column = "id")
    public String dbID;

    @Id(column = "idHttp")
    public String id;
    /**
     * Apart from dbID and id, the other fields carry no annotation and all start null.
     */
    public String musicname;
    public String music_file_path;
    public String pdf_path;
    public String xml_path;
    /**
     * times is a String here as well, so it must be parsed before any numeric use.
     */
    public String times;
    public String note;
    public String favor;
    public String orderlist;
    public String libraryid;

    public String userId;

    public String getDbID() {
        return dbID;
    }

    public void setDbID(String dbID) {
        this.dbID = dbID;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMusicname() {
        return musicname;
    }

    public void setMusicname(String musicname) {
        this.musicname = musicname;
    }

    public String getMusic_file_path() {
        return music_file_path;
    }

    public void setMusic_file_path(String music_file_path) {
        this.music_file_path = music_file_path;
    }

    public String getPdf_path() {
        return pdf_path;
    }

    public void setPdf_path(String pdf_path) {
        this.pdf_path = pdf_path;
    }

    public String getXml_path() {
        return xml_path;
    }

    public void setXml_path(String xml_path) {
        this.xml_path = xml_path;
    }

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getFavor() {
        return favor;
    }

    public void setFavor(String favor) {
        this.favor = favor;
    }

    public String getOrderlist() {
        return orderlist;
    }

    public void setOrderlist(String orderlist) {
        this.orderlist = orderlist;
    }

    public String getLibraryid() {
        return libraryid;
    }

    public void setLibraryid(String libraryid) {
        this.libraryid = libraryid;
    }
}
