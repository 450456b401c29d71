/*
 * Summary figures (unit, price, user count and auth count), all held as Strings.
 */
package com.lordator.happyzebra.entity;

/**
 * 获取的用户收益结果
 */
public class DirectTeamResult extends BaseEntity {

    public String auth_unit;

    public String price;
    public String user_count;
    public String auth_count;

}
