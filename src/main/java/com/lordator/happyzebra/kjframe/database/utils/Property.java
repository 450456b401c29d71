/*
 * Three protected Strings, visible to subclasses and the package only.
 */
package com.lordator.happyzebra.kjframe.database.utils;

/**
 * 数据库字段：一个实体属性与其表字段的对应
 * 
 */
public class Property {
    protected String fieldName;
    protected String column;
    protected String defaultValue;
}
