/*
 * Response wrapping one DirectTeam object in its data field.
 */
package com.lordator.happyzebra.entity;

/**
 * 获取的用户收益概览实体
 */
public class DirectTeamEntity extends BaseEntity {

    public DirectTeam data;

}
