/*
 * Pairs a DirectTeamResult summary with an array of DirectTeamItem user rows.
 */
package com.lordator.happyzebra.entity;

/**
 * 获取的用户收益概览
 */
public class DirectTeam extends BaseEntity {

    public DirectTeamResult data_income;

    public DirectTeamItem[] user_info;
}
