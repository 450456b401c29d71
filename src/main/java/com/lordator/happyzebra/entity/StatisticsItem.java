/*
 * One dated statistics row, with its practice and progress values kept as Strings.
 */
package com.lordator.happyzebra.entity;

public class StatisticsItem extends BaseEntity {

    public String practice_date;

    /**
     * 练习时间
     */
    public String practice;

    /**
     * 新增学分
     */
    public String progress;
}
