/*
 * Small UI and input helpers: showing or hiding the soft keyboard for a view, checking for a
 * connected network, and validating phone, email and password formats by whole-string match.
 */
package com.quadeza.xsj.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class Utils {
	public static void hideSoftKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showSoftKeyboard(Context context, View view) {
		// Focus is requested first so the view is the keyboard's input target.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the manager gives null, which counts as unavailable.
		return info != null && info.isConnected();
	}

	/**
	 * 11 digits starting with 1.
	 */
	public static boolean isValidPhone(String phone) {
		// String.matches needs the whole string to match, so 12 digits or a leading 2 fail; a null
		// argument throws.
		return phone.matches("1[0-9]{10}");
	}

	public static boolean isValidEmail(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * 6 to 16 letters, digits or underscores.
	 */
	public static boolean isValidPassword(String password) {
		// "abc" fails as too short, and any space or punctuation fails.
		return password.matches("[A-Za-z0-9_]{6,16}");
	}
}
