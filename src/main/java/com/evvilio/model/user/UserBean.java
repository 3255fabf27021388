/*
 * Serializable parent profile with id, name, mobile, gender and avatar. Store keeps it under
 * user_info through Java serialization, and no serialVersionUID is declared, so changing the class
 * can stop copies saved earlier from being read back.
 */
package com.evvilio.model.user;

import java.io.Serializable;

/**
 * 登录的家长
 */
public class UserBean implements Serializable {
	private Integer id;
	private String name;
	private String mobile;
	private Integer gender;
	private String avatar;

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

	public Integer getGender() {
		return gender;
	}

	public void setGender(Integer gender) {
		this.gender = gender;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
