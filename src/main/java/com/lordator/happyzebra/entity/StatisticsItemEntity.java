/*
 * Response wrapping an array of StatisticsItem rows in its data field.
 */
package com.lordator.happyzebra.entity;

public class StatisticsItemEntity extends BaseEntity {

    public StatisticsItem[] data;
}
