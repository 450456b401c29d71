/*
 * Response wrapping one UserInfoEntity object in its data field.
 */
package com.lordator.happyzebra.entity;

/**
 * 登录返回的实体
 */
public class LoginEntity extends BaseEntity {

    public UserInfoEntity data;

}
