/*
 * Keeps one process-wide manager bound to one user's database file and hands out the table-level
 * access objects built on its single writable connection. init opens the file for a uuid, and
 * queryInterface opens it on demand with the current user id before picking the object that
 * matches an IDType and a class. deleteDatabase resets the static state and removes a user's file
 * so the next init starts over. The helper, manager, uuid and init flag are static and shared by
 * all callers.
 */
package com.torviza.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.torviza.app.TorviZaApplication;
import com.torviza.web.util.Web;

public class DatabaseManager implements IDatabaseManager {
	
	/**
	 * helper and manager are replaced together whenever a new manager is built; db belongs to the
	 * instance, and every sub-manager holds that same handle.
	 */
	private static DatabaseHelper helper;
	private static DatabaseManager manager;
	private SQLiteDatabase db;
	private static String uuid;
	private static boolean bInitDB=false;
	private DatabaseManager(Context context)
	{
		helper = new DatabaseHelper(context, uuid);
		// Opens or creates db_uu_<uuid>.db right away, which is when onCreate or onUpgrade runs;
		// the sub-managers built next need this open handle.
		db = helper.getWritableDatabase();
		
		initSubInterface(db);
	}
	
	private void initSubInterface(SQLiteDatabase db) {
		dbGroupManager = new DBMGroup(db);
		dbmChatMessage = new DBMChatMessage(db);
		dbmGuardias=new DBMGuardias(db);
		dbmFriends=new DBMFriends(db);
		dbCustomer=new DBMCustomerService(db);
		dbSession = new DBMSession(db);
		dbMp=new DBMMp(db); 
		dbLastMessage=new DBMLastMessage(db);
	}

	
	/**
	 * Does nothing before the first manager is built, because helper is still null.
	 */
	public static void deleteDatabase(Context context,String strUUID){
		if (helper!=null) {
			// Clearing the flag and the manager lets the next init call open a new file, even for
			// the same user.
			bInitDB=false;
			manager=null;
		boolean deleted=	helper.deleteDatabase(context, strUUID);
		
		System.out.println("------删除---"+deleted);
		}
	}
	
	/**
	   * 初始化数据库管理器
	   * @param context  传入初始化者Context
	   */
	public static void init(Context context, String strUUID) {

		// Once the flag is set, later calls only log, whatever uuid they pass; deleteDatabase is
		// the only shown code that clears it.
		if (bInitDB) {
			System.out.println("-------------DatabaseManager:"+uuid);
		}else {
			bInitDB=true;
			System.out.println("-------------:"+strUUID);
			if (manager == null) {
				uuid = strUUID;
				System.out.println("manager==null 创建DatabaseManager对象");
				manager = new DatabaseManager(context);
			}
			
			if (!uuid.equals(strUUID)) {
				System.out.println("另一个uuid登录，需要创建DatabaseManager对象");
				uuid = strUUID;
				manager = new DatabaseManager(context);
			}	
		}
	}
	
	/**
	 * 获取数据库操作接口
	 * @return 对应的接口实例，类型不匹配时为null
	 */
	public static<T> T queryInterface(Class<T> clazz, IDType interfaceId) {
		if (manager==null) {
			// Falls back to the application context and the current user id turned into text; for
			// example, id 42 opens db_uu_42.db.
			init(TorviZaApplication.getContext(),""+Web.getgUserID());
			
		}
		return manager.getInterface(clazz, interfaceId);
	}
	
	private IDBMGroupManager dbGroupManager;
	
	private IDBMChatMessage dbmChatMessage;
	
	private IDBMGuardias dbmGuardias;
	private IDBMFriends dbmFriends;
	private IDBMCustomerService dbCustomer;
	private IDBMSession dbSession;
	private IDBMp dbMp;
	private IDBMLastMessage dbLastMessage;
	
	@SuppressWarnings("unchecked")
	private <T> T getInterface(Class<T> clazz, IDType interfaceId) {
		T instance = null;
		if (clazz != null) {
			switch (interfaceId) {
		
			case ID_GROUP_MANAGER:
				System.out.println("------------------分组");
				if (clazz.isInstance(dbGroupManager)) {
					instance = (T)dbGroupManager;
				}
				break;
				
			case ID_CHATMESSAGE_DBM:
				if (clazz.isInstance(dbmChatMessage)) {
					instance = (T)dbmChatMessage;
				}
				break;
			case ID_SESSION_DBM:
				if (clazz.isInstance(dbSession)) {
					instance = (T)dbSession;
				}
				break;
			case ID_GUARDIAS_DBM:
				if (clazz.isInstance(dbmGuardias)) {
					instance = (T)dbmGuardias;
				}
				break;
				
			case ID_FRIENDS_DBM:
				if (clazz.isInstance(dbmFriends)) {
					instance = (T)dbmFriends;
				}
				break;
			
			case ID_SERVICE_DBM:
				if (clazz.isInstance(dbCustomer)) {
					instance = (T)dbCustomer;
				}
				break;
				
			case ID_LASTMESSAGE_DBM:
				if (clazz.isInstance(dbLastMessage)) {
					instance = (T)dbLastMessage;
				}
				break;
				
			case ID_MP_DBM:
				if (clazz.isInstance(dbMp)) {
					instance = (T)dbMp;
				}
				break;
				
			default:
				break;
			}			
		}
		return instance;
	}
	
	
}
