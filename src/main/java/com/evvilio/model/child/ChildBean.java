/*
 * Holds one child's details as a serializable value. Only brithday, gender and avatar have
 * setters; the other fields are only read.
 */
package com.evvilio.model.child;

import java.io.Serializable;
import java.util.Date;

/**
 * 小孩信息
 */
public class ChildBean implements Serializable {
	/**
	 * Boxed fields can be null when the value is absent.
	 */
	private Integer id;
	private String name;
	private Date brithday;
	private Integer gender;
	private String mark;
	private String avatar;
	private String role;
	private Integer classid;
	private String gradeName;
	private String className;

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Date getBrithday() {
		return brithday;
	}

	public void setBrithday(Date brithday) {
		this.brithday = brithday;
	}

	public Integer getGender() {
		return gender;
	}

	public void setGender(Integer gender) {
		this.gender = gender;
	}

	public String getMark() {
		return mark;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getRole() {
		return role;
	}

	public Integer getClassid() {
		return classid;
	}

	public String getGradeName() {
		return gradeName;
	}

	public String getClassName() {
		return className;
	}
}
