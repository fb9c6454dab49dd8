/*
 * Keeps article records in a local SQLite table and offers insert, update, delete and a few
 * ordered reads over it. One instance, created on the first getInstance call, opens the writable
 * database through the nested SQLiteOpenHelper. That helper creates the table, or rebuilds it when
 * the version number rises. Read methods return raw Cursors that the caller must close.
 */
package com.quadeza.xsj.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBRecordOperator_articles {
	private SQLiteDatabase db=null;
	private static final String TABLE_NAME="articles";//表名
	/**
	 * Runs once, on the first getInstance, so MyApplication.getContext() must already be set by
	 * then.
	 */
	private DBRecordOperator_articles(){
		db=new DBRecordHelper_articles(MyApplication.getContext()).getWritableDatabase();
	}
	/**
	 * The JVM initializes this holder class lazily and only once, which makes getInstance
	 * thread-safe without locking.
	 */
	private static class SingletonLoader{
		private static final DBRecordOperator_articles INSTANCE=new DBRecordOperator_articles();
	}
	public static DBRecordOperator_articles getInstance(){
		return SingletonLoader.INSTANCE;
	}
	//表插入
	public void insert(String iid,String ttitle,String subscribe,String category,String content,String img1,String img2,String img3,String createtime){
		// Values go in as bind arguments in column order. _id is left to AUTOINCREMENT, and the
		// category argument fills the catalog column.
		String sql="INSERT INTO "+TABLE_NAME+" (id,title,subscribe,catalog,content,img1,img2,img3,createtime) VALUES(?,?,?,?,?,?,?,?,?)";
		Object bindArgs[]=new Object[]{iid,ttitle,subscribe,category,content,img1,img2,img3,createtime};
		db.execSQL(sql, bindArgs);
	}
	//表更新
	public void update(String iid,String ttitle,String subscribe,String category,String content,String img1,String img2,String img3,String createtime,int _id){
		// Rows are matched on the autoincrement _id, not on the text id column.
		String sql="UPDATE "+TABLE_NAME+" SET id=?, title=?, subscribe=?, catalog=?, content=?, img1=?, img2=?, img3=?, createtime=? WHERE _id=?";
		Object bindArgs[]=new Object[]{iid,ttitle,subscribe,category,content,img1,img2,img3,createtime,_id};
		db.execSQL(sql,bindArgs);
	}
	//表删除
	public void delete(int _id){
		String sql="DELETE FROM "+TABLE_NAME+" WHERE _id=?";
		Object[] bindArgs=new Object[]{_id};
		db.execSQL(sql,bindArgs);
	}
	//表查询
	public Cursor selectall(){
		Cursor result;
		String sql="SELECT * FROM "+TABLE_NAME;
		result=db.rawQuery(sql,null);
		return result;
	}
	//选择最后一条信息
	public Cursor selectlastitem(){
		Cursor result;
		// Highest _id comes first, so this is the most recently inserted row. An empty table gives
		// an empty Cursor.
		String sql="SELECT * FROM "+TABLE_NAME+" ORDER BY _id DESC LIMIT 1";
		result=db.rawQuery(sql, null);
		return result;
	}
	public Cursor selectlastitem(int lastlimit){
		Cursor result;
		// LIMIT is bound as a string, which SQLite converts to a number. With lastlimit 3, the
		// three newest rows come back, newest first.
		String sql="SELECT * FROM "+TABLE_NAME+" ORDER BY _id DESC LIMIT ?";
		String[]bindArgs=new String[]{String.valueOf(lastlimit)};
		result=db.rawQuery(sql,bindArgs);
		return result;
	}
	//选取第一条信息
	public Cursor selectfirstitem(){
		Cursor result;
		String sql="SELECT * FROM "+TABLE_NAME+" ORDER BY _id ASC LIMIT 1";
		result=db.rawQuery(sql, null);
		return result;
	}
	private static class DBRecordHelper_articles extends SQLiteOpenHelper{
		private static final String DATABASE_NAME="articlelist.db";
		/**
		 * Raising this number runs onUpgrade on existing databases.
		 */
		private static final int DATABASE_VERSION=2;
		private static final String TABLE_NAME="articles";
		public DBRecordHelper_articles(Context context){
			super(context,DATABASE_NAME,null,DATABASE_VERSION);
		}
		@Override
		public void onCreate(SQLiteDatabase db){
			String sql="CREATE TABLE "+TABLE_NAME+"(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+"id TEXT,"
					+"title TEXT,"
					+"subscribe TEXT,"
					+"catalog TEXT,"
					+"content TEXT,"
					+"img1 TEXT,"
					+"img2 TEXT,"
					+"img3 TEXT,"
					+"createtime TEXT)";
			db.execSQL(sql);
			Log.i("LOGCAT","数据库创建成功");
		}
		@Override
		public void onUpgrade(SQLiteDatabase db,int oldVersion, int newVersion) {
			// Upgrade drops the table and recreates it, so every stored article is lost; going
			// from version 1 to 2 empties the list.
			String sql="DROP TABLE IF EXISTS "+TABLE_NAME;
			db.execSQL(sql);
			onCreate(db);
			Log.i("LOGCAT", "数据库已经更新");
		}
	}
}
