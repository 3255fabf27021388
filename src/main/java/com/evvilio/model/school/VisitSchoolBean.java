/*
 * Serializable description of a school as a visitor sees it: id number, name, icon address,
 * visitor menu text, and left and right menu lists. The menu lists are ArrayLists, so they
 * serialize as they are, and each has a matching argument in Store.saveSchoolInfo.
 */
package com.evvilio.model.school;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 游客访问的学校
 */
public class VisitSchoolBean implements Serializable {
	private String idnum;
	private String name;
	private String iconUrl;
	private String visitMenuInfo;
	private ArrayList<MenuInfoBean> leftMenuList;
	private ArrayList<MenuInfoBean> rightMenuList;

	public String getIdnum() {
		return idnum;
	}

	public String getName() {
		return name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getVisitMenuInfo() {
		return visitMenuInfo;
	}

	public ArrayList<MenuInfoBean> getLeftMenuList() {
		return leftMenuList;
	}

	public ArrayList<MenuInfoBean> getRightMenuList() {
		return rightMenuList;
	}
}
