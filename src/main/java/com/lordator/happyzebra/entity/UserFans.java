/*
 * Holds fans and attention values as Strings on top of BaseEntity.
 */
package com.lordator.happyzebra.entity;

public class UserFans extends BaseEntity {

    public String fans;

    public String attention;

}
