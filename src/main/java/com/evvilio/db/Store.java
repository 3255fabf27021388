/*
 * Keeps the app's local state in one private SharedPreferences file, and every value is stored as
 * text. Counters are kept as decimal strings, and Serializable objects are stored as Java
 * serialization bytes encoded in Base64. saveUserInfo writes the user, the class list and then the
 * school settings through saveSchoolInfo, and the clear methods remove those groups again. Every
 * write commits synchronously.
 */
package com.evvilio.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.evvilio.model.school.MenuInfoBean;
import com.evvilio.model.user.UserBean;
import com.evvilio.model.user.UserClassBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 应用的本地存储: 一个 SharedPreferences 文件, 对象以序列化后的 Base64 文本保存
 */
public class Store {
	private static final String NAME = "xyh_store";

	/**
	 * These are the keys that saveSchoolInfo writes, and clearSchoolInfo removes exactly these, so
	 * a key added there must be added here too.
	 */
	private static final String[] SCHOOL_KEYS = { "school_name", "icon_url",
			"guochang_pic", "themes_url", "visit_menu_info", "issue_dynamic_flg",
			"left_menu_list", "right_menu_list", "menu_info", "book_url" };

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String gets(Context context, String key, String def) {
		return prefs(context).getString(key, def);
	}

	public static void puts(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	/**
	 * A missing key reads as the empty string, which getObject takes as no object.
	 */
	public static String getVal(Context context, String key) {
		return gets(context, key, "");
	}

	public static void saveVal(Context context, String key, String value) {
		puts(context, key, value);
	}

	/**
	 * Reverses saveObject by decoding the Base64 text and deserializing it. A missing key or a
	 * stored null gives null, and a class that cannot be found is rethrown as an IOException.
	 */
	public static Object getObject(Context context, String key) throws IOException {
		String text = getVal(context, key);
		if (text.length() == 0) {
			return null;
		}
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(
				Base64.decode(text, Base64.DEFAULT)));
		try {
			return in.readObject();
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		} finally {
			in.close();
		}
	}

	public static void saveObject(Context context, String key, Serializable value)
			throws IOException {
		if (value == null) {
			puts(context, key, "");
			return;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(value);
		// The stream is closed before the bytes are taken, so buffered output has been flushed
		// into the array.
		out.close();
		puts(context, key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
	}

	/** 未读数, 以文本保存 */
	public static int getNum(Context context, String key) {
		try {
			return Integer.parseInt(gets(context, key, "0"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static void clearNum(Context context, String key) {
		puts(context, key, "0");
	}

	/** 退出登录: 去掉用户和他的班级 */
	public static void clearUserInfo(Context context) {
		// School settings and unread counters stay in place; only the two keys written by
		// saveUserInfo are removed.
		prefs(context).edit().remove("user_info").remove("user_class_list").commit();
	}

	public static void clearAll(Context context) {
		prefs(context).edit().clear().commit();
	}

	public static void clearSchoolInfo(Context context) throws IOException {
		SharedPreferences.Editor editor = prefs(context).edit();
		for (String key : SCHOOL_KEYS) {
			editor.remove(key);
		}
		editor.commit();
	}

	/**
	 * Writes the school settings key by key. menu_info is built from the menu ids of the left list
	 * and then the right list, each id followed by a comma; for example, left ids 1 and 3 and
	 * right id 12 give "1,3,12,". A null list adds nothing.
	 */
	public static void saveSchoolInfo(Context context, String schoolName,
			String iconUrl, String guochangPic, String themesUrl,
			String visitMenuInfo, int issueDynamicFlg, int unused,
			List<MenuInfoBean> leftMenuList, List<MenuInfoBean> rightMenuList,
			String bookUrl) {
		puts(context, "school_name", schoolName);
		puts(context, "icon_url", iconUrl);
		puts(context, "guochang_pic", guochangPic);
		puts(context, "themes_url", themesUrl);
		puts(context, "visit_menu_info", visitMenuInfo == null ? "" : visitMenuInfo);
		puts(context, "issue_dynamic_flg", "" + issueDynamicFlg);
		puts(context, "book_url", bookUrl);
		StringBuilder menuInfo = new StringBuilder();
		// The lists are copied into ArrayList so that the serialized value is a Serializable list
		// whatever List type was passed in. A failure here is only logged, and the remaining keys
		// are still written.
		try {
			saveObject(context, "left_menu_list", toArrayList(leftMenuList));
			saveObject(context, "right_menu_list", toArrayList(rightMenuList));
		} catch (IOException e) {
			e.printStackTrace();
		}
		for (List<MenuInfoBean> list : Arrays.asList(leftMenuList, rightMenuList)) {
			if (list != null) {
				for (MenuInfoBean bean : list) {
					menuInfo.append(bean.getMenuId()).append(',');
				}
			}
		}
		puts(context, "menu_info", menuInfo.toString());
	}

	/**
	 * Saves the user and class list first, then the school settings with an empty visit_menu_info,
	 * so each login overwrites any visitor menu text.
	 */
	public static void saveUserInfo(Context context, UserBean userinfo,
			List<UserClassBean> classlist, String schoolName, String iconUrl,
			String guochangPic, String themesUrl, int issueDynamicFlg,
			List<MenuInfoBean> leftMenuList, List<MenuInfoBean> rightMenuList,
			String bookUrl) {
		try {
			saveObject(context, "user_info", userinfo);
			saveObject(context, "user_class_list", toArrayList(classlist));
		} catch (IOException e) {
			e.printStackTrace();
		}
		saveSchoolInfo(context, schoolName, iconUrl, guochangPic, themesUrl,
				"", issueDynamicFlg, 0,
				leftMenuList, rightMenuList, bookUrl);
	}

	/**
	 * Null stays null, and saveObject then stores it as the empty string.
	 */
	private static <T> ArrayList<T> toArrayList(List<T> list) {
		return list == null ? null : new ArrayList<T>(list);
	}
}
