/*
 * Response whose data field holds an inner object carrying a single attachments_id string.
 */
package com.lordator.happyzebra.entity;

public class UpDataExtraToServerResponseEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    public UpDataExtraToServerResponseIDEntity data;

    /**
     * Non-static inner class, so creating one with new needs an enclosing instance.
     */
    public class UpDataExtraToServerResponseIDEntity extends BaseEntity {
        public String attachments_id;
    }

}
