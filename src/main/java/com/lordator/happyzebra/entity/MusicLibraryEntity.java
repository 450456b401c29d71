/*
 * Response wrapping an array of MusicLibraryItemEntity records. The data field is public and can
 * also be reached through getData and setData, which read and write it directly.
 */
package com.lordator.happyzebra.entity;

/**
 * 曲库列表
 */
public class MusicLibraryEntity extends BaseEntity {

    private static final long serialVersionUID = -8668810199596017602L;

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public MusicLibraryItemEntity[] data;

    public MusicLibraryItemEntity[] getData() {
        return data;
    }

    public void setData(MusicLibraryItemEntity[] data) {
        this.data = data;
    }
}
