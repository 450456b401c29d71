/*
 * Response wrapping one UserShareEntity object in its data field.
 */
package com.lordator.happyzebra.entity;

/**
 * 获取的用户实体
 */
public class ShareEntity extends BaseEntity {

    public UserShareEntity data;

}
