/*
 * Syncs locally stored records with a server for the logged-in user, keyed by the contact from
 * LocalUserInfo. Each public entry point (upload, download, or download, upload, download) checks
 * the user and calls preExecute on the caller's thread. It then runs the network and database work
 * on a new thread and posts afterExecute with a success flag to the main looper. Upload reads rows
 * from DBRecordOperator_records and posts this account's rows as JSON. Download fetches the
 * account's records and passes each to insertServerRecord, and the server base URL is read from
 * the serverUrl property on every call.
 */
package com.quadeza.xsj.util;

import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.quadeza.xsj.bean.UserInfo;

import java.net.URLEncoder;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @函数功能:记录同步 
 */
public class RecordManager {
	
	/**
	 * Holder idiom: INSTANCE is built when this nested class is first initialised, on the first
	 * getInstance call, and JVM class initialisation guarantees that happens once even across
	 * threads.
	 */
	private static class SingletonLoader {
		private static final RecordManager INSTANCE = new RecordManager();
	}

	/**
	 * 记录同步管理类
	 */
	private RecordManager() {

	}

	public static RecordManager getInstance() {
		return SingletonLoader.INSTANCE;
	}
	
	/**
	 * 将本地新增记录，修改记录上传到服务器
	 * @param callBack
	 */
	public void uploadrecords(final CallBack callBack){
		// Three outcomes. With no user info, both callbacks run synchronously with true and no
		// thread starts. With a stored user whose contact is empty, it returns without calling
		// either callback. Otherwise the upload runs on a new thread.
		UserInfo userInfo = LocalUserInfo.getUserInfo();
		if (userInfo != null) {
			final String user_contact = userInfo.getContact();
			if (!TextUtils.isEmpty(user_contact)) {
				if (callBack != null) {
					callBack.preExecute();
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						boolean finalResult = true;
						try {
							finalResult = uploadLocalRecords(
									finalResult, user_contact);
						} finally {
							// Copied into a final local because the anonymous Runnable below may
							// only capture effectively final variables.
							final boolean finalResult1 = finalResult;
							// 此处语句将执行在主线程
							new Handler(MyApplication.getContext()
									.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									if (callBack != null) {
										callBack.afterExecute(finalResult1);
									}
								}
							});
						}
					}
				}).start();
			}
		} else {
			if (callBack != null) {
				callBack.preExecute();
				callBack.afterExecute(true);
			}
		}
	}

	/**
	 * Returns finalResult unchanged unless the upload fails or the server answers result=false.
	 * With no local rows, no request is sent.
	 */
	private boolean uploadLocalRecords(boolean finalResult, String user_contact) {
		Cursor result = DBRecordOperator_records.getInstance()
				.selectAllRecords();
		JSONArray records = new JSONArray();
		while (result.moveToNext()) {
			// 只上传本帐号的记录：作者是本帐号或为空
			if (!TextUtils.isEmpty(result.getString(5)) && !result.getString(5).equals(user_contact)) {
				// Example: for contact "a", a row with author "" or "a" is uploaded, and a row
				// with author "b" is skipped.
				continue;
			}
			// Columns are read by position: 2 content, 3 readed, 4 totop, 5 author, 6 recordtime,
			// 7 id, 8 deleted.
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("content", result.getString(2));
				jsonObject.put("readed", result.getString(3));
				jsonObject.put("totop", result.getString(4));
				jsonObject.put("author", result.getString(5));
				jsonObject.put("recordtime", result.getLong(6));
				jsonObject.put("deleted", result.getInt(8));
				// The id key is added only when column 7 is non-empty, so other rows go up without
				// it.
				if (!TextUtils.isEmpty(result.getString(7))) {
					jsonObject.put("id", result.getString(7));
				}
				records.put(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (result != null) {
			result.close();
		}
		if (records.length() > 0) {
			try {
				// Request body is {"contact": ..., "user_records": [...]}, sent in a single POST
				// to serverUrl + "/uploadrecords".
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("contact", user_contact);
				jsonObject.put("user_records", records);
				Properties properties = ProperUtil
						.getProperties(MyApplication.getContext());
				String serverurl = properties.getProperty("serverUrl");
				String path = serverurl + "/uploadrecords";
				Log.i("LOGCAT", "path is:" + path);
				GetJSONReturn getjsondata = new GetJSONReturn();
				String jsondata = getjsondata.post(path, jsonObject.toString());
				// Only the first element of the response array is read, and its boolean result
				// decides success. An empty array, a missing key or non-JSON text throws and
				// reaches the catch, giving false.
				JSONArray array = new JSONArray(jsondata);
				JSONObject item;
				boolean resultadd;
				item = array.getJSONObject(0);
				resultadd = item.getBoolean("result");
				if (!resultadd) {
					finalResult = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				finalResult = false;
			}
		}
		return finalResult;
	}
	
	
	/**
	 * 从服务器下载用户的记录
	 * @param callBack
	 */
	public void downloadrecords(final CallBack callBack){
		UserInfo userInfo = LocalUserInfo.getUserInfo();
		if (userInfo != null) {
			final String user_contact = userInfo.getContact();
			if (!TextUtils.isEmpty(user_contact)) {
				if (callBack != null) {
					callBack.preExecute();
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						boolean finalResult = true;
						try {
							finalResult = downloadYunRecords(true,
									user_contact);
						} catch (Exception e) {
							e.printStackTrace();
							finalResult = false;
						} finally {
							final boolean finalResult1 = finalResult;
							new Handler(MyApplication.getContext()
									.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									if (callBack != null) {
										callBack.afterExecute(finalResult1);
									}
								}
							});
						}
					}
				}).start();
			}
		} else {
			if (callBack != null) {
				callBack.preExecute();
				callBack.afterExecute(true);
			}
		}
	}
	
	/**
	 * Returns the passed finalResult unless the fetch, the parsing or any insert throws, in which
	 * case it returns false. Records inserted before the failure stay stored.
	 */
	private boolean downloadYunRecords(boolean finalResult,String user_contact) {
		boolean result = true;
		try {
			Properties properties = ProperUtil
					.getProperties(MyApplication.getContext());
			String serverurl = properties.getProperty("serverUrl");
			// The contact is URL-encoded as UTF-8 so characters such as & or spaces don't break
			// the query string.
			String path = serverurl + "/getrecords?contact="
					+ URLEncoder.encode(user_contact, "UTF-8");
			Log.i("LOGCAT", "path is:" + path);
			GetJSONReturn getjsondata = new GetJSONReturn();
			String jsondata = getjsondata.get(path);
			JSONArray array = new JSONArray(jsondata);
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				String id_yun = item.getString("id");
				String content_yun = item.getString("content");
				String readed_yun = item.getString("readed");
				String totop_yun = item.getString("totop");
				String author_yun = item.getString("author");
				long recordtime_yun = item.getLong("recordtime");
				// The download reads the deletion flag as is_deleted, while the upload sends it as
				// deleted.
				int is_deleted = item.getInt("is_deleted");
				// 将记录进行存储
				DBRecordOperator_records.getInstance().insertServerRecord(
						content_yun, readed_yun,
						totop_yun, author_yun, recordtime_yun, id_yun,
						is_deleted);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		if (!result) {
			finalResult = false;
		}
		return finalResult;
	}
	
	/**
	 * 包含上传与下载
	 * @param callBack
	 */
	public void syncRecords(final CallBack callBack){
		UserInfo userInfo = LocalUserInfo.getUserInfo();
		if (userInfo != null) {
			final String user_contact = userInfo.getContact();
			if (!TextUtils.isEmpty(user_contact)) {
				if (callBack != null) {
					callBack.preExecute();
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						boolean finalResult = true;
						try {
							// 下载记录
							finalResult = downloadYunRecords(
									finalResult, user_contact);
							// Each step runs only if every earlier one returned true. A failed
							// download skips both the upload and the second download, and
							// afterExecute receives false.
							if (finalResult) {
								finalResult = uploadLocalRecords(
										finalResult, user_contact);
							}
							// 再次下载：新上传的记录取得服务器id，之后的修改不会被当作新记录
							if (finalResult) {
								finalResult = downloadYunRecords(
										finalResult, user_contact);
							}
						} finally {
							final boolean finalResult1 = finalResult;
							new Handler(MyApplication.getContext()
									.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									if (callBack != null) {
										callBack.afterExecute(finalResult1);
									}
								}
							});
						}
					}
				}).start();
			}
		} else {
			if (callBack != null) {
				callBack.preExecute();
				callBack.afterExecute(true);
			}
		}
	}

	
	/**
	 * preExecute runs on the caller's thread before any work. afterExecute runs on the main thread
	 * after a threaded run, or synchronously with true when no user is stored.
	 */
	public interface CallBack {
		void preExecute();
		void afterExecute(boolean result);
	}
	
}
