/*
 * Adds no fields of its own and carries only BaseEntity's result, err and msg.
 */
package com.lordator.happyzebra.entity;

/**
 * 加入班前Entity
 */
public class JoinClassRoomEntity extends BaseEntity {

    private static final long serialVersionUID = -7163991596490310359L;


}
