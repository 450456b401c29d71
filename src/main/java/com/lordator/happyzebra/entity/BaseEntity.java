/*
 * Common serializable base for the response entities, carrying a result flag plus err and msg
 * strings.
 */
package com.lordator.happyzebra.entity;

import java.io.Serializable;

public class BaseEntity implements Serializable {
    private static final long serialVersionUID = 6462885231379646081L;

    public boolean result;
    public String err;
    public String msg;

}
