package com.torviza.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torviza.db.DatabaseHelper.Friends;
import com.torviza.entity.Friend;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友表: one row per friend and group, so a friend in two groups has two rows, and inserting
 * the same friend and group again updates that row.
 */
public class DBMFriends implements IDatabaseManager.IDBMFriends {

	private static final String[] COLUMNS = { DatabaseHelper.ID, Friends.FRIENDS_ID, Friends.FRIEND_TYPE, Friends.SEX,
			Friends.FRIENDS_NAME, Friends.GROUP_ID, Friends.FRIENDS_HEAD, Friends.CODE, Friends.JOB_TITLE,
			Friends.INTRODUCE, Friends.ISSTARAP, Friends.ISMYPATIENT };

	private SQLiteDatabase db;

	public DBMFriends(SQLiteDatabase db) {
		this.db = db;
	}

	@Override
	public int insert(Friend friend) {
		ContentValues cv = new ContentValues();
		cv.put(Friends.FRIENDS_ID, friend.getUserId());
		cv.put(Friends.FRIEND_TYPE, friend.getFriendType());
		cv.put(Friends.SEX, friend.getSex());
		cv.put(Friends.FRIENDS_NAME, friend.getUserName());
		cv.put(Friends.GROUP_ID, friend.getGroupId());
		cv.put(Friends.FRIENDS_HEAD, friend.getHead_portrait());
		cv.put(Friends.CODE, friend.getCode());
		cv.put(Friends.JOB_TITLE, friend.getJobTitle());
		cv.put(Friends.INTRODUCE, friend.getIntroduce());
		cv.put(Friends.ISSTARAP, friend.getIsStarap());
		cv.put(Friends.ISMYPATIENT, friend.getIsMyPatient());
		String where = Friends.FRIENDS_ID + "=? AND " + Friends.GROUP_ID + "=?";
		String[] args = { String.valueOf(friend.getUserId()), String.valueOf(friend.getGroupId()) };
		Cursor c = db.query(Friends.TABLE_NAME, new String[] { DatabaseHelper.ID }, where, args, null, null, null);
		int id;
		if (c.moveToFirst()) {
			id = c.getInt(0);
			db.update(Friends.TABLE_NAME, cv, DatabaseHelper.ID + "=?", new String[] { String.valueOf(id) });
		} else {
			id = (int) db.insert(Friends.TABLE_NAME, null, cv);
		}
		c.close();
		friend.setId(id);
		return id;
	}

	/**
	 * Every row of one friend (one per group), by the friend's user id.
	 */
	@Override
	public List<Friend> queryFriendIdAll(int friendtype) {
		return query(Friends.FRIENDS_ID + "=?", new String[] { String.valueOf(friendtype) });
	}

	@Override
	public List<Friend> queryAll() {
		return query(null, null);
	}

	@Override
	public void insertList(List<Friend> list) {
		db.beginTransaction();
		try {
			for (Friend f : list) {
				insert(f);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public Friend queryFriendId(int iFriendId) {
		List<Friend> list = queryFriendIdAll(iFriendId);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Removes the friend from every group.
	 */
	@Override
	public void delete(Friend friend) {
		db.delete(Friends.TABLE_NAME, Friends.FRIENDS_ID + "=?", new String[] { String.valueOf(friend.getUserId()) });
	}

	/**
	 * Removes the friend with user id type from the groups in list.
	 */
	@Override
	public void delete(int type, List<Integer> list) {
		for (Integer groupId : list) {
			db.delete(Friends.TABLE_NAME, Friends.FRIENDS_ID + "=? AND " + Friends.GROUP_ID + "=?",
					new String[] { String.valueOf(type), String.valueOf(groupId) });
		}
	}

	private List<Friend> query(String where, String[] args) {
		List<Friend> list = new ArrayList<Friend>();
		Cursor c = db.query(Friends.TABLE_NAME, COLUMNS, where, args, null, null, DatabaseHelper.ID);
		while (c.moveToNext()) {
			list.add(new Friend(c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3), c.getString(4), c.getInt(5),
					c.getString(6), c.getString(7), c.getString(8), c.getString(9), c.getInt(10), c.getInt(11)));
		}
		c.close();
		return list;
	}
}
