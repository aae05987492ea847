package com.torviza.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torviza.bean.Medicine;
import com.torviza.db.DatabaseHelper.TMp;

import java.util.ArrayList;
import java.util.List;

/**
 * 药品表 (mpinfo): the medicines of each type, by pinyin.
 */
public class DBMMp implements IDatabaseManager.IDBMp {

	private SQLiteDatabase db;

	public DBMMp(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * Replaces the rows of this type with the list.
	 */
	@Override
	public void insertList(List<Medicine> list, int type) {
		db.beginTransaction();
		try {
			db.delete(TMp.TABLE_NAME, TMp.MP_TYPE + "=?", new String[] { String.valueOf(type) });
			for (Medicine m : list) {
				ContentValues cv = new ContentValues();
				cv.put(TMp.MP_ID, m.getMpId());
				cv.put(TMp.MP_TYPE, type);
				cv.put(TMp.MP_NAME, m.getMpName());
				cv.put(TMp.MP_MPDESC, m.getMpDesc());
				cv.put(TMp.MP_PINYIN, m.getPinyin());
				m.setId((int) db.insertWithOnConflict(TMp.TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public List<Medicine> queryAll(int type) {
		List<Medicine> list = new ArrayList<Medicine>();
		Cursor c = db.query(TMp.TABLE_NAME, new String[] { DatabaseHelper.ID, TMp.MP_TYPE, TMp.MP_ID, TMp.MP_NAME,
				TMp.MP_MPDESC, TMp.MP_PINYIN }, TMp.MP_TYPE + "=?", new String[] { String.valueOf(type) }, null, null,
				TMp.MP_PINYIN);
		while (c.moveToNext()) {
			list.add(new Medicine(c.getInt(0), c.getInt(1), c.getInt(2), c.getString(3), c.getString(4), c.getString(5)));
		}
		c.close();
		return list;
	}
}
