package com.torviza.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.torviza.db.DatabaseHelper.LastMessage;
import com.torviza.entity.Sessions;

import java.util.List;

/**
 * 最近消息表: one row per peer, so inserting a peer's last message again updates their row.
 */
public class DBMLastMessage implements IDatabaseManager.IDBMLastMessage {

	private SQLiteDatabase db;

	public DBMLastMessage(SQLiteDatabase db) {
		this.db = db;
	}

	@Override
	public int insert(Sessions sessions) {
		ContentValues cv = new ContentValues();
		cv.put(LastMessage.USERID, sessions.getUserId());
		cv.put(LastMessage.USER_TYPE, sessions.getUerType());
		cv.put(LastMessage.USER_NAME, sessions.getUserName());
		cv.put(LastMessage.SEX, sessions.getSex());
		cv.put(LastMessage.HEADPORTRAIT, sessions.getHeadPortrait());
		cv.put(LastMessage.MSG_ID, sessions.getMsgId());
		cv.put(LastMessage.MSG_TYPE, sessions.getMsgType());
		cv.put(LastMessage.CONTENT, sessions.getContent());
		cv.put(LastMessage.CREATE_DATE, sessions.getCreateTime());
		String[] args = { String.valueOf(sessions.getUserId()) };
		int id = DBMSession.firstId(db, LastMessage.TABLE_NAME, LastMessage.USERID + "=?", args);
		if (id == -1) {
			id = (int) db.insert(LastMessage.TABLE_NAME, null, cv);
		} else {
			db.update(LastMessage.TABLE_NAME, cv, DatabaseHelper.ID + "=?", new String[] { String.valueOf(id) });
		}
		sessions.setId(id);
		return id;
	}

	@Override
	public void delete(int userId) {
		db.delete(LastMessage.TABLE_NAME, LastMessage.USERID + "=?", new String[] { String.valueOf(userId) });
	}

	@Override
	public void insertList(List<Sessions> list) {
		db.beginTransaction();
		try {
			for (Sessions s : list) {
				insert(s);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Newest first.
	 */
	@Override
	public void queryAll(List<Sessions> sessions_list) {
		DBMSession.query(db, LastMessage.TABLE_NAME, null, null, sessions_list);
	}

	@Override
	public void delete(Sessions sessions) {
		delete(sessions.getUserId());
	}

	@Override
	public Sessions queryMsgId(int msgid) {
		return DBMSession.queryMsgId(db, LastMessage.TABLE_NAME, msgid);
	}
}
