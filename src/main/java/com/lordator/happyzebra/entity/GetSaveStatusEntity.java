/*
 * Response whose data field holds an AEntity carrying the is_favor string.
 */
package com.lordator.happyzebra.entity;

/**
 * 获取收藏实体
 */
public class GetSaveStatusEntity extends BaseEntity {

    public AEntity data;

}
