package com.quadeza.xsj.util;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

/**
 * The manifest's application. getContext() returns the instance once onCreate has run.
 */
public class MyApplication extends Application {
	private static MyApplication instance;
	/**
	 * Which screen component (by simple class name) is currently shown.
	 */
	private final Map<String, Boolean> componentStatus = new HashMap<String, Boolean>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MyApplication getContext() {
		return instance;
	}

	public void putComponentStatus(String name, boolean status) {
		componentStatus.put(name, status);
	}
}
