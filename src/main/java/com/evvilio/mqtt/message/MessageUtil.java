/*
 * Decides whether a push message concerns the logged-in user by comparing its childId and classId
 * with the class list saved under user_class_list. When the message does concern the user, it
 * raises that menu's unread counter in Store. numKey maps a menu code to the key of that counter.
 */
package com.evvilio.mqtt.message;

import android.content.Context;

import com.evvilio.db.Store;
import com.evvilio.model.user.UserClassBean;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送消息的处理
 */
public class MessageUtil {
	/**
	 * 消息是否与当前用户有关: 带 childId 的须是他的小孩, 带 classId 的须是他小孩的班级, 都不带的是全校消息.
	 * 有关时给编号等于 code 的菜单的未读数加一.
	 */
	@SuppressWarnings("unchecked")
	public static boolean checkFlg(Context context, JSONObject json, int code) {
		List<UserClassBean> classList = null;
		try {
			classList = (List<UserClassBean>) Store.getObject(context, "user_class_list");
		} catch (Exception e) {
			e.printStackTrace();
		}
		int childId = json.optInt("childId", 0);
		int classId = json.optInt("classId", 0);
		// A message with neither id is school-wide. A non-zero childId takes precedence and
		// classId is then ignored; for example, childId 7 with classId 3 matches only an entry
		// whose child is 7.
		boolean flg = childId == 0 && classId == 0;
		// When no list is stored, or loading it failed, only school-wide messages are accepted.
		for (UserClassBean bean : classList == null ? new ArrayList<UserClassBean>() : classList) {
			if ((childId != 0 && bean.getChildId() == childId)
					|| (childId == 0 && classId != 0 && bean.getClassid() == classId)) {
				flg = true;
			}
		}
		if (flg) {
			String key = numKey(code);
			if (key != null) {
				// Read, add one, write back as text; for example, a stored "2" becomes "3". Codes
				// without a counter key are still reported as relevant.
				Store.puts(context, key, "" + (Store.getNum(context, key) + 1));
			}
		}
		return flg;
	}

	/** 菜单编号对应的未读数的键, 没有未读数的菜单为 null */
	public static String numKey(int code) {
		switch (code) {
		case 1:
			return "dynamic_not_num";
		case 3:
			return "homework_not_num";
		case 4:
			return "sing_not_num";
		case 12:
			return "school_dynamic_not_num";
		case 15:
			return "growth_not_num";
		default:
			return null;
		}
	}
}
