/*
 * Plain holder of one cached-music row; every field is a public String with a setter that only
 * assigns it, so ids come back as text.
 */
package com.lordator.happyzebra.baidu.entity;

/**
 * One row of base_user_cache_music as the local command server lists it.
 */
public class CacheMusicBean {
    public String id;
    public String musicname;
    public String libraryname;
    /**
     * pdf_path is kept exactly as the reply gives it; nothing here checks that the file exists.
     */
    public String pdf_path;
    public String userid;
    public void setId(String id) {
        this.id = id;
    }
    public void setMusicname(String musicname) {
        this.musicname = musicname;
    }
    public void setLibraryname(String libraryname) {
        this.libraryname = libraryname;
    }
    public void setPdf_path(String pdf_path) {
        this.pdf_path = pdf_path;
    }
    public void setUserid(String userid) {
        this.userid = userid;
    }
}
