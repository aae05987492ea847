/*
 * Gives the app one shared read-write connection to the public database file that PubDataHelper
 * defines, and wraps the inserts and lookups run on it. The singleton opens the file by path with
 * openDatabase and not through the helper, so the file must already exist. The list-insert methods
 * replace a table's rows inside one transaction and write each new rowid back into the bean
 * through getLastId. Query methods either return a raw Cursor, which the caller must close, or
 * copy rows into beans by column position, which ties them to the column order of PubDataHelper's
 * CREATE statements. The nested classes at the end repeat PubDataHelper's table and column names
 * for these queries.
 */
package com.torviza.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torviza.bean.Area;
import com.torviza.bean.City;
import com.torviza.bean.Diagonsis;
import com.torviza.bean.Identity;
import com.torviza.bean.Medicine;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库
 * 
 */
public class PublicDataBaseManager {

	/**
	 * One connection serves every call on the singleton. close() shuts it and drops the cached
	 * instance, so the next getInstance opens the file again.
	 */
	private SQLiteDatabase db = null;
	/**
	 * Same table name as PubDataHelper.Citys.TABLE_NAME; the city insert methods write here.
	 */
	public final static String TABLE_CITY_LIST = "table_city";
	/**
	 * Must equal PubDataHelper.DB_NAME so both classes work on one file.
	 */
	private final static String DBNAME = "db_uu_pub.db";
	/**
	 * Column names used only by queryProvinceAndCity.
	 */
	public final static String CL_PROVINCE = "province";
	public final static String CL_CITY_NAME = "cityname";
	public final static String CL_CITY_CODE = "cityid";

	/**
	 * PubDataHelper.onCreate creates no table with this name; only queryIndustryList and the two
	 * queryIndustry methods read it.
	 */
	public final static String TABLE_INDUSTRY = "table_industry";
	public final static String INDUSTRY_ID = "industryid";
	public final static String INDUSTRY_NAME = "industryname";
	public final static String INDUSTRY_TYPE = "industrytype";
	public final static String INDUSTRY_PARENT_CODE = "parentcode";
	public final static String INDUSTRY_PINYIN = "pinyin";

	/**
	 * These demand-type names are only declared here; no method in this class reads them.
	 */
	public final static String TABLE_DEMAND_TYPE = "table_demand_type";
	public final static String DT_ID = "demandtypeid";
	public final static String DT_NAME = "demandtypename";

	private String dbPath;

	/**
	 * Overwritten on every getInstance call, but only the constructor reads it, so only the
	 * context passed when the instance is first built decides the database path.
	 */
	private static Context mContext;

	/**
	 * Returns the cached instance when one exists; otherwise it builds a new one, which opens the
	 * file. After close() has cleared dbm, the next call opens a new connection.
	 */
	public static PublicDataBaseManager getInstance(Context context) {
		mContext = context;
		if (dbm == null) {
			dbm = new PublicDataBaseManager();
		}
		return dbm;
	}

	private static PublicDataBaseManager dbm;

	/**
	 * Opens without the CREATE_IF_NECESSARY flag, so the file at the context's database path must
	 * already exist before the first getInstance.
	 */
	private PublicDataBaseManager() {
		dbPath = mContext.getDatabasePath(DBNAME).getPath();
		db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
		if (db == null) {
			System.out.println("数据库获取失败!!!!");
		}
	}

	/**
	 * Clearing dbm is what makes the next getInstance build a fresh instance; a caller still
	 * holding the old reference keeps a closed connection.
	 */
	public void close() {
		if (db != null && db.isOpen())
			db.close();
		dbm = null;
	}

	/**
	 * tname is pasted into the SQL as given, and rows come back with the highest _id first.
	 * Returns null when there is no connection; otherwise the caller owns the Cursor and must
	 * close it.
	 */
	public Cursor queryAllData(String tname) {
		Cursor c = null;
		if (db == null) {
			System.out.println("db==null");
			return null;
		}

		c = db.rawQuery("select * from " + tname + " order by " + PubDataHelper.ID + " desc", null);
		return c;
	}

