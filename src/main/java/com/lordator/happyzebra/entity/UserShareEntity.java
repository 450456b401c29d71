/*
 * Holds the image, title, description and link of one share item.
 */
package com.lordator.happyzebra.entity;

public class UserShareEntity extends BaseEntity {
	public String image;
	public String title;
	public String desc;
	public String url;
}
