/*
 * Response wrapping an array of MusicMeaasgeItem records in its data field.
 */
package com.lordator.happyzebra.entity;

public class MusicMeaasgeEntity extends BaseEntity {

    public MusicMeaasgeItem[] data;

}
