/*
 * Defines the schema of the shared public SQLite database and creates or rebuilds it through the
 * SQLiteOpenHelper lifecycle. Each of the eight nested classes holds one table's name and column
 * constants plus a private create method and a private drop method. onCreate runs every create
 * method. onUpgrade runs every drop method and then calls onCreate, so a version change empties
 * every table instead of migrating rows. The column order in each CREATE statement matters,
 * because PublicDataBaseManager reads several of these tables by column position.
 */
package com.torviza.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PubDataHelper extends SQLiteOpenHelper {

	/**
	 * PublicDataBaseManager opens the same file through its own DBNAME constant, so the two values
	 * must stay equal.
	 */
	public static final String DB_NAME = "db_uu_pub.db"; // 数据库名字

	/**
	 * Every table uses this as its INTEGER PRIMARY KEY AUTOINCREMENT column, so it is the SQLite
	 * rowid. PublicDataBaseManager.queryAllData sorts on it and getLastId reads it back after an
	 * insert.
	 */
	public static final String ID = "_id";

	// 数据库版本
	public static final int DATABASE_VERSION = 1;

	/**
	 * The name, factory and version arguments are ignored; the super call always passes DB_NAME,
	 * no cursor factory and DATABASE_VERSION.
	 */
	private PubDataHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, DB_NAME, null, DATABASE_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every statement uses CREATE TABLE IF NOT EXISTS, so running this again leaves existing
		// tables and rows untouched. onUpgrade depends on that when it calls this method after its
		// drops.
		Province.creatTable(db);
		Citys.creatTable(db);
		Areas.creatTable(db);
		Hospitals.creatTable(db);
		Depts.creatTable(db);
		Jobtitles.creatTable(db);
		Drugs.creatTable(db);
		Diagnosis.creatTable(db);
	}

	/*
	 * 删除所有表后重新创建
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// oldVersion and newVersion are not read, so every upgrade, whatever the version gap,
		// drops all eight tables.
		Province.upgradeTable(db);
		Citys.upgradeTable(db);
		Areas.upgradeTable(db);
		Hospitals.upgradeTable(db);
		Depts.upgradeTable(db);
		Jobtitles.upgradeTable(db);
		Drugs.upgradeTable(db);
		Diagnosis.upgradeTable(db);
		// Recreates the empty tables after the drops; without it, every table would be missing
		// after an upgrade.
		onCreate(db);
	}

	/*
	 * @作用 省份相关数据
	 */
	public static class Province {
		public static final String TABLE_NAME = "table_province"; // 表名
		public static final String PROVINCE_ID = "provinceid"; // 省份主键
		public static final String PROVINCE_NAME = "provincename"; // 省份名称
		public static final String PINYIN = "pinyin"; // 省份拼音
		public static final String CREATE_DATE = "createdate"; // 时间

		/*
		 * 创建省份表
		 */
		private static void creatTable(SQLiteDatabase db) {
			// Resulting column positions are _id 0, provinceid 1, provincename 2, pinyin 3 and
			// createdate 4. PublicDataBaseManager.queryProvinceList reads positions 1 to 3 in that
			// order. createdate is NOT NULL with no default, so every insert must supply it.
			String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
					+ ID + " INTEGER DEFAULT '0' NOT NULL PRIMARY KEY AUTOINCREMENT," + PROVINCE_ID + " INTEGER NOT NULL,"
					+ PROVINCE_NAME + " TEXT NOT NULL," + PINYIN + " TEXT NOT NULL," + CREATE_DATE + " INTEGER NOT NULL)";
			db.execSQL(sql);
		}

		/*
		 * 移除省份表
		 */
		private static void upgradeTable(SQLiteDatabase db) {
			// IF EXISTS keeps the upgrade from failing when this table was never created.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		}
	}

	/*
	 * @作用 城市
	 */
	public static class Citys {
		public static final String TABLE_NAME = "table_city"; // 表名
		public static final String CITY_ID = "cityid"; // 城市主键
		public static final String CITY_NAME = "cityname"; // 城市名称
		public static final String PROVINCE_ID = "provinceid"; // 省份主键
		public static final String PINYIN = "pinyin"; // 城市拼音
		public static final String CREATE_DATE = "createdate"; // 时间

		/*
		 * 创建城市表
		 */
		private static void creatTable(SQLiteDatabase db) {
			// Resulting column positions are _id 0, cityid 1, cityname 2, provinceid 3, pinyin 4
			// and createdate 5.
			String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
					+ ID + " INTEGER DEFAULT '0' NOT NULL PRIMARY KEY AUTOINCREMENT," + CITY_ID + " INTEGER NOT NULL,"
					+ CITY_NAME + " TEXT NOT NULL," + PROVINCE_ID + " INTEGER NOT NULL," + PINYIN + " TEXT NOT NULL,"
					+ CREATE_DATE + " INTEGER NOT NULL)";
			db.execSQL(sql);
		}

		/*
		 * 移除城市表
		 */
		private static void upgradeTable(SQLiteDatabase db) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		}
	}

	/*
	 * @作用 区域
	 */
	public static class Areas {
		public static final String TABLE_NAME = "table_area"; // 表名
		public static final String AREA_ID = "areaid"; // 区域主键
		public static final String AREA_NAME = "areaname"; // 区域名称
		public static final String CITY_ID = "cityid"; // 城市主键
		public static final String PINYIN = "pinyin"; // 区域拼音
		public static final String CREATE_DATE = "createdate"; // 时间

		/*
		 * 创建区域表
		 */
		private static void creatTable(SQLiteDatabase db) {
			// Resulting column positions are _id 0, areaid 1, areaname 2, cityid 3, pinyin 4 and
			// createdate 5.
			String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
					+ ID + " INTEGER DEFAULT '0' NOT NULL PRIMARY KEY AUTOINCREMENT," + AREA_ID + " INTEGER NOT NULL,"
					+ AREA_NAME + " TEXT NOT NULL," + CITY_ID + " INTEGER NOT NULL," + PINYIN + " TEXT NOT NULL,"
					+ CREATE_DATE + " INTEGER NOT NULL)";
			db.execSQL(sql);
		}

		/*
		 * 移除区域表
		 */
		private static void upgradeTable(SQLiteDatabase db) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		}
	}

	/*
	 * @作用 医院
	 */
	public static class Hospitals {
		public static final String TABLE_NAME = "table_hospital"; // 表名
		public static final String HOSPITAL_ID = "hospitalid"; // 医院主键
		public static final String HOSPITAL_NAME = "hospitalname"; // 医院名称
		public static final String HOSPITALDESC = "hospitaldesc"; // 医院信息
		public static final String CITY_ID = "cityid"; // 所在城市
		public static final String PINYIN = "pinyin"; // 医院拼音
		public static final String CREATE_DATE = "createdate"; // 时间

		/*
		 * 创建医院表
		 */
		private static void creatTable(SQLiteDatabase db) {
			// hospitalname and hospitaldesc are the only nullable columns here; cityid, pinyin and
			// createdate must be supplied.
			String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
					+ ID + " INTEGER DEFAULT '0' NOT NULL PRIMARY KEY AUTOINCREMENT, " + HOSPITAL_ID + " INTEGER NOT NULL,"
					+ HOSPITAL_NAME + " TEXT ," + HOSPITALDESC + " TEXT ," + CITY_ID + " INTEGER NOT NULL," + PINYIN
					+ " TEXT NOT NULL," + CREATE_DATE + " INTEGER NOT NULL)";
			db.execSQL(sql);
		}

		/*
		 * 移除医院
		 */
		private static void upgradeTable(SQLiteDatabase db) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		}
	}

	/*
	 * @作用 科室
	 */
	public static class Depts {
		public static final String TABLE_NAME = "table_dept"; // 表名
		public static final String DEPT_ID = "deptid"; // 科室主键
		public static final String DEPT_NAME = "deptname"; // 科室名称
		public static final String DEPTDESC = "deptdesc"; // 科室信息
		public static final String HOSPITAL_ID = "hospitalid"; // 所属医院
		public static final String CREATE_DATE = "createdate"; // 时间

		/*
		 * 创建科室表
		 */
		private static void creatTable(SQLiteDatabase db) {
			// Only deptdesc may be NULL. Rows link to hospitals through hospitalid by value alone,
			// since no foreign key is declared.
			String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
					+ ID + " INTEGER DEFAULT '0' NOT NULL PRIMARY KEY AUTOINCREMENT, " + DEPT_ID + " INTEGER NOT NULL,"
					+ DEPT_NAME + " TEXT NOT NULL," + DEPTDESC + " TEXT," + HOSPITAL_ID + " INTEGER NOT NULL,"
					+ CREATE_DATE + " INTEGER NOT NULL)";
			db.execSQL(sql);
		}

		/*
		 * 移除科室表
		 */
		private static void upgradeTable(SQLiteDatabase db) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		}
	}

	/*
	 * @作用 职称
	 */
	public static class Jobtitles {
		public static final String TABLE_NAME = "table_jobtitle"; // 表名
		public static final String JOB_ID = "jobid"; // 职称主键
		public static final String JOB_NAME = "jobname"; // 职称名称
		public static final String CREATE_DATE = "createdate"; // 时间

		/*
		 * 创建职称表
		 */
		private static void creatTable(SQLiteDatabase db) {
			// jobid is UNIQUE but not NOT NULL. Inserting a second row with the same jobid fails,
			// while SQLite accepts several rows whose jobid is NULL.
			String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
					+ ID + " INTEGER DEFAULT '0' NOT NULL PRIMARY KEY AUTOINCREMENT, " + JOB_ID + " INTEGER UNIQUE,"
					+ JOB_NAME + " TEXT NOT NULL," + CREATE_DATE + " INTEGER NOT NULL)";
			db.execSQL(sql);
		}

		/*
		 * 移除职称表
		 */
		private static void upgradeTable(SQLiteDatabase db) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		}
	}

	/*
	 * @作用 药品
	 */
	public static class Drugs {
		public static final String TABLE_NAME = "table_medicine"; // 表名
		public static final String MP_ID = "mpid"; // 药品主键
		public static final String MP_NAME = "mpname"; // 药品名称
		public static final String MPDESC = "mpdesc"; // 药品介绍
		public static final String PINYIN = "pinyin"; // 药品拼音
		public static final String MP_TYPE = "mptype"; // 药品类型
		public static final String CREATE_DATE = "createdate"; // 时间

		/*
		 * 创建药品表
		 */
		private static void creatTable(SQLiteDatabase db) {
			// Column positions are _id 0, mpid 1, mpname 2, mpdesc 3, pinyin 4, mptype 5 and
			// createdate 6; PublicDataBaseManager.queryAllMedicine reads positions 0 to 5 in this
			// order. mpid is UNIQUE, so a duplicate mpid makes that row's insert fail.
			String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
					+ ID + " INTEGER DEFAULT '0' NOT NULL PRIMARY KEY AUTOINCREMENT, " + MP_ID + " INTEGER UNIQUE,"
					+ MP_NAME + " TEXT NOT NULL," + MPDESC + " TEXT," + PINYIN + " TEXT," + MP_TYPE + " TEXT,"
					+ CREATE_DATE + " INTEGER NOT NULL)";
			db.execSQL(sql);
		}

		/*
		 * 移除药品表
		 */
		private static void upgradeTable(SQLiteDatabase db) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		}
	}

	/*
	 * @作用 诊断
	 */
	public static class Diagnosis {
		public static final String TABLE_NAME = "table_ic"; // 表名
		public static final String IC_ID = "icid"; // 诊断信息主键
		public static final String IC_NAME = "icname"; // 诊断信息名称
		public static final String IC_CODE = "iccode"; // 诊断信息编码
		public static final String ICDESC = "icdesc"; // 诊断信息描述
		public static final String PINYIN = "pinyin"; // 拼音
		public static final String CREATE_DATE = "createdate"; // 时间

		/*
		 * 创建诊断表
		 */
		private static void creatTable(SQLiteDatabase db) {
			// Column positions are _id 0, icid 1, icname 2, icdesc 3, iccode 4, pinyin 5 and
			// createdate 6; PublicDataBaseManager.queryDiagnosis reads positions 0 to 5 in this
			// order.
			String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
					+ ID + " INTEGER DEFAULT '0' NOT NULL PRIMARY KEY AUTOINCREMENT, " + IC_ID + " INTEGER NOT NULL,"
					+ IC_NAME + " TEXT NOT NULL," + ICDESC + " TEXT," + IC_CODE + " TEXT," + PINYIN + " TEXT,"
					+ CREATE_DATE + " INTEGER NOT NULL)";
			db.execSQL(sql);
		}

		/*
		 * 移除诊断表
		 */
		private static void upgradeTable(SQLiteDatabase db) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		}
	}
}
