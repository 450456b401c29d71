/*
 * One feedback attachment holding small and large picture references as Strings.
 */
package com.lordator.happyzebra.entity;

public class FeedbackFuJianEntity extends BaseEntity {

    public String small_pic;

    public String big_pic;

}
