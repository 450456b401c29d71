/*
 * Response wrapping a list of FeedbackEntity entries in its data field.
 */
package com.lordator.happyzebra.entity;

import java.util.ArrayList;

public class FeedbackListEntity extends BaseEntity {

    public ArrayList<FeedbackEntity> data;

}
