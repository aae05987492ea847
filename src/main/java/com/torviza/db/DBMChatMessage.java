package com.torviza.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torviza.db.DatabaseHelper.TChatMessage;
import com.torviza.entity.ChatMessage;
import com.torviza.web.util.Web;

import java.util.List;

/**
 * 聊天信息表. Status: 0 being sent, 1 sent, 2 failed, 3 from the cloud history, 4 received.
 * The table keeps no direction: a message read back is 10 (sent) when its source is the user,
 * else 11 (received).
 */
public class DBMChatMessage implements IDatabaseManager.IDBMChatMessage {

	private static final String[] COLUMNS = { DatabaseHelper.ID, TChatMessage.MESSAGE_ID, TChatMessage.SOURCE_ID,
			TChatMessage.DEST_ID, TChatMessage.SRC_TYPE, TChatMessage.DEST_TYPE, TChatMessage.MSG_TYPE,
			TChatMessage.CONTENT, TChatMessage.STATUS, TChatMessage.FILE_SIZE, TChatMessage.TIMELEN,
			TChatMessage.ISREAD, TChatMessage.CREATE_DATE };

	private SQLiteDatabase db;

	public DBMChatMessage(SQLiteDatabase db) {
		this.db = db;
	}

	private ContentValues values(ChatMessage m) {
		ContentValues cv = new ContentValues();
		cv.put(TChatMessage.MESSAGE_ID, m.getMessageId());
		cv.put(TChatMessage.SOURCE_ID, m.getSourceUid());
		cv.put(TChatMessage.DEST_ID, m.getDestUid());
		cv.put(TChatMessage.SRC_TYPE, m.getSrctype());
		cv.put(TChatMessage.DEST_TYPE, m.getDesttype());
		cv.put(TChatMessage.MSG_TYPE, m.getMsgtype());
		cv.put(TChatMessage.CONTENT, m.getContent());
		cv.put(TChatMessage.STATUS, m.getStatus());
		cv.put(TChatMessage.FILE_SIZE, m.getFileSize());
		cv.put(TChatMessage.TIMELEN, m.getTimeLen());
		cv.put(TChatMessage.ISREAD, m.getIsread());
		cv.put(TChatMessage.CREATE_DATE, m.getCreateDate());
		return cv;
	}

	@Override
	public int insert(ChatMessage message) {
		int id = (int) db.insert(TChatMessage.TABLE_NAME, null, values(message));
		message.setId(id);
		return id;
	}

	/**
	 * The whole conversation with the peer of user id id.
	 */
	@Override
	public void delete(int id) {
		String s = String.valueOf(id);
		db.delete(TChatMessage.TABLE_NAME, TChatMessage.SOURCE_ID + "=? OR " + TChatMessage.DEST_ID + "=?",
				new String[] { s, s });
	}

	@Override
	public void update(int iStatus, int iId) {
		ContentValues cv = new ContentValues();
		cv.put(TChatMessage.STATUS, iStatus);
		db.update(TChatMessage.TABLE_NAME, cv, DatabaseHelper.ID + "=?", new String[] { String.valueOf(iId) });
	}

	@Override
	public void delete(ChatMessage chatMessage) {
		db.delete(TChatMessage.TABLE_NAME, DatabaseHelper.ID + "=?", new String[] { String.valueOf(chatMessage.getId()) });
	}

	/**
	 * The messages still to be sent (being sent or failed), oldest first.
	 */
	@Override
	public void queryAll(List<ChatMessage> t_chat_list) {
		query(TChatMessage.STATUS + " IN (0,2)", null, Web.getgUserID(), t_chat_list);
	}

	@Override
	public void deleteAll() {
		db.delete(TChatMessage.TABLE_NAME, null, null);
	}

	@Override
	public void update(ChatMessage chatMessage) {
		db.update(TChatMessage.TABLE_NAME, values(chatMessage), DatabaseHelper.ID + "=?",
				new String[] { String.valueOf(chatMessage.getId()) });
	}

	@Override
	public void queryAllMessage(List<ChatMessage> t_chat_list) {
		query(null, null, Web.getgUserID(), t_chat_list);
	}

	/**
	 * The conversation of iUserId with iGuarId (whose type is iType), the rows below _id status,
	 * oldest first. Returns how many were added.
	 */
	@Override
	public int queryPersonal(int iUserId, int iType, int iGuarId, int status, List<ChatMessage> t_chat_list) {
		String u = String.valueOf(iUserId);
		String g = String.valueOf(iGuarId);
		return query("((" + TChatMessage.SOURCE_ID + "=? AND " + TChatMessage.DEST_ID + "=?) OR (" + TChatMessage.SOURCE_ID
				+ "=? AND " + TChatMessage.DEST_ID + "=?)) AND " + DatabaseHelper.ID + "<?",
				new String[] { u, g, g, u, String.valueOf(status) }, iUserId, t_chat_list);
	}

	/**
	 * The number of unread messages from iGuarId to iUserId.
	 */
	@Override
	public int queryIsThere(int iUserId, int iGuarId) {
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + TChatMessage.TABLE_NAME + " WHERE " + TChatMessage.DEST_ID
				+ "=? AND " + TChatMessage.SOURCE_ID + "=? AND " + TChatMessage.ISREAD + "=0",
				new String[] { String.valueOf(iUserId), String.valueOf(iGuarId) });
		int count = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		return count;
	}

	@Override
	public void insertList(List<ChatMessage> list) {
		db.beginTransaction();
		try {
			for (ChatMessage m : list) {
				insert(m);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Whether a message with this message id is stored.
	 */
	@Override
	public boolean isExist(long id) {
		Cursor c = db.query(TChatMessage.TABLE_NAME, new String[] { DatabaseHelper.ID }, TChatMessage.MESSAGE_ID + "=?",
				new String[] { String.valueOf(id) }, null, null, null);
		boolean b = c.moveToFirst();
		c.close();
		return b;
	}

	private int query(String where, String[] args, int me, List<ChatMessage> list) {
		Cursor c = db.query(TChatMessage.TABLE_NAME, COLUMNS, where, args, null, null, DatabaseHelper.ID);
		int n = 0;
		while (c.moveToNext()) {
			ChatMessage m = new ChatMessage();
			m.setId(c.getInt(0));
			m.setMessageId(c.getInt(1));
			m.setSourceUid(c.getInt(2));
			m.setDestUid(c.getInt(3));
			m.setSrctype(c.getInt(4));
			m.setDesttype(c.getInt(5));
			m.setMsgtype(c.getInt(6));
			m.setContent(c.getString(7));
			m.setStatus(c.getInt(8));
			m.setFileSize(c.getInt(9));
			m.setTimeLen(c.getInt(10));
			m.setIsread(c.getInt(11));
			m.setCreateDate(c.getLong(12));
			m.setDirecTion(m.getSourceUid() == me ? 10 : 11);
			list.add(m);
			n++;
		}
		c.close();
		return n;
	}
}
