/*
 * One menu entry with an id, a label and an optional web address. Store.saveSchoolInfo joins the
 * ids of these entries into menu_info.
 */
package com.evvilio.model.school;

import java.io.Serializable;

/**
 * 首页的一个菜单项: 有 basicUrl 时用网页打开
 */
public class MenuInfoBean implements Serializable {
	private int menuId;
	private String menuStr;
	private String basicUrl;

	public int getMenuId() {
		return menuId;
	}

	public String getMenuStr() {
		return menuStr;
	}

	public String getBasicUrl() {
		return basicUrl;
	}
}
