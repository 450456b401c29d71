/*
 * Response wrapping an array of CacheMusicItem records in its data field.
 */
package com.lordator.happyzebra.entity;

/**
 * 收藏列表分页请求返回实体
 */
public class CacheMusicEntity extends BaseEntity {

    private static final long serialVersionUID = -1541807211592573896L;

    public CacheMusicItem[] data;

}
