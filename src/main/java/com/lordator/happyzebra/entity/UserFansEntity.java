package com.lordator.happyzebra.entity;

/**
 * Response wrapping one UserFans object in its data field.
 */
public class UserFansEntity extends BaseEntity {

    public UserFans data;

}
