/*
 * Response wrapping a List of UserInfoEntity records in its data field.
 */
package com.lordator.happyzebra.entity;

import java.util.List;

public class SearchTeacherListEntity extends BaseEntity {

    public List<UserInfoEntity> data;

}