	/**
	 * Looks in table_areaid_f for rows whose namecn equals name and reads column position 1 as an
	 * int. When several rows match, the last one read wins; when none match, the result is "".
	 */
	public String queryAreaid(String name) {
		if (db == null) {
			System.out.println("db==null");
			return null;
		}
		String sql = "select * from " + "table_areaid_f" + " where namecn=?";
		Cursor cursor = db.rawQuery(sql, new String[] { name });
		String areaid = "";
		while (cursor.moveToNext()) {
			// Turns the int into its decimal text, so 101 becomes "101".
			areaid = new StringBuilder(String.valueOf(cursor.getInt(1))).toString();
		}
		return areaid;
	}

	/**
	 * insert a new city into the city table
	 * 
	 * @param city
	 */
	public int insert(City city) {
		// Running the insert and the rowid read in one transaction keeps them together. The
		// returned value is the id from getLastId, and it is copied into the City when it is not
		// -1.
		int id = -1;
		db.beginTransaction(); // begin transaction
		try {
			ContentValues cv = buildCityValues(city);
			db.insert(TABLE_CITY_LIST, null, cv);
			id = getLastId(TABLE_CITY_LIST);
			if (id != -1)
				city.setId(id);
			db.setTransactionSuccessful(); // set transaction success
		} finally {
			db.endTransaction(); // end transaction
		}
		return id;
	}

	/**
	 * Deletes every city row first, so an empty list leaves the table empty. If an exception
	 * escapes, endTransaction runs without setTransactionSuccessful, so the delete and all inserts
	 * are rolled back together.
	 */
	public void insertList(List<City> cityList) {
		db.beginTransaction(); // begin transaction
		try {
			db.delete(TABLE_CITY_LIST, null, null);
			for (City m : cityList) {
				ContentValues cv = buildCityValues(m);
				db.insert(TABLE_CITY_LIST, null, cv);
				int id = getLastId(TABLE_CITY_LIST);
				if (id != -1)
					m.setId(id);
			}
			db.setTransactionSuccessful(); // set transaction success
		} finally {
			db.endTransaction(); // end transaction
		}
	}

	/**
	 * Replaces the whole medicine table with the list, whatever mptype each stored row had. Each
	 * Medicine gets its new rowid on success.
	 */
	public void insertMedicineList(List<Medicine> medicinelist) {
		db.beginTransaction(); // begin transaction
		try {
			db.delete(PubDataHelper.Drugs.TABLE_NAME, null, null);
			for (Medicine m : medicinelist) {
				ContentValues cv = buildMedicineValues(m);
				db.insert(PubDataHelper.Drugs.TABLE_NAME, null, cv);
				int id = getLastId(PubDataHelper.Drugs.TABLE_NAME);
				if (id != -1)
					m.setId(id);
			}
			db.setTransactionSuccessful(); // set transaction success
		} finally {
			db.endTransaction(); // end transaction
		}
	}

	/**
	 * Replaces every diagnosis row with the list in one transaction and writes each new rowid back
	 * into its Diagonsis.
	 */
	public void insertDiagonsisList(List<Diagonsis> diagnosislist) {
		db.beginTransaction(); // begin transaction
		try {
			db.delete(PubDataHelper.Diagnosis.TABLE_NAME, null, null);
			for (Diagonsis m : diagnosislist) {
				ContentValues cv = buildDiagonsisValues(m);
				db.insert(PubDataHelper.Diagnosis.TABLE_NAME, null, cv);
				int id = getLastId(PubDataHelper.Diagnosis.TABLE_NAME);
				if (id != -1)
					m.setId(id);
			}
			db.setTransactionSuccessful(); // set transaction success
		} finally {
			db.endTransaction(); // end transaction
		}
	}

