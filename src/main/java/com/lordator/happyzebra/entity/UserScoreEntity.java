/*
 * Wraps an array of score records; data stays null until assigned.
 */
package com.lordator.happyzebra.entity;

public class UserScoreEntity extends BaseEntity {
	public UserScore[] data;
}
