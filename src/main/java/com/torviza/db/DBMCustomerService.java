package com.torviza.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torviza.bean.Cuservice;
import com.torviza.db.DatabaseHelper.CustomerService;

import java.util.ArrayList;
import java.util.List;

/**
 * 客服表, keyed by the customer service's user id (cusid UNIQUE): inserting one again replaces
 * its row.
 */
public class DBMCustomerService implements IDatabaseManager.IDBMCustomerService {

	private SQLiteDatabase db;

	public DBMCustomerService(SQLiteDatabase db) {
		this.db = db;
	}

	private ContentValues values(Cuservice cu) {
		ContentValues cv = new ContentValues();
		cv.put(CustomerService.CUS_ID, cu.getManageUserId());
		cv.put(CustomerService.CUS_NAME, cu.getManageUserName());
		cv.put(CustomerService.CUS_DESC, cu.getDescribe());
		cv.put(CustomerService.HEADPORTRAIT, cu.getHeadportrait());
		return cv;
	}

	@Override
	public int insert(Cuservice cuservice) {
		int id = (int) db.insertWithOnConflict(CustomerService.TABLE_NAME, null, values(cuservice),
				SQLiteDatabase.CONFLICT_REPLACE);
		cuservice.setId(id);
		return id;
	}

	@Override
	public Cuservice query(int iCusId) {
		List<Cuservice> list = query(CustomerService.CUS_ID + "=?", new String[] { String.valueOf(iCusId) });
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public void insertList(List<Cuservice> listTemp) {
		db.beginTransaction();
		try {
			for (Cuservice cu : listTemp) {
				insert(cu);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void update(Cuservice cuservice) {
		db.update(CustomerService.TABLE_NAME, values(cuservice), CustomerService.CUS_ID + "=?",
				new String[] { String.valueOf(cuservice.getManageUserId()) });
	}

	@Override
	public void delete(Cuservice cuservice) {
		db.delete(CustomerService.TABLE_NAME, CustomerService.CUS_ID + "=?",
				new String[] { String.valueOf(cuservice.getManageUserId()) });
	}

	@Override
	public List<Cuservice> queryAll() {
		return query(null, null);
	}

	private List<Cuservice> query(String where, String[] args) {
		List<Cuservice> list = new ArrayList<Cuservice>();
		Cursor c = db.query(CustomerService.TABLE_NAME, new String[] { DatabaseHelper.ID, CustomerService.CUS_ID,
				CustomerService.CUS_NAME, CustomerService.HEADPORTRAIT, CustomerService.CUS_DESC }, where, args, null,
				null, DatabaseHelper.ID);
		while (c.moveToNext()) {
			list.add(new Cuservice(c.getInt(0), c.getInt(1), c.getString(2), c.getString(3), c.getString(4)));
		}
		c.close();
		return list;
	}
}
