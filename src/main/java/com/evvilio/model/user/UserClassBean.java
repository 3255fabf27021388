/*
 * Pairs one of the parent's children with that child's class. MessageUtil checks the childId and
 * classid of every entry in the stored list against each push message.
 */
package com.evvilio.model.user;

import java.io.Serializable;

/**
 * 家长的一个小孩所在的班级
 */
public class UserClassBean implements Serializable {
	private Integer classid;
	private String className;
	private Integer childId;
	private String childName;

	public Integer getClassid() {
		return classid;
	}

	public String getClassName() {
		return className;
	}

	public Integer getChildId() {
		return childId;
	}

	public String getChildName() {
		return childName;
	}
}
