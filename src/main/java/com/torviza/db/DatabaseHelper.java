/*
 * Keeps one SQLite database file per user, named from the user's uuid, and defines eight tables as
 * nested classes. Each nested class holds public column-name constants plus a private create
 * routine and a private drop routine. The outer helper is the only caller of those routines:
 * onCreate runs every create step, and onUpgrade runs every drop step and then onCreate again. Any
 * version change therefore rebuilds an empty schema. The column constants are public so query code
 * elsewhere can use the same names the tables were created with.
 */
package com.torviza.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper 
{
	/**
	 * Shared primary-key column of every table below; each table declares it INTEGER PRIMARY KEY
	 * AUTOINCREMENT, so SQLite assigns rising row ids that are not reused after deletes.
	 */
	public static final String ID="_id";
	/**
	 * Version stored in the file by SQLiteOpenHelper; opening a file that holds a lower number
	 * makes the library call onUpgrade, which wipes every table.
	 */
	public static final int DATABASE_VERSION=1;
	/**
	 * Prefix and suffix wrap the uuid into the file name: uuid "42" becomes "db_uu_42.db", so each
	 * user gets a separate file in the app's database directory.
	 */
	public static final String USER_DATABASE_NAME_PREFIX="db_uu_";
	public static final String USER_DATABASE_NAME_SUFFIX=".db";
	
	public DatabaseHelper(Context context,String strUUID) 
	{
		// With a non-null uuid the file name follows the prefix-uuid-suffix rule; the library
		// opens nothing until getWritableDatabase or getReadableDatabase is called.
		super(context,strUUID==null?"":USER_DATABASE_NAME_PREFIX+strUUID+USER_DATABASE_NAME_SUFFIX , null, DATABASE_VERSION);
	}
	/**
	 * Same naming as the other constructor but with a caller-chosen version, which decides whether
	 * the library runs onCreate, onUpgrade or neither when the file is opened.
	 */
	public DatabaseHelper(Context context,String strUUID,int iVersion) 
	{
		super(context,strUUID==null?"":USER_DATABASE_NAME_PREFIX+strUUID+USER_DATABASE_NAME_SUFFIX , null, iVersion);
	}
	
	/**
	   * 删除数据库文件
	   * @param context  需要执行删除
	   * @return 是否删除成功
	   */
	 public boolean deleteDatabase(Context context,String strUUID)
	 {
		  // Rebuilds the name from strUUID rather than from this helper's own name, so it deletes
		  // whichever user's file matches the argument; Context.deleteDatabase returns false when
		  // nothing was deleted.
		  return	context.deleteDatabase(USER_DATABASE_NAME_PREFIX+strUUID+USER_DATABASE_NAME_SUFFIX);
	 }

	
	/**
	 * Each nested table class is static and keeps its create and drop routines private; Java still
	 * lets the enclosing helper call them, and no other class can.
	 */
	public static class TGroup
	{
		//分组表
		public static final String TABLE_NAME="groupinfo";
		public static final String GROUP_ID="group_id";       //分组id   int
		public static final String GROUP_TYPE="grouptype";   //分组类型    int
		public static final String GROUP_NAME="group_name";   //分组名称    text
		
		private static void creatTable(SQLiteDatabase db)
		{
			// group_id is UNIQUE, so a second row with an existing group id violates the
			// constraint; how that shows up depends on which insert call the caller uses.
			String strSql="CREATE TABLE IF NOT EXISTS "+TABLE_NAME+"("+ID+" INTEGER DEFAULT '0' NOT NULL PRIMARY KEY AUTOINCREMENT,"+
						 GROUP_ID+" INTEGER UNIQUE,"+
						 GROUP_TYPE+" INTEGER,"+
						 GROUP_NAME+" TEXT)";
			db.execSQL(strSql);
			
		}
		/**
		 * Drops the table and all its rows without recreating it, so it must be followed by
		 * creatTable, as onUpgrade does through onCreate.
		 */
		private static void upgradeTable(SQLiteDatabase db)
		{
			String strSql="DROP TABLE IF EXISTS "+TABLE_NAME;
			db.execSQL(strSql);
		}
	}
	
	public static class TChatMessage
	{
		//聊天信息表
		public static final String TABLE_NAME="chatmessage";
		public static final String MESSAGE_ID="messageid";  //消息id
		public static final String SOURCE_ID="source_userid";   //信息源id
		public static final String DEST_ID="dest_userid";   //目标userId
		public static final String SRC_TYPE="srctype";   //信息源类型 0用户，1组
		public static final String DEST_TYPE="desttype";   //目标类型 用户， 群
		public static final String MSG_TYPE="messagetype";  //信息类型
		public static final String CONTENT="content";  //内容text
		public static final String STATUS="status";   //消息是否发送成功    0 成功   1 失败
		public static final String FILE_SIZE="filesize";  //文件大小
		public static final String TIMELEN="timelen";  //时间长度
		public static final String ISREAD="isread"; //0未读，1已读
		public static final String CREATE_DATE="createdate"; //消息时间
		
		private static void creatTable(SQLiteDatabase db)
		{
			// messageid has no UNIQUE constraint, so the same message id can be stored more than
			// once; any duplicate check has to happen in the query code. createdate is an INTEGER
			// column, so times are stored as numbers.
			String strSql="CREATE TABLE IF NOT EXISTS "+TABLE_NAME+"("+ID+" INTEGER DEFAULT '0' NOT NULL PRIMARY KEY AUTOINCREMENT,"+
						 MESSAGE_ID+" INTEGER,"+
						 SOURCE_ID+" INTEGER,"+
						 DEST_ID+" INTEGER,"+
						 SRC_TYPE+" INTEGER,"+
						 DEST_TYPE+" INTEGER,"+
						 MSG_TYPE+" INTEGER,"+
						 CONTENT+" TEXT,"+
						 STATUS+" INTEGER,"+
						 FILE_SIZE+" INTEGER,"+
						 TIMELEN+" INTEGER,"+
						 ISREAD+" INTEGER,"+
						 CREATE_DATE+" INTEGER)";
			db.execSQL(strSql);
			
		}
		private static void upgradeTable(SQLiteDatabase db)
		{
			String strSql="DROP TABLE IF EXISTS "+TABLE_NAME;
			db.execSQL(strSql);
		}
		
	}
	
	
	/**
	 * TheSession and LastMessage describe overlapping rows: lastmessage has the same columns as
	 * sessions minus sessionid and offlinecount, and both require a non-null userid.
	 */
	public static class TheSession{
		//会话表
		public static final String TABLE_NAME="sessions";
		public static final String SESSION_ID="sessionid";  //会话id
		public static final String USERID="userid";   //信息源id
		public static final String USER_TYPE="usertype";   //用户类型   0 健康管理师  2用户
		public static final String HEADPORTRAIT="headportrait";   //头像地址
		public static final String MSG_TYPE="messagetype";  //0消息 1语音 2图片 
		public static final String CONTENT="content";  //内容text
		public static final String OFF_LINE_COUNT="offlinecount";   //离线数量
		public static final String CREATE_DATE="createdate"; //消息时间
		public static final String USER_NAME="username"; //名字
		public static final String SEX="sex"; //性别
		public static final String MSG_ID="msgid"; //消息id
		
		private static void creatTable(SQLiteDatabase db){
			// userid is NOT NULL, so an insert without it fails; no column here is UNIQUE, so one
			// user can own several session rows.
			String strSql="CREATE TABLE IF NOT EXISTS "+TABLE_NAME+"("+ID+" INTEGER DEFAULT '0' NOT NULL PRIMARY KEY AUTOINCREMENT,"+
					 SESSION_ID+" INTEGER,"+
					 USERID+" INTEGER NOT NULL,"+
					 USER_TYPE+" INTEGER,"+
					 USER_NAME+" TEXT,"+
					 SEX+" INTEGER,"+
					 HEADPORTRAIT+" TEXT,"+
					 MSG_ID+" INTEGER,"+
					 MSG_TYPE+" INTEGER,"+
					 CONTENT+" TEXT,"+
					 OFF_LINE_COUNT+" INTEGER,"+
					 CREATE_DATE+" INTEGER)";
		db.execSQL(strSql);
		}
		
		private static void upgradeTable(SQLiteDatabase db)
		{
			String strSql="DROP TABLE IF EXISTS "+TABLE_NAME;
			db.execSQL(strSql);
		}
	}
	
	public static class Friends{
		//好友表
		public static final String TABLE_NAME="friends";
		public static final String FRIENDS_ID="friendid";  //好友id
		public static final String FRIEND_TYPE="friendtype";   //好友类型
		public static final String FRIENDS_NAME="friendname";   //好友名称
		public static final String FRIENDS_HEAD="headportrait";   //头像地址
		public static final String CODE="code";  //地址
		public static final String JOB_TITLE="jobtitle";  //职务
		public static final String INTRODUCE="introduce";  //自我介绍
		public static final String CREATE_DATE="createdate"; //创建时间
		/**
		 * friends.groupid is spelled differently from groupinfo.group_id, so code relating the two
		 * tables has to use each class's own constant.
		 */
		public static final String GROUP_ID="groupid";  //分组ID
		public static final String ISSTARAP="isstarap";  //是否推送息屏
		public static final String ISMYPATIENT="ismypatient";  //是否是档案
		public static final String PINYIN="pinyin";//拼音
		public static final String SEX="sex";//性别
		
		private static void creatTable(SQLiteDatabase db)
		{	
			// Unlike the guardian, medicine and customer-service tables, friendid carries no
			// UNIQUE constraint, so inserting the same friend twice adds two rows.
			String strSql="CREATE TABLE IF NOT EXISTS "+TABLE_NAME+"("+ID+" INTEGER DEFAULT '0' NOT NULL PRIMARY KEY AUTOINCREMENT,"+
						 FRIENDS_ID+" INTEGER,"+
						 FRIEND_TYPE+" INTEGER,"+
						 SEX+" INTEGER,"+
						 FRIENDS_NAME+" TEXT,"+
						 GROUP_ID+" INTEGER,"+
						 FRIENDS_HEAD+" TEXT,"+
						 CODE+" TEXT,"+
						 JOB_TITLE+" TEXT,"+
						 INTRODUCE+" TEXT,"+
						 ISSTARAP+" INTEGER,"+
						 ISMYPATIENT+" INTEGER,"+
						 PINYIN+" TEXT)";
			db.execSQL(strSql);
		}
		
		private static void upgradeTable(SQLiteDatabase db)
		{
			String strSql="DROP TABLE IF EXISTS "+TABLE_NAME;
			db.execSQL(strSql);
		}
		
	}
	
	public static class Guardia
	{
		//监护人表
		public static final String TABLE_NAME="guardias";
		public static final String USERID="userid";  //监护人id
		public static final String GUARDIA_TYPE="guardiatype";   //监护人类型
		public static final String GUARDIA_NAME="guardianame";   //监护人名称
		public static final String HEADPORTRAIT="headportrait";   //头像地址
		public static final String CODE="code";  //地址
		public static final String RELATION="relation";  //关系
		public static final String PINYIN="pinyin";//拼音	
		public static final String SEX="sex";//性别
		private static void creatTable(SQLiteDatabase db)
		{
			// userid is UNIQUE, so each guardian id can appear in only one row.
			String strSql="CREATE TABLE IF NOT EXISTS "+TABLE_NAME+"("+ID+" INTEGER DEFAULT '0' NOT NULL PRIMARY KEY AUTOINCREMENT,"+
					USERID+" INTEGER UNIQUE,"+
					 GUARDIA_TYPE+" INTEGER,"+
					 SEX+" INTEGER,"+
					 GUARDIA_NAME+" TEXT,"+
					 HEADPORTRAIT+" TEXT,"+
					 CODE+" TEXT,"+
					 RELATION+" TEXT,"+
					 PINYIN+" TEXT)";
			db.execSQL(strSql);
		}
		
		private static void upgradeTable(SQLiteDatabase db)
		{
			String strSql="DROP TABLE IF EXISTS "+TABLE_NAME;
			db.execSQL(strSql);
		}
	}
	
	public static class LastMessage
	{
		//最近消息表
		public static final String TABLE_NAME="lastmessage";
		public static final String USERID="userid";  //用户id
		public static final String HEADPORTRAIT="headportrait";   //头像地址
		public static final String USER_TYPE="usertype";   //用户类型   0 健康管理师  2用户
		public static final String MSG_TYPE="messagetype";  //0消息 1语音 2图片 
		public static final String CONTENT="content";  //内容text
		public static final String CREATE_DATE="createdate"; //消息时间
		public static final String USER_NAME="username"; //名字
		public static final String SEX="sex"; //性别
		public static final String MSG_ID="msgid"; //消息id
		private static void creatTable(SQLiteDatabase db)
		{	String strSql="CREATE TABLE IF NOT EXISTS "+TABLE_NAME+"("+ID+" INTEGER DEFAULT '0' NOT NULL PRIMARY KEY AUTOINCREMENT,"+
							 USERID+" INTEGER NOT NULL,"+
							 USER_TYPE+" INTEGER,"+
							 USER_NAME+" TEXT,"+
							 SEX+" INTEGER,"+
							 HEADPORTRAIT+" TEXT,"+
							 MSG_ID+" INTEGER,"+
							 MSG_TYPE+" INTEGER,"+
							 CONTENT+" TEXT,"+
							 CREATE_DATE+" INTEGER)";
			db.execSQL(strSql);
		}
		/**
		 * Dropped in onUpgrade after customerservice rather than in creation order; the order has
		 * no effect because no table references another.
		 */
		private static void upgradeTable(SQLiteDatabase db)
		{
			String strSql="DROP TABLE IF EXISTS "+TABLE_NAME;
			db.execSQL(strSql);
		}
	}
	
	public static class TMp
	{
		//药品表
		public static final String TABLE_NAME="mpinfo";
		public static final String MP_ID="mp_id";  
		public static final String MP_TYPE="mp_type";  
		public static final String MP_NAME="mp_name";   
		public static final String MP_MPDESC="mp_mpdesc";   //描述
		public static final String MP_PINYIN="mp_pinyin";  //拼音
		
		private static void creatTable(SQLiteDatabase db)
		{
			// mp_id is UNIQUE, so each medicine id is stored once; mp_type has no constraint, so
			// rows of several kinds can share this one table.
			String strSql="CREATE TABLE IF NOT EXISTS "+TABLE_NAME+"("+ID+" INTEGER DEFAULT '0' NOT NULL PRIMARY KEY AUTOINCREMENT,"+
						 MP_ID+" INTEGER UNIQUE,"+
						 MP_TYPE+" INTEGER,"+
						 MP_NAME+" TEXT,"+
						 MP_MPDESC+" TEXT,"+
						 MP_PINYIN+" TEXT)";
			db.execSQL(strSql);
		}
		
		private static void upgradeTable(SQLiteDatabase db)
		{
			String strSql="DROP TABLE IF EXISTS "+TABLE_NAME;
			db.execSQL(strSql);
		}
		
	}
	
	public static class CustomerService
	{
		//客服表
		public static final String TABLE_NAME="customerservice";
		public static final String CUS_ID="cusid";  
		public static final String CUS_NAME="cusname";  
		public static final String CUS_DESC="cusdesc";   
		public static final String HEADPORTRAIT="headportrait";   //头像地址
		public static final String PINYIN="pinyin";//拼音	
		private static void creatTable(SQLiteDatabase db)
		{
			
			// cusid is UNIQUE, so each customer-service id maps to one row.
			String strSql="CREATE TABLE IF NOT EXISTS "+TABLE_NAME+"("+ID+" INTEGER DEFAULT '0' NOT NULL PRIMARY KEY AUTOINCREMENT,"+
						 CUS_ID+" INTEGER UNIQUE,"+
						 CUS_NAME+" TEXT,"+
						 CUS_DESC+" TEXT,"+
						 HEADPORTRAIT+" TEXT,"+
						 PINYIN+" TEXT)";
			db.execSQL(strSql);
		}
		
		private static void upgradeTable(SQLiteDatabase db)
		{
			String strSql="DROP TABLE IF EXISTS "+TABLE_NAME;
			db.execSQL(strSql);
		}
		
	}
	
	/**
	 * The library calls this only when the file has no schema yet, and onUpgrade calls it again;
	 * the IF NOT EXISTS in every create statement keeps a second run from failing on tables that
	 * still exist.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		System.out.println("-----------创建表");
		TGroup.creatTable(db);
		TChatMessage.creatTable(db);
		TheSession.creatTable(db);
		Friends.creatTable(db);
		Guardia.creatTable(db);
		LastMessage.creatTable(db);
		CustomerService.creatTable(db);
		TMp.creatTable(db);
	}

	/**
	 * Ignores oldVersion and newVersion: every version change drops all eight tables and recreates
	 * them empty, losing all stored chats, sessions, friends and other rows.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 删除所有表后重新创建
		TGroup.upgradeTable(db);
		TChatMessage.upgradeTable(db);
		TheSession.upgradeTable(db);
		Friends.upgradeTable(db);
		Guardia.upgradeTable(db);
		CustomerService.upgradeTable(db);
		LastMessage.upgradeTable(db);
		TMp.upgradeTable(db);
		
		onCreate(db);
	}
	
	
	
	
}
