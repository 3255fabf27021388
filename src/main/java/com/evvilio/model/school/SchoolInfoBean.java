/*
 * Holds a school's display name and its idnum, both read-only.
 */
package com.evvilio.model.school;

import java.io.Serializable;

/**
 * 家长所在的一个学校 (登录时选择)
 */
public class SchoolInfoBean implements Serializable {
	private String name;
	private String idnum;

	public String getName() {
		return name;
	}

	public String getIdnum() {
		return idnum;
	}
}
