/*
 * Inherits every field of PrmBean and adds only class_id and student_id, both public Strings whose
 * setters just assign them.
 */
package com.lordator.happyzebra.baidu.entity;

/**
 * The prm of the last command a teacher gave: the play parameters of PrmBean plus the class and
 * the student the command is for.
 */
public class LastCommandBean extends PrmBean {
    public String class_id;
    public String student_id;
    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }
    public void setStudent_id(String student_id) {
        this.student_id = student_id;
    }
}
