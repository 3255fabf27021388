/*
 * Reply shape for login and profile edits. The fields of result up to bookUrl match the arguments
 * of Store.saveUserInfo, and the test login helper stores idnum separately under id_num.
 */
package com.evvilio.model.user;

import com.evvilio.model.BasicDataModel;
import com.evvilio.model.school.MenuInfoBean;
import com.evvilio.model.school.SchoolInfoBean;

import java.util.ArrayList;

/**
 * 登录和修改个人信息的返回: 只在多个学校且未选学校时没有 userinfo, 而有 schoollist
 */
public class UserModel extends BasicDataModel {
	public Result result;

	public static class Result {
		public UserBean userinfo;
		public ArrayList<UserClassBean> classlist;
		public String schoolName;
		public String iconUrl;
		public String guochangPic;
		public String themesUrl;
		public int issueDynamicFlg;
		public ArrayList<MenuInfoBean> leftMenuList;
		public ArrayList<MenuInfoBean> rightMenuList;
		public String bookUrl;
		public String idnum;
		public ArrayList<SchoolInfoBean> schoollist;
	}
}
