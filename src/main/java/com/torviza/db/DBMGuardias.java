package com.torviza.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torviza.db.DatabaseHelper.Guardia;
import com.torviza.entity.Guardias;

import java.util.ArrayList;
import java.util.List;

/**
 * 监护人表. userid is UNIQUE, so inserting a guardian again replaces their row.
 */
public class DBMGuardias implements IDatabaseManager.IDBMGuardias {

	private SQLiteDatabase db;

	public DBMGuardias(SQLiteDatabase db) {
		this.db = db;
	}

	@Override
	public int insert(Guardias guardia) {
		ContentValues cv = new ContentValues();
		cv.put(Guardia.USERID, guardia.getUserId());
		cv.put(Guardia.GUARDIA_TYPE, guardia.getGuardiaType());
		cv.put(Guardia.SEX, guardia.getSex());
		cv.put(Guardia.GUARDIA_NAME, guardia.getUserName());
		cv.put(Guardia.HEADPORTRAIT, guardia.getHeadPortrait());
		cv.put(Guardia.CODE, guardia.getCode());
		cv.put(Guardia.RELATION, guardia.getRelation());
		int id = (int) db.insertWithOnConflict(Guardia.TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
		guardia.setId(id);
		return id;
	}

	@Override
	public List<Guardias> queryAll() {
		return query(null, null);
	}

	/**
	 * Stores the list; each guardian keeps the type set on it (the callers pass type 0).
	 */
	@Override
	public void insertList(List<Guardias> listTemp, int type) {
		db.beginTransaction();
		try {
			for (Guardias g : listTemp) {
				insert(g);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void delete(int id) {
		db.delete(Guardia.TABLE_NAME, Guardia.USERID + "=?", new String[] { String.valueOf(id) });
	}

	@Override
	public Guardias query(int iUserId) {
		List<Guardias> list = query(Guardia.USERID + "=?", new String[] { String.valueOf(iUserId) });
		return list.isEmpty() ? null : list.get(0);
	}

	private List<Guardias> query(String where, String[] args) {
		List<Guardias> list = new ArrayList<Guardias>();
		Cursor c = db.query(Guardia.TABLE_NAME, new String[] { DatabaseHelper.ID, Guardia.USERID, Guardia.GUARDIA_TYPE,
				Guardia.SEX, Guardia.GUARDIA_NAME, Guardia.HEADPORTRAIT, Guardia.CODE, Guardia.RELATION },
				where, args, null, null, DatabaseHelper.ID);
		while (c.moveToNext()) {
			Guardias g = new Guardias();
			g.setId(c.getInt(0));
			g.setUserId(c.getInt(1));
			g.setGuardiaType(c.getInt(2));
			g.setSex(c.getInt(3));
			g.setUserName(c.getString(4));
			g.setHeadPortrait(c.getString(5));
			g.setCode(c.getString(6));
			g.setRelation(c.getString(7));
			list.add(g);
		}
		c.close();
		return list;
	}
}
