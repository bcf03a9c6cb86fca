/*
 * Describes one download record: url, icon, name, total size, state, thread id, byte range and
 * bytes already downloaded. DownLoadDAOImpl maps each of these to a table column; the manager
 * reference is not stored.
 */
package com.daldara.game.common.download;

public interface ThreadInfo {

	ApkDownLoadManager getDownLoadManager();

	void setDownLoadManager(ApkDownLoadManager downLoadManager);

	String getUrl();

	void setUrl(String url);

	int getThread_id();

	void setThread_id(int thread_id);

	int getStart_position();

	void setStart_position(int start_position);

	int getEnd_position();

	void setEnd_position(int end_position);

	int getBeforedownload_size();

	void setBeforedownload_size(int beforedownload_size);

	int getState();

	void setState(int state);

	String getApkName();

	void setApkName(String apkName);

	int getSize();

	void setSize(int size);

	String getIconUrl();

	void setIconUrl(String iconUrl);

}
