// Working replacement of the mengyu UI/HTTP framework's MD5Security: hex MD5, full or the middle 16.
package com.mengyu.framework.util;

public class MD5Security {
	/** length 16 gives the middle 16 hex digits, else all 32. */
	public static String code(String text, int length) {
		String hex = Md5Util.md5(text);
		return length == 16 ? hex.substring(8, 24) : hex;
	}
}
