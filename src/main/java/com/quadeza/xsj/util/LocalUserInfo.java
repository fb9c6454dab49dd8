package com.quadeza.xsj.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quadeza.xsj.bean.UserInfo;

/**
 * 本地保存的登录用户。Each field is kept under its own key; "logged_in" marks that a user is
 * stored, so a field stored as null reads back as null.
 */
public class LocalUserInfo {
	private static SharedPreferences preferences() {
		return MyApplication.getContext().getSharedPreferences("local_userinfo", Context.MODE_PRIVATE);
	}

	/**
	 * A new UserInfo read from storage, or null when nobody is logged in.
	 */
	public static UserInfo getUserInfo() {
		SharedPreferences sp = preferences();
		if (!sp.getBoolean("logged_in", false)) {
			return null;
		}
		UserInfo userInfo = new UserInfo();
		userInfo.setContact(sp.getString("contact", null));
		userInfo.setPassword(sp.getString("password", null));
		userInfo.setName(sp.getString("name", null));
		userInfo.setLocation(sp.getString("location", null));
		userInfo.setSex(sp.getString("sex", null));
		userInfo.setInterest(sp.getString("interest", null));
		userInfo.setArticle(sp.getString("article", null));
		userInfo.setProfile_image_url(sp.getString("profile_image_url", null));
		return userInfo;
	}

	/**
	 * Stores the user; null logs out. The records' server ids belong to the stored account, so a
	 * change of account clears them and the next account's sync matches the records by content.
	 */
	public static void setUserInfo(UserInfo userInfo) {
		UserInfo stored = getUserInfo();
		if (!TextUtils.equals(stored == null ? null : stored.getContact(), userInfo == null ? null : userInfo.getContact())) {
			DBRecordOperator_records.getInstance().clearServerIds();
		}
		SharedPreferences.Editor editor = preferences().edit().clear();
		if (userInfo != null) {
			editor.putBoolean("logged_in", true)
					.putString("contact", userInfo.getContact())
					.putString("password", userInfo.getPassword())
					.putString("name", userInfo.getName())
					.putString("location", userInfo.getLocation())
					.putString("sex", userInfo.getSex())
					.putString("interest", userInfo.getInterest())
					.putString("article", userInfo.getArticle())
					.putString("profile_image_url", userInfo.getProfile_image_url());
		}
		editor.commit();
	}
}
