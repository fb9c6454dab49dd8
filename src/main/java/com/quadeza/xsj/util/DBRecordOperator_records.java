package com.quadeza.xsj.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.quadeza.xsj.bean.UserInfo;

import java.util.Date;

/**
 * Single shared access point to the records table, holding one writable SQLiteDatabase for the
 * whole process. Columns by index: 0 _id, 1 title, 2 content, 3 readed, 4 totop, 5 author,
 * 6 recordtime, 7 id (server id), 8 deleted.
 * totop "" means not pinned, otherwise it holds the pin number as text; readed "0" means unread.
 * A user's records are those whose author is the user's contact or "". Deleted rows stay with
 * deleted=1 for the upload and are left out of every list, search and count.
 */
public class DBRecordOperator_records {
	private SQLiteDatabase db=null;
	private static final String TABLE_NAME="records";//表名
	/**
	 * Live records of one user; binds the user's contact.
	 */
	private static final String USER_LIVE="deleted=0 AND (author=? OR author='')";
	private DBRecordOperator_records(){
		db=new DBRecordHelper_records(MyApplication.getContext()).getWritableDatabase();
	}
	private static class SingletonLoader{
		private static final DBRecordOperator_records INSTANCE=new DBRecordOperator_records();
	}
	public static DBRecordOperator_records getInstance(){
		return SingletonLoader.INSTANCE;
	}
	//表插入
	public void insert(String content,String readed,String totop,String author,long recordtime,String id,int deleted){
		String sql="INSERT INTO "+TABLE_NAME+" (title,content,readed,totop,author,recordtime,id,deleted) VALUES(?,?,?,?,?,?,?,?)";
		Object bindArgs[]=new Object[]{"",content,readed,totop,author,recordtime,id,deleted};
		db.execSQL(sql,bindArgs);
	}
	//表更新
	public void update(String content,String readed,String totop,String author,long recordtime,int _id,String id,int deleted){
		String sql="UPDATE "+TABLE_NAME+" SET content=?, readed=?, totop=?, author=?, recordtime=?, id=?, deleted=? WHERE _id=?";
		Object bindArgs[]=new Object[]{content,readed,totop,author,recordtime,id,deleted,_id};
		db.execSQL(sql,bindArgs);
	}
	//表删除：只做标记，同步时上传。删除、恢复、置顶与取消置顶都更新时间，同步时最新的修改生效
	public void delete(String content){
		db.execSQL("UPDATE "+TABLE_NAME+" SET deleted=?, recordtime=? WHERE deleted=0 AND content=?",new Object[]{1,new Date().getTime(),content});
	}
	//撤销删除：只恢复最近删除的那一条
	public void restore(String content){
		db.execSQL("UPDATE "+TABLE_NAME+" SET deleted=?, recordtime=? WHERE _id=(SELECT _id FROM "+TABLE_NAME
				+" WHERE deleted=1 AND content=? ORDER BY recordtime DESC, _id DESC LIMIT 1)",new Object[]{0,new Date().getTime(),content});
	}
	public void updateEditTime(String content){
		db.execSQL("UPDATE "+TABLE_NAME+" SET recordtime=? WHERE content=?",new Object[]{new Date().getTime(),content});
	}
	//换帐号：服务器id只属于原来的帐号
	public void clearServerIds(){
		db.execSQL("UPDATE "+TABLE_NAME+" SET id=?",new Object[]{""});
	}
	//是否已有此内容的记录
	public boolean checkcontent(String content){
		Cursor result=selectitem("",content);
		boolean exists=result.getCount()>0;
		result.close();
		return exists;
	}
	//取消置顶
	public void resettotop(String content){
		db.execSQL("UPDATE "+TABLE_NAME+" SET totop=?, recordtime=? WHERE content=?",new Object[]{"",new Date().getTime(),content});
	}
	/**
	 * Live records with this content; title is not used.
	 */
	public Cursor selectitem(String title,String content){
		String sql="SELECT * FROM "+TABLE_NAME+" WHERE deleted=0 AND content=?";
		return db.rawQuery(sql,new String[]{content});
	}
	//表查询：所有未删除记录
	public Cursor selectall(){
		return db.rawQuery("SELECT * FROM "+TABLE_NAME+" WHERE deleted=0",null);
	}
	//所有记录，包括已删除的，用于上传
	public Cursor selectAllRecords(){
		return db.rawQuery("SELECT * FROM "+TABLE_NAME,null);
	}
	//置顶记录，置顶值大的在前
	public Cursor topitems(UserInfo userInfo){
		String sql="SELECT * FROM "+TABLE_NAME+" WHERE "+USER_LIVE+" AND totop<>'' ORDER BY CAST(totop AS INTEGER) DESC";
		return db.rawQuery(sql,new String[]{userInfo.getContact()});
	}
	//已读未置顶记录，新的在前
	public Cursor readednottopitems(UserInfo userInfo){
		String sql="SELECT * FROM "+TABLE_NAME+" WHERE "+USER_LIVE+" AND totop='' AND readed<>'0' ORDER BY recordtime DESC";
		return db.rawQuery(sql,new String[]{userInfo.getContact()});
	}
	//搜索：置顶的在前，其余新的在前
	public Cursor selectsearch(String text,UserInfo userInfo){
		String sql="SELECT * FROM "+TABLE_NAME+" WHERE "+USER_LIVE+" AND instr(content,?)>0"
				+" ORDER BY totop='', CAST(totop AS INTEGER) DESC, recordtime DESC";
		return db.rawQuery(sql,new String[]{userInfo.getContact(),text});
	}
	//未读记录数
	public int unreaditems(UserInfo userInfo){
		Cursor result=db.rawQuery("SELECT COUNT(*) FROM "+TABLE_NAME+" WHERE "+USER_LIVE+" AND readed='0'",new String[]{userInfo.getContact()});
		result.moveToFirst();
		int count=result.getInt(0);
		result.close();
		return count;
	}
	public Cursor firstunreaditems(UserInfo userInfo){
		String sql="SELECT * FROM "+TABLE_NAME+" WHERE "+USER_LIVE+" AND readed='0' ORDER BY _id ASC LIMIT 1";
		return db.rawQuery(sql,new String[]{userInfo.getContact()});
	}
	public void setreaditems(int _id){
		db.execSQL("UPDATE "+TABLE_NAME+" SET readed=? WHERE _id=?",new Object[]{"1",_id});
	}
	//最大置顶值，没有置顶记录时为0
	public int biggesttopitemvalue(){
		Cursor result=db.rawQuery("SELECT IFNULL(MAX(CAST(totop AS INTEGER)),0) FROM "+TABLE_NAME+" WHERE deleted=0 AND totop<>''",null);
		result.moveToFirst();
		int value=result.getInt(0);
		result.close();
		return value;
	}
	public void settop_content(int top,String content){
		db.execSQL("UPDATE "+TABLE_NAME+" SET totop=?, recordtime=? WHERE content=?",new Object[]{String.valueOf(top),new Date().getTime(),content});
	}
	/**
	 * Renumbers the pins of live records 1..n in their current order, so the highest pin stays the
	 * highest.
	 */
	public void resetalltopvalue(){
		Cursor result=db.rawQuery("SELECT _id FROM "+TABLE_NAME+" WHERE deleted=0 AND totop<>'' ORDER BY CAST(totop AS INTEGER) ASC",null);
		int top=0;
		while(result.moveToNext()){
			top++;
			db.execSQL("UPDATE "+TABLE_NAME+" SET totop=? WHERE _id=?",new Object[]{String.valueOf(top),result.getInt(0)});
		}
		result.close();
	}
	/**
	 * Stores a record from the server: it updates the row with the same server id, else the row
	 * with the same content, else it is inserted. A matched row takes the server id, and takes the
	 * server's fields only when the server's recordtime is later than its own, so local changes
	 * not yet uploaded survive the download that runs before each upload.
	 */
	public void insertServerRecord(String content,String readed,String totop,String author,long recordtime,String id,int deleted){
		Cursor result=db.rawQuery("SELECT _id FROM "+TABLE_NAME+" WHERE id=?",new String[]{id});
		if(!result.moveToFirst()){
			result.close();
			result=db.rawQuery("SELECT _id FROM "+TABLE_NAME+" WHERE content=? AND id=''",new String[]{content});
		}
		if(result.moveToFirst()){
			int _id=result.getInt(0);
			String sql="UPDATE "+TABLE_NAME+" SET content=?, readed=?, totop=?, author=?, recordtime=?, deleted=? WHERE _id=? AND recordtime<?";
			db.execSQL(sql,new Object[]{content,readed,totop,author,recordtime,deleted,_id,recordtime});
			db.execSQL("UPDATE "+TABLE_NAME+" SET id=? WHERE _id=?",new Object[]{id,_id});
		}else{
			insert(content,readed,totop,author,recordtime,id,deleted);
		}
		result.close();
	}
	private static class DBRecordHelper_records extends SQLiteOpenHelper{
		private static final String DATABASE_NAME="recordlist.db";
		private static final int DATABASE_VERSION=1;
		/**
		 * Must match the outer TABLE_NAME, since the outer class queries the table this helper
		 * creates.
		 */
		private static final String TABLE_NAME="records";
		public DBRecordHelper_records(Context context){
			super(context,DATABASE_NAME,null,DATABASE_VERSION);
		}
		@Override
		public void onCreate(SQLiteDatabase db){
			String sql="CREATE TABLE "+TABLE_NAME+"(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+"title TEXT,"
					+"content TEXT,"
					+"readed TEXT,"
					+"totop TEXT,"
					+"author TEXT,"
					+"recordtime INTEGER,"
					+"id TEXT,"
					+"deleted INTEGER)";
			db.execSQL(sql);
			Log.i("LOGCAT","数据库创建成功");
		}
		@Override
		public void onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion){
			String sql="DROP TABLE IF EXISTS "+TABLE_NAME;
			db.execSQL(sql);
			onCreate(db);
			Log.i("LOGCAT","数据库已经更新");
		}
	}
}
