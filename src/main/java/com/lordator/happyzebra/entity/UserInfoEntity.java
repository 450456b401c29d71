/*
 * Holds one user's profile, account, device and progress values as public mutable fields with no
 * behaviour; every field starts null except no_chat_count, which starts at 0.
 */
package com.lordator.happyzebra.entity;

public class UserInfoEntity extends BaseEntity {
	public String id;
	public String nickname;
	public String sex;
	public String realname;
	public String phone;
	public String birthday;
	public String address;
	public String pic_name;
	public String pic_path;
	public String tasks_amount;
	public String signature;
	public String classroom_code;
	public String hardware_code;
	public String dateline;
	public String password;
	/**
	 * The only numeric field; counts such as gold, points and tasks_amount are kept as strings and
	 * must be parsed before any arithmetic.
	 */
	public int no_chat_count;
	public String iden_pic_path;
	public String iden_pic_name;
	public String pro_pic_path;
	public String pro_pic_name;
	public String gold;
	public String location_x;
	public String location_y;
	public String chat_flag;
	public String idenfication_flag;
	public String points;
	public String rank;
	public String designation;
	public String note;
	public String number;
	public String version_msg;
	public String status;

	public String del_flag;
	public String serverURL;
	public String deviceToken;
}
