/*
 * Keeps one saved search filter per user in its own SQLite table, searchfilter_info, opened
 * writable at construction and held until closeDb. insertSearchFilter adds a row only when the
 * user has none, so later changes must go through updateInfoByUserId. selectInfoByUserId maps a
 * row back into SearchFilterInfo by column position. Inserts report failure through their return
 * value, while the select and the update swallow exceptions. The nested helper creates the table
 * and drops it when the version changes.
 */
package com.syvetor.biwho.dbutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.syvetor.biwho.model.SearchFilterInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Search Filter DB
 * 
 */
public class DbSearchFilter
{
	/**
	 * Opened in the constructor and used by every method until closeDb closes it together with the
	 * helper.
	 */
	private SQLiteDatabase db;
	private SqlLitesHelper helper;
	private DbSearchFilter instance = null;

	@SuppressWarnings("null")
	public DbSearchFilter(Context context)
	{
		helper = new SqlLitesHelper(context);
		db = helper.getWritableDatabase();
	}

	public void closeDb()
	{
		db.close();
		helper.close();
	}

	/**
	 * On the first call this builds a second DbSearchFilter with its own database handle, caches
	 * it in this object and returns it afterwards.
	 */
	public DbSearchFilter getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new DbSearchFilter(context);
		}

		return instance;
	}

	/**
	 * Insert SearchFilterInfo
	 * 
	 * @param model
	 *            SearchFilterInfo model
	 * @return boolean
	 */
	public boolean insertSearchFilter(SearchFilterInfo model)
	{
		// Starts true, so the early return for an existing user counts as success even though
		// nothing is written.
		boolean grant = true;
		Cursor cursor = null;
		SQLiteStatement statement = null;

		try
		{
			String selectSql = "select * from searchfilter_info "
					+ "where (user_id = ?)";
			cursor = db.rawQuery(selectSql,
					new String[] { String.valueOf(model.user_id) });

			// The existing row is left as it is; the cursor stays open until the finally closes
			// it.
			if (cursor.moveToFirst())
			{
				return grant;
			}

			List<SearchFilterInfo> models = new ArrayList<SearchFilterInfo>();
			models.add(model);

			String insertSql = "insert into searchfilter_info "
					+ "(user_id,filter_showme,filter_lookfor,"
					+ "country_id,country_name,country_iso,"
					+ "state_id,state_name,city_id,"
					+ "city_name,filter_min_age,filter_max_age,"
					+ "filter_activity) "
					+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?)";

			statement = db.compileStatement(insertSql);
			db.beginTransaction();

			for (SearchFilterInfo sub : models)
			{
				statement.bindLong(1, sub.user_id);
				// A null string field makes bindString throw; the catch sets grant to false and
				// the finally rolls back.
				statement.bindString(2, sub.filter_showme);
				statement.bindLong(3, sub.filter_lookfor);
				statement.bindString(4, sub.country_id);
				statement.bindString(5, sub.country_name);
				statement.bindString(6, sub.country_iso);
				statement.bindString(7, sub.state_id);
				statement.bindString(8, sub.state_name);
				statement.bindString(9, sub.city_id);
				statement.bindString(10, sub.city_name);
				statement.bindLong(11, sub.filter_min_age);
				statement.bindLong(12, model.filter_max_age);
				statement.bindLong(13, model.filter_activity);

				// executeInsert returns -1 when SQLite rejects the row.
				long reprot = statement.executeInsert();
				if (reprot < 0)
				{
					grant = false;
					// failed insert: end the transaction without committing
					return grant;
				}
			}

			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			// Any exception, including one from the lookup query, reports failure.
			grant = false;
		}
		finally
		{
			try
			{
				if (db != null)
				{
					// Without setTransactionSuccessful this rolls back the insert.
					db.endTransaction();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			if (cursor != null)
			{
				cursor.close();
			}

			if (statement != null)
			{
				statement.close();
			}
		}

		return grant;
	}

	/**
	 * Get SearchFilterInfo Info By User Id
	 * 
	 * @param uid
	 *            int
	 * @return SearchFilterInfo
	 */
	public SearchFilterInfo selectInfoByUserId(int uid)
	{
		Cursor cursor = null;
		SearchFilterInfo tmp = null;

		try
		{
			String selectSql = "select * from searchfilter_info "
					+ "where (user_id = ?)";
			cursor = db
					.rawQuery(selectSql, new String[] { String.valueOf(uid) });

			// If several rows share the user_id, tmp ends up holding the last one read; null means
			// there was no row or the query failed.
			while (cursor.moveToNext())
			{
				tmp = new SearchFilterInfo();
				// Index 0 is _id, so user_id is read from index 1 and later fields follow the
				// order in onCreate.
				tmp.user_id = cursor.getInt(1);
				tmp.filter_showme = cursor.getString(2);
				tmp.filter_lookfor = cursor.getInt(3);
				tmp.country_id = cursor.getString(4);
				tmp.country_name = cursor.getString(5);
				tmp.country_iso = cursor.getString(6);
				tmp.state_id = cursor.getString(7);
				tmp.state_name = cursor.getString(8);
				tmp.city_id = cursor.getString(9);
				tmp.city_name = cursor.getString(10);
				tmp.filter_min_age = cursor.getInt(11);
				tmp.filter_max_age = cursor.getInt(12);
				tmp.filter_activity = cursor.getInt(13);
			}
		}
		catch (Exception e)
		{}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}

		return tmp;
	}

	/**
	 * Update SearchFilterInfo Info By User Id
	 * 
	 * @param model
	 *            SearchFilterInfo
	 */
	public void updateInfoByUserId(SearchFilterInfo model)
	{
		String sql = "update searchfilter_info set filter_showme = ?,"
				+ "filter_lookfor = ?," + "country_id = ?,"
				+ "country_name = ?," + "country_iso = ?,"
				+ "state_id = ?," + "state_name = ?,"
				+ "city_id = ?," + "city_name = ?,"
				+ "filter_min_age = ?," + "filter_max_age = ?,"
				+ "filter_activity = ? " + "where user_id = ?";

		Cursor cus = null;
		try
		{
			// All values go in as text; the INTEGER affinity of the numeric columns stores strings
			// such as "18" as integers. A user with no row is left unchanged, since nothing
			// matches and nothing is inserted.
			db.execSQL(sql, new String[] { String.valueOf(model.filter_showme),
					String.valueOf(model.filter_lookfor),
					model.country_id,
					model.country_name,
					model.country_iso,
					model.state_id,
					model.state_name,
					model.city_id,
					model.city_name,
					String.valueOf(model.filter_min_age),
					String.valueOf(model.filter_max_age),
					String.valueOf(model.filter_activity),
					String.valueOf(model.user_id) });
		}
		catch (Exception e)
		{}
		finally
		{
			if (cus != null)
			{
				cus.close();
			}
		}
	}

	/**
	 * Configuration of DB
	 * 
	 */
	private class SqlLitesHelper extends SQLiteOpenHelper
	{
		/**
		 * A separate database file from DbMessage's.
		 */
		private static final String DB_NAME = "com_syvetor_biwho_searchfilter_db";
		/**
		 * Raising this runs onUpgrade, which discards all stored filters.
		 */
		private static final int DB_VERSION = 1;

		public SqlLitesHelper(Context context)
		{
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// user_id has no unique constraint; one row per user depends on the check in
			// insertSearchFilter.
			String sql = "CREATE TABLE IF NOT EXISTS searchfilter_info ("
					+ " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "user_id INTEGER,"
					+ "filter_showme text,"
					+ "filter_lookfor INTEGER,"
					+ "country_id text,"
					+ "country_name text,"
					+ "country_iso text,"
					+ "state_id text,"
					+ "state_name text,"
					+ "city_id text,"
					+ "city_name text,"
					+ "filter_min_age INTEGER,"
					+ "filter_max_age INTEGER,"
					+ "filter_activity INTEGER)";
			db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			dropTable(db);
			onCreate(db);
		}

		/**
		 * Delete SearchFilterInfo Table
		 * 
		 * @param db
		 */
		private void dropTable(SQLiteDatabase db)
		{
			String dropSql = "DROP TABLE IF EXISTS searchfilter_info";
			db.execSQL(dropSql);
		}
	}

}
