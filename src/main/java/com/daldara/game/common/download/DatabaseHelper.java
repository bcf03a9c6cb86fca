/*
 * Opens one SQLite database shared by all instances and exposes thin pass-throughs to its insert,
 * update, delete, raw-query and query calls. The first construction opens the writable handle into
 * a static field, and later instances reuse it while it stays open, so every subclass works on the
 * same connection. Each construction also calls onCreate directly, which runs the subclass's table
 * SQL. That SQL must therefore tolerate an existing table. Subclasses supply the SQL through
 * getCreateTableSql and build their data access on the helpers here.
 */
package com.daldara.game.common.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class DatabaseHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "6L-Download-APK" + "-DB" + ".db";
	/**
	 * Passed to SQLiteOpenHelper in the constructor, so a change only affects instances built
	 * afterwards.
	 */
	public static int version = 1;
	/**
	 * Static, so it is shared by every instance of every subclass; all helper methods below use it
	 * rather than calling getWritableDatabase again.
	 */
	private static SQLiteDatabase sqLiteDatabase;
	public DatabaseHelper(Context context) {
		this(context,null);
	}
	public DatabaseHelper(Context context, SQLiteDatabase.CursorFactory factory) {
		super(context, DB_NAME, factory, version);
		// Opens a handle only when none exists yet or the previous one was closed.
		if (sqLiteDatabase == null || !sqLiteDatabase.isOpen()) {
			sqLiteDatabase = getWritableDatabase();
		}
		// Runs on every construction, not only when the framework first creates the file. It runs
		// before the subclass constructor body, so getCreateTableSql must not depend on subclass
		// instance fields.
		onCreate(sqLiteDatabase);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(getCreateTableSql());
	}
	public abstract String getCreateTableSql();
	public long insert(String table, String nullColumnHack, ContentValues values) {
		return sqLiteDatabase.insert(table, nullColumnHack, values);
	}
	public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
		return sqLiteDatabase.insertOrThrow(table, nullColumnHack, values);
	}
	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return sqLiteDatabase.update(table, values, whereClause, whereArgs);
	}
	public int delete(String table, String whereClause, String[] whereArgs) {
		return sqLiteDatabase.delete(table, whereClause, whereArgs);
	}
	/**
	 * A null where clause removes every row; the result is the number of rows deleted.
	 */
	public int deleteAll(String table) {
		return delete(table, null, null);
	}
	public void execSQL(String sql) {
		sqLiteDatabase.execSQL(sql);
	}
	public void execSQL(String sql, String[] bindArgs) {
		sqLiteDatabase.execSQL(sql, bindArgs);
	}
	public Cursor sqlQuery(String sql, String[] selectionArgs) {
		return sqLiteDatabase.rawQuery(sql, selectionArgs);
	}
	public Cursor sqlQueryWithFactory(SQLiteDatabase.CursorFactory factory, String sql, String[] selectionArgs, String editTable) {
		return sqLiteDatabase.rawQueryWithFactory(factory, sql, selectionArgs, editTable);
	}
	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy) {
		return sqLiteDatabase.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}
	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {
		return sqLiteDatabase.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	}
	public Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		return sqLiteDatabase.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy,
				limit);
	}
}
