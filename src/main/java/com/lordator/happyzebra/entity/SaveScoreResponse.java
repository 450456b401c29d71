/*
 * Response wrapping one SaveScoreResponseEntity in its data field.
 */
package com.lordator.happyzebra.entity;

/**
 * 上传演奏成绩返回
 */
public class SaveScoreResponse extends BaseEntity {

    public SaveScoreResponseEntity data;

}
