/*
 * Response wrapping an array of CollectionItemEntity records in its data field.
 */
package com.lordator.happyzebra.entity;

/**
 * 收藏列表分页请求返回实体
 */
public class CollectionEntity extends BaseEntity {

    private static final long serialVersionUID = -1541807211592573896L;

    public CollectionItemEntity[] data;

}
