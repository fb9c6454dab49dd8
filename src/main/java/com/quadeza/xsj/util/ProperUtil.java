package com.quadeza.xsj.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ProperUtil {
	/**
	 * The settings of the asset appConfig.properties; empty when it cannot be read.
	 */
	public static Properties getProperties(Context context) {
		Properties properties = new Properties();
		try {
			InputStream in = context.getAssets().open("appConfig.properties");
			properties.load(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return properties;
	}
}
