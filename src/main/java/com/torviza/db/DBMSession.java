package com.torviza.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torviza.db.DatabaseHelper.TheSession;
import com.torviza.entity.Sessions;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话表: the conversations the server reports with offline messages, kept until their messages
 * are fetched. A conversation is known by its peer's user id.
 */
public class DBMSession implements IDatabaseManager.IDBMSession {

	private SQLiteDatabase db;

	public DBMSession(SQLiteDatabase db) {
		this.db = db;
	}

	private ContentValues values(Sessions s) {
		ContentValues cv = new ContentValues();
		cv.put(TheSession.SESSION_ID, s.getSessionId());
		cv.put(TheSession.USERID, s.getUserId());
		cv.put(TheSession.USER_TYPE, s.getUerType());
		cv.put(TheSession.USER_NAME, s.getUserName());
		cv.put(TheSession.SEX, s.getSex());
		cv.put(TheSession.HEADPORTRAIT, s.getHeadPortrait());
		cv.put(TheSession.MSG_ID, s.getMsgId());
		cv.put(TheSession.MSG_TYPE, s.getMsgType());
		cv.put(TheSession.CONTENT, s.getContent());
		cv.put(TheSession.OFF_LINE_COUNT, s.getOffLineCount());
		cv.put(TheSession.CREATE_DATE, s.getCreateTime());
		return cv;
	}

	@Override
	public int insert(Sessions sessions) {
		int id = (int) db.insert(TheSession.TABLE_NAME, null, values(sessions));
		sessions.setId(id);
		return id;
	}

	@Override
	public void update(Sessions sessions) {
		db.update(TheSession.TABLE_NAME, values(sessions), TheSession.USERID + "=?",
				new String[] { String.valueOf(sessions.getUserId()) });
	}

	/**
	 * Newest first.
	 */
	@Override
	public void queryAll(List<Sessions> sessions_list) {
		query(db, TheSession.TABLE_NAME, null, null, sessions_list);
	}

	@Override
	public void delete(Sessions sessions) {
		db.delete(TheSession.TABLE_NAME, TheSession.USERID + "=?", new String[] { String.valueOf(sessions.getUserId()) });
	}

	@Override
	public void insertList(List<Sessions> listSession) {
		db.beginTransaction();
		try {
			for (Sessions s : listSession) {
				insert(s);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public Sessions queryMsgId(int msgid) {
		return queryMsgId(db, TheSession.TABLE_NAME, msgid);
	}

	static Sessions queryMsgId(SQLiteDatabase db, String table, int msgid) {
		List<Sessions> list = new ArrayList<Sessions>();
		query(db, table, TheSession.MSG_ID + "=?", new String[] { String.valueOf(msgid) }, list);
		return list.isEmpty() ? null : list.get(0);
	}

	static int firstId(SQLiteDatabase db, String table, String where, String[] args) {
		Cursor c = db.query(table, new String[] { DatabaseHelper.ID }, where, args, null, null, null);
		int id = c.moveToFirst() ? c.getInt(0) : -1;
		c.close();
		return id;
	}

	/**
	 * Reads the columns sessions and lastmessage share (offlinecount only where the table has it),
	 * newest first.
	 */
	static void query(SQLiteDatabase db, String table, String where, String[] args, List<Sessions> list) {
		Cursor c = db.query(table, null, where, args, null, null, TheSession.CREATE_DATE + " DESC");
		int offline = c.getColumnIndex(TheSession.OFF_LINE_COUNT);
		while (c.moveToNext()) {
			Sessions s = new Sessions();
			s.setId(c.getInt(c.getColumnIndex(DatabaseHelper.ID)));
			s.setUserId(c.getInt(c.getColumnIndex(TheSession.USERID)));
			s.setUerType(c.getInt(c.getColumnIndex(TheSession.USER_TYPE)));
			s.setUserName(c.getString(c.getColumnIndex(TheSession.USER_NAME)));
			s.setSex(c.getInt(c.getColumnIndex(TheSession.SEX)));
			s.setHeadPortrait(c.getString(c.getColumnIndex(TheSession.HEADPORTRAIT)));
			s.setMsgId(c.getInt(c.getColumnIndex(TheSession.MSG_ID)));
			s.setMsgType(c.getInt(c.getColumnIndex(TheSession.MSG_TYPE)));
			s.setContent(c.getString(c.getColumnIndex(TheSession.CONTENT)));
			s.setCreateTime(c.getLong(c.getColumnIndex(TheSession.CREATE_DATE)));
			if (offline != -1) {
				s.setOffLineCount(c.getInt(offline));
			}
			list.add(s);
		}
		c.close();
	}
}
