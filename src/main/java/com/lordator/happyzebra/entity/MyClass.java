/*
 * Pairs a DirectTeamResult summary with an array of MyClassItem rows.
 */
package com.lordator.happyzebra.entity;

/**
 * 获取的用户收益概览
 */
public class MyClass extends BaseEntity {

    public DirectTeamResult data_income;

    public MyClassItem[] user_info;
}
