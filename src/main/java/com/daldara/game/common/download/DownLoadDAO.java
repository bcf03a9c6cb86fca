/*
 * Declares the table layout and operations for stored download records, one ThreadInfo per row,
 * mostly looked up by url. The index constants follow the column order of the create-table SQL and
 * the column array in DownLoadDAOImpl, from 0 for _id to 9 for size.
 */
package com.daldara.game.common.download;

import java.util.List;

public interface DownLoadDAO {
	public static final int ID_INDEX = 0;
	public static final int Thread_ID_INDEX = 1;
	public static final int START_POSITION_INDEX = 2;
	public static final int END_POSITION_INDEX = 3;
	public static final int DOWNED_SIZE = 4;
	public static final int ICON_URL_INDEX = 5;
	public static final int URL_INDEX = 6;
	public static final int STATE_INDEX= 7;
	public static final int NAME_INDEX= 8;
	public static final int SIZE_INDEX= 9;
	
	public static final String TABLE_NAME="down_load_info";
	public static final String ID_COLUMN = "_id";
	public static final String Thread_ID_COLUMN = "thread_id";
	public static final String START_POSITION_COLUMN = "start_position";
	public static final String END_POSITION_COLUMN = "end_position";
	public static final String DOWNED_SIZE_COLUMN = "downed_size";
	public static final String ICON_URL_COLUMN = "icon_url";
	public static final String URL_COLUMN = "url";
	public static final String STATE_COLUMN = "state";
	public static final String NAME_COLUMN = "name";
	public static final String SIZE_COLUMN = "size";
	
	/**
	 * In DownLoadDAOImpl this returns true when no row has this url and false when at least one
	 * does.
	 */
	public boolean getApkInfo(String url);
	
	public void delete(String url);
	
	public void deleteAll();
	
	public void saveApkInfo(ThreadInfo apkInfo);
	
	public void updateInfo(int threadId, int downedSize, int state, String url);
	
	public ThreadInfo getThreadInfos(String url);
	
	public List<ThreadInfo> getThreadInfoList(int state);
	
	public void delApkinfoByState(int state);
}
