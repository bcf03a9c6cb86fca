/*
 * Stores download records in the down_load_info table through the connection shared by
 * DatabaseHelper. saveApkInfo inserts a row built from a ThreadInfo, and updateInfo rewrites
 * progress and state for a url. The read methods rebuild ThreadInfoImpl objects from rows matched
 * by url or by state. Rows are found by url or state, never by _id, so updates and deletes touch
 * every row with a duplicate url.
 */
package com.daldara.game.common.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DownLoadDAOImpl extends DatabaseHelper implements DownLoadDAO{

	/**
	 * Construction opens the shared database and creates the table if it is absent, through
	 * DatabaseHelper.
	 */
	public DownLoadDAOImpl(Context context) {
		super(context);
	}

	public DownLoadDAOImpl(Context context, SQLiteDatabase.CursorFactory cursorFactory) {
		super(context, cursorFactory);
	}

	@Override
	public String getCreateTableSql() {
		StringBuilder createSql = new StringBuilder();
		createSql.append("create table if not exists ");
		createSql.append(TABLE_NAME);
		createSql.append(" (");
		createSql.append(ID_COLUMN).append(" integer").append(" primary key,");
		createSql.append(Thread_ID_COLUMN).append(" integer").append(",");
		createSql.append(START_POSITION_COLUMN).append(" integer").append(",");
		createSql.append(END_POSITION_COLUMN).append(" integer").append(",");
		createSql.append(DOWNED_SIZE_COLUMN).append(" integer").append(",");
		createSql.append(ICON_URL_COLUMN).append(" char").append(",");
		createSql.append(URL_COLUMN).append(" char").append(",");
		createSql.append(STATE_COLUMN).append(" integer").append(",");
		createSql.append(NAME_COLUMN).append(" char").append(",");
		createSql.append(SIZE_COLUMN).append(" integer").append(" ");
		createSql.append(")");
		return createSql.toString();
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public boolean getApkInfo(String url) {
		String[] columns = new String[] { ID_COLUMN,Thread_ID_COLUMN,START_POSITION_COLUMN,END_POSITION_COLUMN,DOWNED_SIZE_COLUMN,ICON_URL_COLUMN,URL_COLUMN,STATE_COLUMN,NAME_COLUMN,SIZE_COLUMN };
		Cursor  cursor = query(TABLE_NAME, columns, URL_COLUMN+" = ?", new String[]{url}, null, null, null);
		if (cursor != null && cursor.getCount()!= 0) {
			cursor.close();
			return false;
		}
		cursor.close();
		return true;
	}

	@Override
	public void delete(String url) {
		// Removes every row with this url.
		delete(TABLE_NAME, URL_COLUMN+" = ?", new String[]{url});
	}

	@Override
	public void deleteAll() {
		super.deleteAll(TABLE_NAME);
	}
	
	@Override
	public void saveApkInfo(ThreadInfo apkInfo) {
		
		// _id is left out so SQLite assigns it. The downloaded byte count goes into downed_size.
		// insert returns -1 on failure instead of throwing, and that result is dropped here.
		ContentValues values = new ContentValues();
		values.put(Thread_ID_COLUMN, apkInfo.getThread_id());
		values.put(START_POSITION_COLUMN, apkInfo.getStart_position());
		values.put(END_POSITION_COLUMN, apkInfo.getEnd_position());
		values.put(DOWNED_SIZE_COLUMN, apkInfo.getBeforedownload_size());
		values.put(URL_COLUMN, apkInfo.getUrl());
		values.put(ICON_URL_COLUMN, apkInfo.getIconUrl());
		values.put(STATE_COLUMN, apkInfo.getState());
		values.put(NAME_COLUMN, apkInfo.getApkName());
		values.put(SIZE_COLUMN, apkInfo.getSize());
		insert(TABLE_NAME, null, values);
	}

	@Override
	public void updateInfo(int threadId,int downedSize,int state, String url) {
		// Only thread id, downloaded size, url and state are written; start and end positions,
		// icon, name and size keep their stored values. The url is written back with the same
		// value it was matched on, so it does not change.
		String whereClause = URL_COLUMN + "=? ";
		ContentValues values = new ContentValues();
		values.put(Thread_ID_COLUMN, threadId);
		values.put(DOWNED_SIZE_COLUMN, downedSize);
		values.put(URL_COLUMN, url);
		values.put(STATE_COLUMN, state);
		update(TABLE_NAME, values, whereClause, new String[]{url});
	}

	@Override
	public ThreadInfo getThreadInfos(String url) {
		// Created before the query so the loop can fill it. If several rows share the url, each
		// row overwrites the fields and the last one read wins.
		ThreadInfo threadInfo = new ThreadInfoImpl();

		StringBuilder sql = new StringBuilder();
		sql.append("select ");
		sql.append(Thread_ID_COLUMN).append(",");
		sql.append(START_POSITION_COLUMN).append(",");
		sql.append(END_POSITION_COLUMN).append(",");
		sql.append(DOWNED_SIZE_COLUMN).append(",");
		sql.append(STATE_COLUMN).append(",");
		sql.append(NAME_COLUMN).append(",");
		sql.append(SIZE_COLUMN).append(",");
		sql.append(ICON_URL_COLUMN).append(",");
		sql.append(URL_COLUMN).append(" from ");
		sql.append(TABLE_NAME).append(" where ").append(URL_COLUMN).append("=?");
		// Columns are read by name through getColumnIndex, so the select order here need not match
		// the index constants.
		Cursor cursor = sqlQuery(sql.toString(), new String[] { url });
		if (cursor != null && cursor.getCount() != 0) {
			while (cursor.moveToNext()) {
				threadInfo.setThread_id(cursor.getInt(cursor.getColumnIndex(Thread_ID_COLUMN)));
				threadInfo.setEnd_position(cursor.getInt(cursor.getColumnIndex(END_POSITION_COLUMN)));
				threadInfo.setStart_position(cursor.getInt(cursor.getColumnIndex(START_POSITION_COLUMN)));
				threadInfo.setBeforedownload_size(cursor.getInt(cursor.getColumnIndex(DOWNED_SIZE_COLUMN)));
				threadInfo.setIconUrl(cursor.getString(cursor.getColumnIndex(ICON_URL_COLUMN)));
				threadInfo.setUrl(cursor.getString(cursor.getColumnIndex(URL_COLUMN)));
				threadInfo.setState(cursor.getInt(cursor.getColumnIndex(STATE_COLUMN)));
				threadInfo.setApkName(cursor.getString(cursor.getColumnIndex(NAME_COLUMN)));
				threadInfo.setSize(cursor.getInt(cursor.getColumnIndex(SIZE_COLUMN)));
			}
		}else{
			if (cursor != null) {
				cursor.close();
			}
			// No match gives null rather than an empty object.
			return null;
		}
		cursor.close();
		
		return threadInfo;
	}

	@Override
	public List<ThreadInfo> getThreadInfoList(int state) {
		// Gets one new ThreadInfoImpl per matching row, in the order the cursor returns them.
		List<ThreadInfo> threadInfos = new ArrayList<ThreadInfo>();
		StringBuilder sql = new StringBuilder();
		sql.append("select ");
		sql.append(Thread_ID_COLUMN).append(",");
		sql.append(START_POSITION_COLUMN).append(",");
		sql.append(END_POSITION_COLUMN).append(",");
		sql.append(DOWNED_SIZE_COLUMN).append(",");
		sql.append(STATE_COLUMN).append(",");
		sql.append(NAME_COLUMN).append(",");
		sql.append(SIZE_COLUMN).append(",");
		sql.append(NAME_COLUMN).append(",");
		sql.append(ICON_URL_COLUMN).append(",");
		sql.append(URL_COLUMN).append(" from ");
		sql.append(TABLE_NAME).append(" where ").append(STATE_COLUMN).append("= ?");
		// The state is bound as text. Because the state column has integer affinity, SQLite
		// converts the bound value, so '2' still matches a stored 2.
		Cursor cursor = sqlQuery(sql.toString(), new String[] { String.valueOf(state) });
		if (cursor != null && cursor.getCount() != 0) {
			while (cursor.moveToNext()) {
				ThreadInfo threadInfo = new ThreadInfoImpl();
				threadInfo.setThread_id(cursor.getInt(cursor.getColumnIndex(Thread_ID_COLUMN)));
				threadInfo.setEnd_position(cursor.getInt(cursor.getColumnIndex(END_POSITION_COLUMN)));
				threadInfo.setStart_position(cursor.getInt(cursor.getColumnIndex(START_POSITION_COLUMN)));
				threadInfo.setBeforedownload_size(cursor.getInt(cursor.getColumnIndex(DOWNED_SIZE_COLUMN)));
				threadInfo.setIconUrl(cursor.getString(cursor.getColumnIndex(ICON_URL_COLUMN)));
				threadInfo.setUrl(cursor.getString(cursor.getColumnIndex(URL_COLUMN)));
				threadInfo.setState(cursor.getInt(cursor.getColumnIndex(STATE_COLUMN)));
				threadInfo.setApkName(cursor.getString(cursor.getColumnIndex(NAME_COLUMN)));
				threadInfo.setSize(cursor.getInt(cursor.getColumnIndex(SIZE_COLUMN)));
				threadInfos.add(threadInfo);
			}
		}else{
			cursor.close();
			// No matching rows gives null, not an empty list, so callers must check for null.
			return null;
		}
		cursor.close();
		return threadInfos;
	}

	@Override
	public void delApkinfoByState(int state) {
		// Deletes every row in the given state; the state is bound as text and compared as in
		// getThreadInfoList.
		delete(TABLE_NAME, STATE_COLUMN+" = ?", new String[]{String.valueOf(state)});
	}
	
}
