/*
 * Plain mutable holder for one download record, and the only ThreadInfo type DownLoadDAOImpl
 * creates when reading rows. The fields are public, so code can change them directly without the
 * setters. The manager reference is never written to the table and stays null until
 * setDownLoadManager is called.
 */
package com.daldara.game.common.download;

public class ThreadInfoImpl implements ThreadInfo{

	// DownLoadManager
	public ApkDownLoadManager downLoadManager;
	// Icon_Url
	public String iconUrl;
	// APK total size
	public int size;
	// APK name
	public String apkName;
	// APK state
	public int state;
	// 线程的Id
	public int thread_id;
	// 当前下载开始位置
	public int start_position;
	// 当前下载结束位置
	public int end_position;
	// 之前下载的大小
	public int beforedownload_size;
	// 下载的路径
	public String url;
	
	/**
	 * Leaves every field at its default, with null strings and manager and zero numbers. The DAO
	 * then fills the fields through the setters.
	 */
	public ThreadInfoImpl() {
		super();
	}

	/**
	 * The first argument is iconUrl and the second url, both strings, so swapping them still
	 * compiles. The manager is not set here and stays null.
	 */
	public ThreadInfoImpl(String iconUrl, String url, int thread_id, int start_position, int end_position, int beforedownload_size, int state ,String apkName, int size) {
		super();
		this.url = url;
		this.iconUrl = iconUrl;
		this.thread_id = thread_id;
		this.start_position = start_position;
		this.end_position = end_position;
		this.beforedownload_size = beforedownload_size;
		this.state = state;
		this.apkName = apkName;
		this.size = size;
	}

	@Override
	public ApkDownLoadManager getDownLoadManager() {
		return downLoadManager;
	}

	@Override
	public void setDownLoadManager(ApkDownLoadManager downLoadManager) {
		this.downLoadManager = downLoadManager;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public int getThread_id() {
		return thread_id;
	}

	@Override
	public void setThread_id(int thread_id) {
		this.thread_id = thread_id;
	}

	@Override
	public int getStart_position() {
		return start_position;
	}

	@Override
	public void setStart_position(int start_position) {
		this.start_position = start_position;
	}

	@Override
	public int getEnd_position() {
		return end_position;
	}

	@Override
	public void setEnd_position(int end_position) {
		this.end_position = end_position;
	}

	@Override
	public int getBeforedownload_size() {
		return beforedownload_size;
	}

	@Override
	public void setBeforedownload_size(int beforedownload_size) {
		this.beforedownload_size = beforedownload_size;
	}

	@Override
	public int getState() {
		return state;
	}

	@Override
	public void setState(int state) {
		this.state = state;
	}

	@Override
	public String getApkName() {
		return apkName;
	}

	@Override
	public void setApkName(String apkName) {
		this.apkName = apkName;
	}

	@Override
	public int getSize() {
		return size;
	}

	@Override
	public void setSize(int size) {
		this.size = size;
	}

	@Override
	public String getIconUrl() {
		return iconUrl;
	}

	@Override
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

}
