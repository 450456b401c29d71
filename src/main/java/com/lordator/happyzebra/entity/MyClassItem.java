/*
 * One row with id, nickname, phone and status, all Strings.
 */
package com.lordator.happyzebra.entity;

public class MyClassItem extends BaseEntity {

    public String id;

    public String nickname;

    public String phone;

    public String status;

}
