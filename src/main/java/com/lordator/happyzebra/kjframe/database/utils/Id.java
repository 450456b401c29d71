package com.lordator.happyzebra.kjframe.database.utils;

/**
 * 数据库主键
 * 
 */
public class Id extends Property {

}
