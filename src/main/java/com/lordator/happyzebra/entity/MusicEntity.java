/*
 * Response wrapping an array of MusicItemEntity records in its data field.
 */
package com.lordator.happyzebra.entity;

/**
 * 曲谱分页请求返回实体
 */
public class MusicEntity extends BaseEntity {

    private static final long serialVersionUID = -1541807211592573896L;

    public MusicItemEntity[] data;

}
