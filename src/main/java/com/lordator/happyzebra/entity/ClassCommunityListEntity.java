/*
 * Response wrapping a list of ClassCommunityEntity posts in its data field.
 */
package com.lordator.happyzebra.entity;

import java.util.ArrayList;

public class ClassCommunityListEntity extends BaseEntity {

    public ArrayList<ClassCommunityEntity> data;

}
