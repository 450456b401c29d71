/*
 * Plain holder with public String fields and assigning setters; student_count is text, so a caller
 * must parse it before using it as a number.
 */
package com.lordator.happyzebra.baidu.entity;

/**
 * One group-lesson class as the local command server lists it.
 */
public class ClassBean {
    public String id;
    public String title;
    public String student_count;
    public void setId(String id) {
        this.id = id;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setStudent_count(String student_count) {
        this.student_count = student_count;
    }
}
