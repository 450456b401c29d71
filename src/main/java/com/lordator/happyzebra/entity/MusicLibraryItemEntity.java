/*
 * One music library entry with id, name, picture path, music count, order and flags, all held as
 * Strings.
 */
package com.lordator.happyzebra.entity;

public class MusicLibraryItemEntity extends BaseEntity {

    private static final long serialVersionUID = 385602854143442649L;

    public String id;

    public String libraryname;

    public String pic_path;

    public String music_amount;

    // 辅助字段,服务器没有
    public String muisc_num;

    public String orderlist;

    public String correction_flag;

    public String flag;

}
