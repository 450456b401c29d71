/*
 * Response wrapping a list of ClassCommunityReplyEntity replies in its data field.
 */
package com.lordator.happyzebra.entity;

import java.util.ArrayList;

public class ClassCommunityReplysEntity extends BaseEntity {

    public ArrayList<ClassCommunityReplyEntity> data;

}
