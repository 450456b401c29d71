/*
 * Groups two arrays, play items and watch items, into one response.
 */
package com.lordator.happyzebra.entity;

public class AllLikeEntity extends BaseEntity {

    private static final long serialVersionUID = -8668810199596017602L;
    public AllPlayItemEntity[] play;
    public AllWatchItemEntity[] watch;

}
