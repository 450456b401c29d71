/*
 * One collected item: id, name, music file path and library id, all Strings, plus BaseEntity's
 * status fields.
 */
package com.lordator.happyzebra.entity;

/**
 * 收藏列表Entity
 */
public class CollectionItemEntity extends BaseEntity {

    private static final long serialVersionUID = -1480728393673692758L;

    public String id;

    public String musicname;

    public String music_file_path;

    public String libraryid;
}
