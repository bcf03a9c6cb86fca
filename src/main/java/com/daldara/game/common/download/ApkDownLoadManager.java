/*
 * Downloads an APK over HTTP into a ".tmp" file under the SD card's "/apk/" folder and resumes
 * from a byte offset kept through the DAO. start() runs init(), startTask() and down() in that
 * order on a new thread. init() opens the connection and either creates a record or loads the
 * saved offset and sends a Range header. A Timer task reports speed and percent through
 * downloadHandler while the loop writes chunks. On finish the file is renamed to ".apk" and the
 * installer is launched. The volatile state field is shared by the download thread, the timer
 * thread and callers of pause()/reset().
 */
package com.daldara.game.common.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.widget.Toast;

import com.daldara.game.common.util.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

/**
 * apk下载管理
 * 
 */
public class ApkDownLoadManager {

    /**
     * Used as the Message "what" of the periodic progress messages.
     */
    public int downType;

	/**
	 * Written by pause()/reset() from other threads and read inside the download loop and the
	 * timer task, so it is volatile.
	 */
	private volatile int state = INIT;
	private Timer timer;
	/**
	 * Bytes read since the last timer tick; DownTask zeroes it each tick, so the speed is measured
	 * per tick.
	 */
	private int downloadSize;
	/**
	 * Total bytes already in the temp file; it is the seek offset and Range start, and it is saved
	 * through updateInfo on pause or I/O error.
	 */
	private int beforedownload_all_size;// 计算 下载的文件大小

	private Context context;

