/*
 * Stores chat messages in a private SQLite table, message_info, opened writable when the object is
 * built and held until closeDb. Inserts go through one compiled statement inside a transaction, so
 * a failed row discards every row from that call. Reads map "select *" rows back into
 * MessageInfoSub objects by column position. Updates match rows by req_id, msg_id or state, and
 * swallow any exception. The nested helper creates the table on first open and drops and recreates
 * it when the version changes.
 */
package com.syvetor.biwho.dbutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.syvetor.biwho.model.MessageInfoSub;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages DB
 * 
 */
public class DbMessage
{
	/**
	 * Opened once in the constructor and shared by every method until closeDb.
	 */
	private SQLiteDatabase db;
	private SqlLitesHelper helper;
	private DbMessage instance = null;

	@SuppressWarnings("null")
	public DbMessage(Context context)
	{
		helper = new SqlLitesHelper(context);
		// Asking for a writable database here makes SQLiteOpenHelper run onCreate or onUpgrade at
		// construction rather than on the first query.
		db = helper.getWritableDatabase();
	}

	public void closeDb()
	{
		// Closes the database before its helper; db is never reopened, so this object cannot be
		// used afterwards.
		db.close();
		helper.close();
	}

	/**
	 * On the first call this builds a second DbMessage, with its own database handle, stores it in
	 * this object and returns that same object on later calls.
	 */
	public DbMessage getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new DbMessage(context);
		}

		return instance;
	}

	public void emptyMessageInfo()
	{
		// Removes every message for every user; SQLite does not reset the AUTOINCREMENT counter
		// for _id on a delete.
		String sql = "delete from message_info";
		db.execSQL(sql);
	}

	/**
	 * Insert MessageInfoSub
	 * 
	 * @param models
	 *            List<MessageInfoSub> models
	 * @return boolean
	 */
	public boolean insertMessageListBySql(List<MessageInfoSub> models)
	{
		// Stays false until the transaction is marked successful, so every early return and the
		// catch report failure.
		boolean grant = false;
		SQLiteStatement statement = null;
		long reprot = 1;

		try
		{
			String insertSql = "insert into message_info "
					+ "(msg_id,req_id,user_id,type,"
					+ "message,time,addtime,state) "
					+ "values(?,?,?,?,?,?,?,?)";
			// Compiled once and rebound for each row; each bind replaces the previous row's value
			// at that index.
			statement = db.compileStatement(insertSql);
			db.beginTransaction();

			// An empty list commits an empty transaction and returns true.
			for (MessageInfoSub model : models)
			{
				statement.bindLong(1, model.id);
				statement.bindLong(2, model.reqId);
				statement.bindLong(3, model.user_id);
				statement.bindLong(4, model.type);
				// bindString throws on a null message or addtime; the catch then returns false and
				// the finally rolls back.
				statement.bindString(5, model.message);
				statement.bindLong(6, model.time);
				statement.bindString(7, model.addtime);
				statement.bindLong(8, model.state);

				// executeInsert yields the new row id, or -1 when SQLite rejects the row.
				reprot = statement.executeInsert();
				if (reprot < 0)
				{
					// failed insert: end the transaction without committing
					return grant;
				}
			}

			// This only marks the transaction; the commit happens in endTransaction in the finally
			// block.
			db.setTransactionSuccessful();
			grant = true;
		}
		catch (Exception e)
		{
			return grant;
		}
		finally
		{
			try
			{
				if (db != null)
				{
					// Runs after success, after an early return and after an exception; unless
					// setTransactionSuccessful was reached, it rolls back every row inserted in
					// this call.
					db.endTransaction();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			if (statement != null)
			{
				statement.close();
			}
		}

		return grant;
	}

	/**
	 * Insert MessageInfoSub
	 * 
	 * @param model
	 *            MessageInfoSub model
	 * @return boolean
	 */
	public boolean insertMessageInfoBySql(MessageInfoSub model)
	{
		boolean grant = false;

		SQLiteStatement statement = null;
		Cursor cus = null;
		long reprot = 1;

		try
		{
			// Wraps the single model in a one-element list and takes the same compile, bind,
			// insert and commit path as insertMessageListBySql, so one row or none is committed.
			List<MessageInfoSub> models = new ArrayList<MessageInfoSub>();
			models.add(model);

			String insertSql = "insert into message_info "
					+ "(msg_id,req_id,user_id,type,"
					+ "message,time,addtime,state) "
					+ "values(?,?,?,?,?,?,?,?)";
			statement = db.compileStatement(insertSql);
			db.beginTransaction();

			for (MessageInfoSub sub : models)
			{
				statement.bindLong(1, sub.id);
				statement.bindLong(2, sub.reqId);
				statement.bindLong(3, sub.user_id);
				statement.bindLong(4, sub.type);
				statement.bindString(5, sub.message);
				statement.bindLong(6, sub.time);
				statement.bindString(7, sub.addtime);
				statement.bindLong(8, model.state);

				reprot = statement.executeInsert();
				if (reprot < 0)
				{
					// failed insert: end the transaction without committing
					return grant;
				}
			}

			db.setTransactionSuccessful();
			grant = true;
		}
		catch (Exception e)
		{
			return grant;
		}
		finally
		{
			try
			{
				if (db != null)
				{
					db.endTransaction();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			if (cus != null)
			{
				cus.close();
			}

			if (statement != null)
			{
				statement.close();
			}
		}

		return grant;
	}

	public List<MessageInfoSub> selectMessageInfoByUserId(int uid, int page,
			int size)
	{
		Cursor cus = null;
		List<MessageInfoSub> models = new ArrayList<MessageInfoSub>();
		MessageInfoSub tmp = null;

		try
		{
			// Pages start at 1: page 3 with size 20 gives offset (3-1)*20 = 40, so "limit 40,20"
			// returns rows 41 to 60, newest first by time.
			String selectSql = "select * from message_info where (user_id = ?) "
					+ "order by time DESC limit " + (page - 1) * size + ","
					+ size;
			// uid is bound as text; the INTEGER affinity of user_id makes SQLite compare it as a
			// number.
			cus = db.rawQuery(selectSql, new String[] { String.valueOf(uid) });

			while (cus.moveToNext())
			{
				tmp = new MessageInfoSub();
				// Column 0 of "select *" is _id, so the model fields start at index 1 in the order
				// onCreate declares them; a column added anywhere but the end would shift these
				// reads.
				tmp.id = cus.getInt(1);
				tmp.reqId = cus.getLong(2);
				tmp.user_id = cus.getInt(3);
				tmp.type = cus.getInt(4);
				tmp.message = cus.getString(5);
				tmp.time = cus.getLong(6);
				tmp.addtime = cus.getString(7);
				tmp.state = cus.getInt(8);

				models.add(tmp);
			}
		}
		catch (Exception e)
		{
			// After a query error, the rows read so far are returned, possibly none.
			return models;
		}
		finally
		{
			if (cus != null)
			{
				cus.close();
			}
		}

		return models;
	}

	public void delMessageInfo(int uid)
	{
		String sql = "delete from message_info where (user_id = ?)";
		db.execSQL(sql, new String[] { String.valueOf(uid) });
	}

	public long selectMinIdByUserId(int uid)
	{
		Cursor cus = null;
		MessageInfoSub tmp = null;

		try
		{
			// Picks this user's newest row by time that has a non-zero msg_id; the method returns
			// that msg_id, or 0 when there is no such row or the query fails.
			String selectSql = "select * from message_info where (user_id = ? "
					+ "and msg_id != 0) "
					+ "order by time DESC limit 1";
			cus = db.rawQuery(selectSql, new String[] { String.valueOf(uid) });

			while (cus.moveToNext())
			{
				tmp = new MessageInfoSub();
				tmp.id = cus.getInt(1);
				tmp.reqId = cus.getLong(2);
				tmp.user_id = cus.getInt(3);
				tmp.type = cus.getInt(4);
				tmp.message = cus.getString(5);
				tmp.time = cus.getLong(6);
				tmp.addtime = cus.getString(7);
				tmp.state = cus.getInt(8);
			}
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

		return (tmp != null) ? tmp.id : 0;
	}

	public void updateMessageInfo(int msg_id, long req_id)
	{
		// Sets msg_id and state 1 on every row that shares req_id; errors are dropped, so the
		// caller cannot tell whether any row changed.
		String sql = "update message_info set msg_id = ?,state = 1 "
				+ "where req_id = ?";

		Cursor cus = null;
		try
		{
			db.execSQL(sql, new String[] { String.valueOf(msg_id),
					String.valueOf(req_id) });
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

	public void updateMessageStateByReqId(long req_id, int state)
	{
		// Writes the given state to all rows that have this req_id.
		String sql = "update message_info set state = ? where req_id = ?";

		Cursor cus = null;
		try
		{
			db.execSQL(sql, new String[] { String.valueOf(state),
					String.valueOf(req_id) });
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

	public void updateMessageState()
	{
		// Moves every row still at state 0 to state 2, for all users.
		String sql = "update message_info set state = 2 where state = 0";

		Cursor cus = null;
		try
		{
			db.execSQL(sql);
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

	public void updateMessageContent(String con, int msg_id)
	{
		// Replaces the text of every row with this msg_id and ignores any error.
		String sql = "update message_info set message = ? where msg_id = ?";

		Cursor cus = null;
		try
		{
			db.execSQL(sql, new String[] { con, String.valueOf(msg_id) });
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
		 * A separate database file from DbSearchFilter's, so the two share no connection or
		 * transaction.
		 */
		private static final String DB_NAME = "com_syvetor_biwho_message_db";
		/**
		 * Raising this runs onUpgrade, which deletes all stored messages.
		 */
		private static final int DB_VERSION = 1;

		public SqlLitesHelper(Context context)
		{
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// _id is the first column, which is why cursor reads start at index 1.
			String sql = "CREATE TABLE IF NOT EXISTS message_info ("
					+ " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "msg_id INTEGER,"
					+ "req_id INTEGER,"
					+ "user_id INTEGER,"
					+ "type INTEGER,"
					+ "message text,"
					+ "time INTEGER,"
					+ "addtime text,"
					+ "state INTEGER)";
			db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			dropTable(db);
			onCreate(db);
		}

		/**
		 * delete Table
		 * 
		 * @param db
		 */
		private void dropTable(SQLiteDatabase db)
		{
			String dropSql = "DROP TABLE IF EXISTS message_info";
			db.execSQL(dropSql);
		}
	}

}
