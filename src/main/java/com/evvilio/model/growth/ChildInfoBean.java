/*
 * Carries a child's id, name and class id as one serializable value.
 */
package com.evvilio.model.growth;

import java.io.Serializable;

/**
 * 成长档案中的一个小孩
 */
public class ChildInfoBean implements Serializable {
	public Integer childId;
	public String childName;
	public Integer classId;
}
