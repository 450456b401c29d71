/*
 * Response wrapping an array of ClassMember records in its data field.
 */
package com.lordator.happyzebra.entity;

public class ClassMemberEntity extends BaseEntity {
    public ClassMember[] data;
}