	/**
	 * Only rows whose mptype matches dbtypeid are replaced. For example, dbtypeid 2 deletes the
	 * rows whose mptype is "2", inserts every list item with type 2, and leaves rows of other
	 * types in place.
	 */
	public void insertList(List<Medicine> medicineList, int dbtypeid) {
		db.beginTransaction(); // begin transaction
		try {
			// Replaces the medicines of this type only.
			db.delete(PubDataHelper.Drugs.TABLE_NAME, PubDataHelper.Drugs.MP_TYPE + "=?",
					new String[] { String.valueOf(dbtypeid) });
			for (Medicine m : medicineList) {
				// Stamping the type before buildMedicineValues is what puts dbtypeid into the
				// MP_TYPE column, so a later delete or query for this type finds these rows.
				m.setExtendType(dbtypeid);
				ContentValues cv = buildMedicineValues(m);
				db.insert(PubDataHelper.Drugs.TABLE_NAME, null, cv);
				int id = getLastId(PubDataHelper.Drugs.TABLE_NAME);
				if (id != -1)
					m.setId(id);
			}
			db.setTransactionSuccessful(); // set transaction success
		} finally {
			db.endTransaction(); // end transaction
		}
	}

	/**
	 * Copies name, mpid, type, description and pinyin into the Drugs columns, leaving _id for
	 * SQLite to assign. A null Medicine gives null.
	 */
	private ContentValues buildMedicineValues(Medicine tmp) {
		if (tmp == null)
			return null;
		else {
			ContentValues cv = new ContentValues();
			cv.put(PubDataHelper.Drugs.MP_NAME, tmp.getMpName());
			cv.put(PubDataHelper.Drugs.MP_ID, tmp.getMpId());
			cv.put(PubDataHelper.Drugs.MP_TYPE, tmp.getExtendType());
			cv.put(PubDataHelper.Drugs.MPDESC, tmp.getMpDesc());
			cv.put(PubDataHelper.Drugs.PINYIN, tmp.getPinyin());
			return cv;
		}
	}

	/**
	 * Fills the icid, name, description, code and pinyin columns and leaves _id for SQLite to
	 * assign. A null Diagonsis gives null.
	 */
	private ContentValues buildDiagonsisValues(Diagonsis tmp) {
		if (tmp == null)
			return null;
		else {
			ContentValues cv = new ContentValues();
			cv.put(PubDataHelper.Diagnosis.IC_ID, tmp.getIcId());
			cv.put(PubDataHelper.Diagnosis.IC_NAME, tmp.getIcName());
			cv.put(PubDataHelper.Diagnosis.ICDESC, tmp.getIcDesc());
			cv.put(PubDataHelper.Diagnosis.IC_CODE, tmp.getIcCode());
			cv.put(PubDataHelper.Diagnosis.PINYIN, tmp.getPinyin());
			return cv;
		}
	}

	/**
	 * last_insert_rowid() is tracked for the whole connection, not for the named table. Selecting
	 * it from the table repeats that value once per row, and the first row is read. An empty table
	 * returns no rows, so the result stays -1. Because _id is INTEGER PRIMARY KEY, the rowid
	 * equals the new row's _id.
	 */
	private int getLastId(String table) {
		int id = -1;
		Cursor cursor = db.rawQuery("select last_insert_rowid() from " + table, null);
		if (cursor.moveToFirst()) {
			id = cursor.getInt(0);
		}
		cursor.close();
		return id;
	}

	private ContentValues buildCityValues(City tmp) {
		if (tmp == null)
			return null;
		else {
			ContentValues cv = new ContentValues();
			cv.put(PubDataHelper.Citys.CITY_ID, tmp.getCityId());
			cv.put(PubDataHelper.Citys.CITY_NAME, tmp.getCityName());
			cv.put(PubDataHelper.Citys.PROVINCE_ID, tmp.getProvinceId());
			cv.put(PubDataHelper.Citys.PINYIN, tmp.getPinyin());
			return cv;
		}
	}

