// Working replacement of the touch-gallery image library's Md5Util: hands on to the framework's MD5.
package ru.truba.touchgallery.TouchView;

public class Md5Util {
	public static String md5(String text) {
		return com.mengyu.framework.util.Md5Util.md5(text);
	}
}