	private ThreadInfo threadinfo;
	private DownLoadDAO downLoadApkDAO;
	private String urlString;
	private String iconUrl;
	private String apkName;
	private int apkSize;
	private String saveFilePath;
	private InputStream is;
	private HttpURLConnection connection;
	private int downloadSpeed = 0;// 下载速度:k/秒为单位
	private int downloadPercent = 0;// 下载进度以百分比为单位
	private Handler downloadHandler;
	private static final int INIT = 1;
	private static final int DOWNLOADING = 2;
	private static final int PAUSE = 3;
	private static final int FINISH = 4;
	private static String TMP = ".tmp";//下载临时文件后缀
	private static String APK = ".apk";//安装包文件后缀
	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so the manager must be
	 * built on a thread that has one; only what==1 (low storage) shows a toast.
	 */
	private Handler mmHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				Toast.makeText(context, "SD存储卡空间不足", Toast.LENGTH_SHORT).show();
			}
		}
	};

	public ApkDownLoadManager() {
		super();
	}

	public ApkDownLoadManager(Context context,String iconUrl, String urlString, String apkName,int downType,Handler downloadHandler) {
		super();
		this.urlString = urlString;
		this.iconUrl = iconUrl;
		this.apkName = apkName;
		
		downLoadApkDAO = new DownLoadDAOImpl(context);
		saveFilePath = CommonUtils.getInstance().getSDPath() + "/apk/";
		File savePath = new File(saveFilePath);
		// Creates the apk folder up front so the temp file can be created in init().
		if(!savePath.exists()){
			savePath.mkdirs();
		}
		this.context = context;
		
		this.downType = downType;
		this.downloadHandler = downloadHandler;
	
	}

	/**
	 * down() depends on the connection and apkSize set by init(), so the order inside run()
	 * matters.
	 */
	public void start() {
		new Thread() {
			@Override
			public void run() {
				//初始化本地表信息
				init();
				//定数据任务
				startTask();
				//自动下载
				down(urlString);
			}
		}.start();
	}

	private synchronized void init() {
		try {
			connection = null;
			beforedownload_all_size = 0;
			connection = (HttpURLConnection) new URL(urlString)
					.openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			// The first-time branch stores the server's content length, which is -1 when the
			// server sends none.
			if (isFirstDownload()) {
				apkSize = connection.getContentLength();
				
				//为下载任务创建表记录
				threadinfo = new ThreadInfoImpl( iconUrl, urlString, 0, 0,
						apkSize, 0, 0, apkName,apkSize);
				threadinfo.setDownLoadManager(this);
				downLoadApkDAO.saveApkInfo(threadinfo);
				mmHandler.sendEmptyMessage(0);
			} else {
				threadinfo = downLoadApkDAO.getThreadInfos(urlString);
				apkSize = threadinfo.getSize();
				beforedownload_all_size = threadinfo.getBeforedownload_size();

				// Example: with 1000 bytes saved and a size of 5000, the header is
				// "bytes=1000-5000"; with an unknown size it is "bytes=1000-".
				connection.setRequestProperty(
						"Range",
						"bytes="
								+ String.valueOf(beforedownload_all_size)
								+ "-" + (apkSize < 0 ? "" : String.valueOf(apkSize)));
			}
			
			//创建临时文件
			File file = new File(saveFilePath + apkName +TMP);
			// An empty temp file ensures down() can open it and seek.
			if (!file.exists()) {
				file.createNewFile();
				RandomAccessFile randomAccessFile = new BufferedRandomAccessFile(file, "rwd");
				randomAccessFile.close();
			}
		} catch (IOException e) {
			if (timer != null) {
				timer.cancel();
			}
			// A connect timeout, detected by matching the exception text, disconnects and calls
			// init() again; other I/O errors are only printed.
			if (e.toString().contains(
					"org.apache.http.conn.ConnectTimeoutException")) {
				connection.disconnect();
				init();
			}
			e.printStackTrace();
		}
	}

	public void down(String url) {
		// With an unknown size (-1), the check passes whenever the card is mounted.
		if (!freeSdCardSize(apkSize)) {
			if (timer != null) {
				timer.cancel();
			}
			return;
		}
		//如果已经下载过当前urlString，创建好文件且文件名与临时文件同名取消自动下载任务，一切清空
		File apkFile = new File(saveFilePath + apkName+APK);
		// A finished ".apk" already exists, so the record and the temp file are dropped and the
		// install prompt is shown again.
		if (apkFile.exists()) {
			if (timer != null) {
				timer.cancel();
			}
			delete(context, urlString, apkName);
			notifyInstalled();
			return;
		}
		// 是否开始下载
		if (threadinfo != null) {
			// A second call while downloading returns at once.
			if (state == DOWNLOADING) {
				return;
			}
			state = DOWNLOADING;
		}

		is = null;
		RandomAccessFile randomAccessFile = null;
		try {
			is = connection.getInputStream();
			randomAccessFile = new RandomAccessFile(saveFilePath + apkName+TMP, "rwd");
			// Seeking to the saved offset appends resumed bytes after those already written.
			randomAccessFile.seek(beforedownload_all_size);
			byte buf[] = new byte[1024 * 50];
			int len = -1;
			boolean isPauseContinue = false;// 暂停或重置
			// Stops at end of stream or once the offset reaches apkSize; with a negative apkSize
			// only end of stream stops it.
			while ((len = is.read(buf)) != -1&& (apkSize < 0 || beforedownload_all_size >= apkSize == false)) {
				randomAccessFile.write(buf, 0, len);
				downloadSize += len;
				System.out.println("==downloadSize======" + downloadSize);
				beforedownload_all_size += len;

				// pause() or reset() ends the loop after the current chunk and saves the offset;
				// the return below skips downFinished, so the ".tmp" file stays for resuming.
				if (state == PAUSE || state == INIT) {
					isPauseContinue = true;
					// 更新数据库中下载文件信息
					downLoadApkDAO.updateInfo(0, beforedownload_all_size, 0,
							urlString);
					break;
				}
			}

			if (isPauseContinue) {
				return;
			}
			downFinished();
		} catch (IOException e) {
			// Marking PAUSE and saving the offset lets a later start() resume with a Range
			// request.
			state = PAUSE;
			downLoadApkDAO.updateInfo(0, beforedownload_all_size, 0, urlString);
			timer.cancel();
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (randomAccessFile != null) {
					randomAccessFile.close();
				}
				connection.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 *  apk下载速度
	 * 
	 * @return apk下载速度:k/秒为单位
	 */
	public int getDownSpeed() {
		return downloadSpeed;
	}

	/**
	 * apk下载进度以百分比为单位
	 */
	public int getDownloadPercent() {
		return downloadPercent;
	}

	/**
	 * Sends what=1 with arg2=100, marks the record finished and then deletes it, and launches the
	 * installer.
	 */
	private void downFinished() {
		timer.cancel();
		boolean isfinish = true;// 下载完成
		state = FINISH;
		//重命名文件去掉临时文件
		File srcF = new File(saveFilePath + apkName+TMP);
		File des = new File(saveFilePath + apkName+APK);
		srcF.renameTo(des);
		// 下载完成，设置进度100%
		int percent = 0;
		
		
		Message handlerMsg = downloadHandler.obtainMessage();
		handlerMsg.arg1 = percent;
		handlerMsg.arg2 = 100;//下载进度
		handlerMsg.what = 1;
		handlerMsg.obj = new Object[] { urlString,
				apkSize, apkSize, apkName };
		downloadHandler.sendMessage(handlerMsg);
		downLoadApkDAO.updateInfo(0, beforedownload_all_size,
				isfinish ? 1 : 0, urlString);
		downLoadApkDAO.delete(urlString);
		notifyInstalled();
	}

	/**
	 * Example: 51200 bytes in one tick gives a speed of 50, and 2500 of 5000 bytes gives 50%; the
	 * 100L keeps the product from overflowing int on large files.
	 */
	private class DownTask extends TimerTask {
		@Override
		public void run() {
			if (state != PAUSE && state != FINISH) {
				downloadSpeed = downloadSize / 1024;// KB
				downloadPercent = (int) ((beforedownload_all_size * 100L) / apkSize);
				downloadSize = 0;// 重新计时
				Message handlerMsg = downloadHandler.obtainMessage();
				handlerMsg.arg1 = downloadSpeed;//下载速度
				handlerMsg.arg2 = downloadPercent;//下载进度
				handlerMsg.what = downType;
				handlerMsg.obj = new Object[] { urlString,
						beforedownload_all_size, apkSize,
						apkName };
				// A percent of 100 is not sent here; downFinished sends the final message.
				if(downloadPercent!=100)
				downloadHandler.sendMessage(handlerMsg);
			}
		}
	}

	/**
	 * Creates a file named apkName with no suffix, sized to the given byte count, only if it does
	 * not already exist.
	 */
	public void createFile(int downloadSpeed) {
		File file = new File(saveFilePath + apkName);
		if (!file.exists()) {
			try {
				file.createNewFile();
				RandomAccessFile randomAccessFile = new RandomAccessFile(file,
						"rwd");
				randomAccessFile.setLength(downloadSpeed);
				randomAccessFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isDownloading() {
		return state == DOWNLOADING;
	}

	public boolean isPause() {
		return state == PAUSE;
	}

	private boolean isFirstDownload() {
		return downLoadApkDAO.getApkInfo(urlString);
	}

	/**
	 * Cancelling the timer stops progress messages; it must follow startTask(), since timer is
	 * otherwise null.
	 */
	public void pause() {
		timer.cancel();
		state = PAUSE;
	}

	public void reset() {
		// INIT also makes the download loop stop and save its offset, as PAUSE does, but the timer
		// keeps running.
		state = INIT;
	}

	/**
	 * Removes only the record and the ".tmp" file; a finished ".apk" is kept.
	 */
	public static void delete(Context context,String url,String apkName) {
		DownLoadDAO downLoadDAO = new DownLoadDAOImpl(context);
		downLoadDAO.delete(url);
		//删除临时文件
		try {
			String saveFilePath = CommonUtils.getInstance().getSDPath() + "/apk/" + apkName+TMP;
			File file = new File(saveFilePath);
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean freeSdCardSize(int apklenth) {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
		if (sdCardExist) {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
					.getPath());
			// The product is taken as a double so block count times block size cannot overflow.
			double sdFreeSize = (double) stat.getAvailableBlocks()
					* stat.getBlockSize();
			if (sdFreeSize >= apklenth) {
				return true;
			} else {
				mmHandler.sendEmptyMessage(1);
				return false;
			}
		}
		// An unmounted card returns false without a toast.
		return false;
	}

	public void notifyInstalled() {
		String saveFilePath = this.saveFilePath + "" + apkName + APK;
		// 通知安装
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The file URI with the package-archive MIME type asks the system to open the package
		// installer.
		intent.setDataAndType(Uri.parse("file://" + saveFilePath),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}
	
	public void startTask() {
		timer = new Timer();
		// The first tick comes after 1 s and then every 1.1 s, so the speed is KB per 1.1 s.
		timer.schedule(new DownTask(), 1000, 1100);
	}
}
