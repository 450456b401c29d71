/*
 * Serializable record for one music score, holding user id, file paths and metadata. Its values
 * are exposed both as public fields and as getter and setter pairs. It implements Serializable
 * directly rather than extending BaseEntity, so it has no result, err or msg fields. Each getter
 * and setter reads or writes the matching public field directly, so both access paths see the same
 * value.
 */
package com.lordator.happyzebra.entity;

import java.io.Serializable;

/**
 * 曲谱Entity
 */
public class CacheMusicItem implements Serializable {

    /**
     * Fixed serialization version; the static getSerialversionuid and the instance
     * getSerialVersionUID both return this constant.
     */
    private static final long serialVersionUID = 213666230506770104L;

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public void setSerialVersionUID(long serialVersionUID) {

    }

    public long getSerialVersionUID() {
        return serialVersionUID;
    }

    /**
     * All eleven String fields start null, and nothing here fills in defaults or checks values, so
     * a field never assigned stays null.
     */
    public String userId;
    public String id;
    public String musicname;
    public String music_file_path;
    public String pdf_path;
    public String xml_path;
    /**
     * times is held as a String, so it must be parsed before any numeric comparison.
     */
    public String times;
    public String note;
    public String favor;
    public String orderlist;
    public String libraryid;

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
