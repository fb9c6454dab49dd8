package com.quadeza.xsj.util;

import android.text.TextUtils;

public class OSUtils {
	/**
	 * "sys_emui" when the ROM sets its EMUI version property, else "".
	 */
	public static String getSystem() {
		String emui;
		try {
			Class<?> systemProperties = Class.forName("android.os.SystemProperties");
			emui = (String) systemProperties.getMethod("get", String.class).invoke(null, "ro.build.version.emui");
		} catch (Exception e) {
			e.printStackTrace();
			emui = "";
		}
		return TextUtils.isEmpty(emui) ? "" : "sys_emui";
	}
}
