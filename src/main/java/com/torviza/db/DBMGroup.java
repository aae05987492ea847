package com.torviza.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torviza.db.DatabaseHelper.TGroup;
import com.torviza.entity.Groups;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组表. group_id is UNIQUE, so inserting a group id again replaces its row.
 */
public class DBMGroup implements IDatabaseManager.IDBMGroupManager {

	private SQLiteDatabase db;

	public DBMGroup(SQLiteDatabase db) {
		this.db = db;
	}

	@Override
	public void insertGroup(int groupId, int groupType, String groupName) {
		ContentValues cv = new ContentValues();
		cv.put(TGroup.GROUP_ID, groupId);
		cv.put(TGroup.GROUP_TYPE, groupType);
		cv.put(TGroup.GROUP_NAME, groupName);
		db.insertWithOnConflict(TGroup.TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	@Override
	public void updateGroup(long id, String groupName) {
		ContentValues cv = new ContentValues();
		cv.put(TGroup.GROUP_NAME, groupName);
		db.update(TGroup.TABLE_NAME, cv, DatabaseHelper.ID + "=?", new String[] { String.valueOf(id) });
	}

	@Override
	public void deleteGroup(int groupId) {
		db.delete(TGroup.TABLE_NAME, TGroup.GROUP_ID + "=?", new String[] { String.valueOf(groupId) });
	}

	@Override
	public void deleteAll() {
		db.delete(TGroup.TABLE_NAME, null, null);
	}

	@Override
	public List<Groups> queryAll(int iGroupType) {
		return queryGroupTypeAll(iGroupType);
	}

	@Override
	public List<Groups> queryAll() {
		return query(null, null);
	}

	@Override
	public List<Groups> queryGroupTypeAll(int iGroupType) {
		return query(TGroup.GROUP_TYPE + "=?", new String[] { String.valueOf(iGroupType) });
	}

	private List<Groups> query(String where, String[] args) {
		List<Groups> list = new ArrayList<Groups>();
		Cursor c = db.query(TGroup.TABLE_NAME, new String[] { DatabaseHelper.ID, TGroup.GROUP_ID, TGroup.GROUP_TYPE,
				TGroup.GROUP_NAME }, where, args, null, null, DatabaseHelper.ID);
		while (c.moveToNext()) {
			list.add(new Groups(c.getInt(0), c.getInt(1), c.getInt(2), c.getString(3)));
		}
		c.close();
		return list;
	}
}
