/*
 * Response payload that adds a single is_favor string to BaseEntity's fields.
 */
package com.lordator.happyzebra.entity;

public class AEntity extends BaseEntity {
    public String is_favor;
}