	/**
	 * Column positions 0 to 5 follow the Drugs CREATE order (_id, mpid, mpname, mpdesc, pinyin,
	 * mptype). Rows are sorted by pinyin ascending, and SQLite sorts NULL pinyin first.
	 */
	public List<Medicine> queryAllMedicine(int type) {
		Cursor cursor = null;
		System.out.println("----------chaxun");
		// type is an int, so pasting it into the SQL needs no quoting.
		cursor = db.rawQuery("select * from " + PubDataHelper.Drugs.TABLE_NAME + " where mptype = " + type + " ORDER BY " + PubDataHelper.Drugs.PINYIN +" ASC", null);
		List<Medicine> list = new ArrayList<Medicine>();
		while (cursor.moveToNext()) {
			int _id = cursor.getInt(0);
			int mpid = cursor.getInt(1);
			String mpname = cursor.getString(2);
			String mpdesc = cursor.getString(3);
			String pinyin = cursor.getString(4);
			int mptype = cursor.getInt(5);
			System.out.println("----------" + mpid);
			Medicine m = new Medicine(_id, mptype, mpid, mpname, mpdesc, pinyin);
			list.add(m);
		}
		cursor.close();
		return list;
	}
	/**
	 * Same column mapping and pinyin ordering as the typed variant, but across every mptype.
	 */
	public List<Medicine> queryAllMedicine() {
		Cursor cursor = null;
		System.out.println("----------chaxun");
		cursor = db.rawQuery("select * from " + PubDataHelper.Drugs.TABLE_NAME+ " ORDER BY " + PubDataHelper.Drugs.PINYIN +" ASC", null);
		List<Medicine> list = new ArrayList<Medicine>();
		while (cursor.moveToNext()) {
			int _id = cursor.getInt(0);
			int mpid = cursor.getInt(1);
			String mpname = cursor.getString(2);
			String mpdesc = cursor.getString(3);
			String pinyin = cursor.getString(4);
			int mptype = cursor.getInt(5);
			System.out.println("----------" + mpname);
			Medicine m = new Medicine(_id, mptype, mpid, mpname, mpdesc, pinyin);
			list.add(m);
		}
		cursor.close();
		return list;
	}

	/**
	 * Positions follow the Diagnosis CREATE order, where iccode (4) comes after icdesc (3). The
	 * Diagonsis constructor takes the code before the name, which is why its arguments are
	 * reordered.
	 */
	public List<Diagonsis> queryDiagnosis() {
		Cursor cursor = null;
		cursor = db.rawQuery("select * from " + PubDataHelper.Diagnosis.TABLE_NAME + " ORDER BY " + PubDataHelper.Diagnosis.PINYIN +" ASC", null);
		List<Diagonsis> list = new ArrayList<Diagonsis>();
		while (cursor.moveToNext()) {
			int _id = cursor.getInt(0);
			int icid = cursor.getInt(1);
			String icname = cursor.getString(2);
			String icdesc = cursor.getString(3);
			String iccode = cursor.getString(4);
			String pinyin = cursor.getString(5);
			Diagonsis d = new Diagonsis(_id, icid, iccode, icname, icdesc, pinyin);
			list.add(d);
		}
		cursor.close();
		return list;
	}

	/*
	 * @描述 获取省份列表
	 */
	public List<Identity> queryProvinceList() {
		// Returns null when there is no connection and an empty list when the table has no rows.
		// Only positions 1 to 3 are read, so _id and createdate are not copied into the beans.
		List<Identity> list = null;
		if (db != null) {
			String sql = "select * from " + Province.TABLE_NAME;
			Cursor cursor = db.rawQuery(sql, null);
			list = new ArrayList<Identity>();
			while (cursor.moveToNext()) {
				int provinceid = cursor.getInt(1);
				String proname = cursor.getString(2);
				String pinyin = cursor.getString(3);
				Identity d = new Identity();
				d.setPinyin(pinyin);
				d.setProvinceId(provinceid);
				d.setProvinceName(proname);
				list.add(d);
			}
		}
		return list;
	}

	/*
	 * @描述 获取城市列表
	 */
	public List<City> queryCityList(int provinceid) {
		// provinceid is an int, so pasting it into the SQL needs no quoting. Each City takes its
		// province id from the argument rather than from the row.
		List<City> list = null;
		if (db != null) {
			String sql = "select * from " + Citys.TABLE_NAME;
			sql += " where " + Citys.PROVINCE_ID + "=" + provinceid;
			Cursor cursor = db.rawQuery(sql, null);
			list = new ArrayList<City>();
			while (cursor.moveToNext()) {
				String pinyin = cursor.getString(1);
				@SuppressWarnings("unused")
				int prov = cursor.getInt(2);
				int cityid = cursor.getInt(3);
				String cityname = cursor.getString(4);
				City d = new City();
				d.setCityId(cityid);
				d.setCityName(cityname);
				d.setPinyin(pinyin);
				d.setProvinceId(provinceid);
				list.add(d);
			}
		}
		return list;
	}
	
	/*
	 * @描述 获取区域列表
	 */
	public List<Area> queryAreasList(int cityid) {
		// Each Area takes its city id from the argument, not from the row. The rows are read by
		// the column positions shown.
		List<Area> list = null;
		if (db != null) {
			String sql = "select * from " + Areas.TABLE_NAME;
			sql += " where " + Areas.CITY_ID + "=" + cityid;
			Cursor cursor = db.rawQuery(sql, null);
			list = new ArrayList<Area>();
			while (cursor.moveToNext()) {
				String pinyin = cursor.getString(0);
				@SuppressWarnings("unused")
				int citid = cursor.getInt(1);
				int areaid = cursor.getInt(2);
				String areaname = cursor.getString(3);
				Area d = new Area();
				d.setAreaId(areaid);
				d.setAreaName(areaname);
				d.setCityId(cityid);
				d.setPinyin(pinyin);
				list.add(d);
			}
		}
		return list;
	}
	
	/**
	 * Returns null when there is no connection or no row matches. When several rows share the id,
	 * the last one read is returned.
	 */
	public String queryProvinceName(int provinceid) {
		String name = null;
		if (db != null) {
			String sql = "select " + Province.PROVINCE_NAME + " from " + Province.TABLE_NAME;
			sql += " where " + Province.PROVINCE_ID + "=" + provinceid;
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				name = cursor.getString(0);
			}
		}
		return name;
	}

	/**
	 * Same null and last-match rules as queryProvinceName, applied to the city table.
	 */
	public String queryCityName(int cityid) {
		String name = null;
		if (db != null) {
			String sql = "select " + Citys.CITY_NAME + " from " + Citys.TABLE_NAME;
			sql += " where " + Citys.CITY_ID + "=" + cityid;
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				name = cursor.getString(0);
			}
		}
		return name;
	}
	
	/**
	 * Same null and last-match rules as queryProvinceName, applied to the area table.
	 */
	public String queryAreasName(int areaid) {
		String name = null;
		if (db != null) {
			String sql = "select " + Areas.AREA_NAME + " from " + Areas.TABLE_NAME;
			sql += " where " + Areas.AREA_ID + "=" + areaid;
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				name = cursor.getString(0);
			}
		}
		return name;
	}

	/**
	 * 根据城市代码查省份 和 名字
	 * 
	 * @param adCode
	 */
	public Cursor queryProvinceAndCity(String adCode) {
		String sql = "select " + CL_PROVINCE + ", " + CL_CITY_NAME;
		sql += " from " + TABLE_CITY_LIST;
		sql += " where " + CL_CITY_CODE + " = ?";

		// A null adCode leaves the placeholder bound to NULL, and "= NULL" is never true in SQL,
		// so the cursor is empty. The caller must close any cursor returned.
		if (db == null)
			return null;
		// 未绑定的参数按 NULL 处理
		return db.rawQuery(sql, adCode == null ? null : new String[] { adCode });
	}

	/**
	 * 查询所有行业
	 */
	public Cursor queryIndustryList() {
		// Returns every industry row as an open Cursor for the caller to close, or null when there
		// is no connection.
		String sql = "select * from " + TABLE_INDUSTRY;
		if (db == null)
			return null;
		return db.rawQuery(sql, null);
	}

	/**
	 * 用id查询industry
	 */
	public String queryIndustry(long id) {
		// Returns "" when no row has this id; otherwise it returns the name column, found by name
		// rather than by position.
		String sql = "select * from " + TABLE_INDUSTRY + " where " + INDUSTRY_ID + "=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(id) });
		String name = "";
		if (cursor.moveToFirst())
			name += cursor.getString(cursor.getColumnIndex(INDUSTRY_NAME));
		cursor.close();
		return name;
	}

	/**
	 * 用名称查询industry的id
	 */
	public long queryIndustry(String name) {
		// String.valueOf turns a null name into the text "null", which is then searched for
		// literally. Returns -1 when no row matches.
		String sql = "select * from " + TABLE_INDUSTRY + " where " + INDUSTRY_NAME + "=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(name) });
		long id = -1;
		if (cursor.moveToFirst())
			id = cursor.getLong(cursor.getColumnIndex(INDUSTRY_ID));
		cursor.close();
		return id;
	}

	/**
	 * These nested classes repeat PubDataHelper's names without the create methods, so a renamed
	 * table or column must change in both places. The diagnosis queries here use
	 * PubDataHelper.Diagnosis, not Diagnosi.
	 */
	public static class Province {
		public static final String TABLE_NAME = "table_province"; // 表名
		public static final String PROVINCE_ID = "provinceid"; // 省份主键
		public static final String PROVINCE_NAME = "provincename"; // 省份名称
		public static final String PINYIN = "pinyin"; // 省份拼音
		public static final String CREATE_DATE = "createdate"; // 时间
	}

	public static class Citys {
		public static final String TABLE_NAME = "table_city"; // 表名
		public static final String CITY_ID = "cityid"; // 城市主键
		public static final String CITY_NAME = "cityname"; // 城市名称
		public static final String PROVINCE_ID = "provinceid"; // 省份主键
		public static final String PINYIN = "pinyin"; // 城市拼音
		public static final String CREATE_DATE = "createdate"; // 时间
	}

	public static class Areas {
		public static final String TABLE_NAME = "table_area"; // 表名
		public static final String AREA_ID = "areaid"; // 区域主键
		public static final String AREA_NAME = "areaname"; // 区域名称
		public static final String CITY_ID = "cityid"; // 城市主键
		public static final String PINYIN = "pinyin"; // 区域拼音
		public static final String CREATE_DATE = "createdate"; // 时间
	}

	public static class Hospitals {
		public static final String TABLE_NAME = "table_hospital"; // 表名
		public static final String HOSPITAL_ID = "hospitalid"; // 医院主键
		public static final String HOSPITAL_NAME = "hospitalname"; // 医院名称
		public static final String HOSPITALDESC = "hospitaldesc"; // 医院信息
		public static final String CITY_ID = "cityid"; // 所在城市
		public static final String PINYIN = "pinyin"; // 医院拼音
		public static final String CREATE_DATE = "createdate"; // 时间
	}

	public static class Depts {
		public static final String TABLE_NAME = "table_dept"; // 表名
		public static final String DEPT_ID = "deptid"; // 科室主键
		public static final String DEPT_NAME = "deptname"; // 科室名称
		public static final String DEPTDESC = "deptdesc"; // 科室信息
		public static final String HOSPITAL_ID = "hospitalid"; // 所属医院
		public static final String CREATE_DATE = "createdate"; // 时间
	}

	public static class Jobtitles {
		public static final String TABLE_NAME = "table_jobtitle"; // 表名
		public static final String JOB_ID = "jobid"; // 职称主键
		public static final String JOB_NAME = "jobname"; // 职称名称
		public static final String CREATE_DATE = "createdate"; // 时间
	}

	public static class Drugs {
		public static final String TABLE_NAME = "table_medicine"; // 表名
		public static final String MP_ID = "mpid"; // 药品主键
		public static final String MP_NAME = "mpname"; // 药品名称
		public static final String MPDESC = "mpdesc"; // 药品介绍
		public static final String PINYIN = "pinyin"; // 药品拼音
		public static final String MP_TYPE = "mptype"; // 药品类型
		public static final String CREATE_DATE = "createdate"; // 时间
	}

	public static class Diagnosi {
		public static final String TABLE_NAME = "table_ic"; // 表名
		public static final String IC_ID = "icid"; // 诊断信息主键
		public static final String IC_NAME = "icname"; // 诊断信息名称
		public static final String IC_CODE = "iccode"; // 诊断信息编码
		public static final String ICDESC = "icdesc"; // 诊断信息描述
		public static final String PINYIN = "pinyin"; // 拼音
		public static final String CREATE_DATE = "createdate"; // 时间

	}
}
