/*
 * Queues, stores and runs file downloads, keeping each task's DownloadInfo both in a database
 * table (through the xUtils DbManager) and in an in-memory map keyed by urlWan. download(list)
 * turns file items into DownloadInfo records. enqueue validates and saves each one and registers a
 * DownloadCallback in mCallbackMap. startDownloadNext then runs on a single-thread executor, takes
 * the first WAITING callback its network strategy allows and hands it to HttpBus, until
 * curDownTasks reaches maxThreadCount. Callbacks report back through performDownloading and
 * downLoadNextTask, which free finished slots and repeat the scan. The isExlinAction flag, fixed
 * at construction, separates share-link downloads from device downloads in queries, save paths and
 * request URLs.
 */
package com.cm.sjy.data.source.remote.download;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.blankj.utilcode.util.FileUtils;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.item.AbsFileItem;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.bean.item.ExternalFileItem;
import com.cm.sjy.data.source.local.setting.DeviceSettingManager;
import com.cm.sjy.http.HttpBus;
import com.cm.sjy.http.NetParams;
import com.cm.sjy.p2p.InfoTransLogic;
import com.cm.sjy.p2p.httpserver.NettyP2PService;
import com.cm.sjy.p2p.httpserver.ParserUrlOnP2P;
import com.cm.sjy.ui.home.logic.HomePointLogic;
import com.cm.sjy.utils.CMConvertUtils;
import com.cm.sjy.utils.CMFileUrlUtils;
import com.cm.sjy.utils.CMFileUtils;
import com.cm.sjy.utils.CMPhoneUtils;
import com.cm.sjy.utils.DownloadUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.NotifaicationUtil;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.weixiangji.R;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.common.util.LogUtil;
import org.xutils.db.Selector;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DownloadManager {
	/**
	 * Written into a task's tryTime when it is queued to run; enqueue first resets tryTime to 0 on
	 * a task it finds again.
	 */
	private static final int MAX_RETRY = 12;

	/**
	 * Action of the broadcast Intent wrapped by getDefaultIntent.
	 */
	private static final String ACTION_DOWNLOAD_CLICK = "sjy.notificatin.download.click";

	/**
	 * Runnable tasks keyed by urlWan, in insertion order. The scan walks a copy in that order, so
	 * the earliest queued WAITING task starts first. Stopping or removing a task deletes its
	 * entry, and each start replaces it with a fresh callback.
	 */
	private final LinkedHashMap<String, DownloadCallback> mCallbackMap = new LinkedHashMap<String, DownloadCallback>(5);
	/**
	 * Every known task keyed by urlWan. findAll loads it from the database; enqueue and
	 * getDownloadInfo(String) add to it. It stays null until the first refreshCache.
	 */
	LinkedHashMap<String, DownloadInfo> mCacheTasks;
	/**
	 * While true, findAll skips the cache and reloads from the database. refreshTasks sets it;
	 * refreshCache and the end of download(list) clear it.
	 */
	boolean mCacheIsDirty;

	private ConfigInfo mConfig;
	private DbManager mDbManager;
	private Context context = WorkApp.workApp;
	private OnClickListener notificationClickListener;
	/**
	 * Callbacks holding a running slot; isMaxDownloadCount compares its size with maxThreadCount
	 * to limit concurrency.
	 */
	private List<DownloadCallback> curDownTasks = new ArrayList<>();
	/**
	 * Handles of started requests; showCompleteToast cancels and drops all of them once the scan
	 * finds nothing left.
	 */
	private List<Callback.Cancelable> cancelables = new ArrayList<>();
	private int retry = 0;
	/**
	 * When true, tasks are share-link downloads. This changes the list query, the save root, the
	 * request URL, and skips the device-online check.
	 */
	private boolean isExlinAction = false;

	/**
	 * PriorityExecutor handed to HttpBus for each request; setMaxThreadCount replaces it whenever
	 * the thread count changes.
	 */
	private Executor mExecutor;

	/**
	 * Runs every scan of startDownloadNext, so only one thread at a time picks the next task and
	 * touches curDownTasks there.
	 */
	public ExecutorService singlePool = Executors.newSingleThreadExecutor();

	/**
	 * Loads the single ConfigInfo row or inserts a default one, then forces the download directory
	 * and a single thread, and starts loading tasks. Any failure, including a directory that
	 * cannot be created, is only logged, so the object can exist with an unloaded cache.
	 */
	public DownloadManager(DbManager manager, boolean isExlinAction) {
		this.mDbManager = manager;
		this.isExlinAction = isExlinAction;
		try {
			mConfig = mDbManager.selector(ConfigInfo.class).findFirst();
			if (mConfig == null) {
				mConfig = new ConfigInfo();
				mDbManager.saveBindingId(mConfig);
			}
			setDestDir(CMFileUtils.SDPATH_SHOW_DOWNLOAD);
			setMaxThreadCount(1);
			findAll();
		} catch (Throwable e) {
			LogUtil.e(e.getMessage(), e);
		}
	}

	/**
	 * Starts findAll from a runnable posted to x.task(), not from the caller's stack.
	 */
	public void loadFirstDatas() {
		x.task().post(new Runnable() {
			@Override
			public void run() {
				findAll();
			}
		});
	}

	/**
	 * Zero or negative counts are refused with nothing changed. Otherwise the count is stored, a
	 * new PriorityExecutor with that size replaces mExecutor, and the result says whether the
	 * config row was saved.
	 */
	public boolean setMaxThreadCount(int maxThreadCount) {
		if (maxThreadCount <= 0) {
			LogUtil.e("线程数必须大于0");
			return false;
		}
		mConfig.maxThreadCount = maxThreadCount;
		mExecutor = new PriorityExecutor(mConfig.maxThreadCount, true);
		return saveConfig();
	}

	/**
	 * Stores the strategy in the config row only; tasks keep the strategy given when they were
	 * queued.
	 */
	public boolean setNetworkStrategy(NetworkStrategy networkStrategy) {
		mConfig.networkStrategy = networkStrategy;
		return saveConfig();
	}

	/**
	 * Creates the directory if it is missing and stores its absolute path. When the IOException is
	 * thrown, neither mConfig nor the database has changed.
	 */
	public boolean setDestDir(String destDir) throws IOException {

		File dir = new File(destDir);
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException(context.getString(R.string.create_dictory_fail_please_path) + "-->" + destDir);
		}
		mConfig.destDir = dir.getAbsolutePath();
		return saveConfig();
	}

	/**
	 * Writes mConfig back; a database error is logged and becomes false, so callers learn of
	 * failure only through the return value.
	 */
	private boolean saveConfig() {
		try {
			mDbManager.update(mConfig);
			return true;
		} catch (Throwable e) {
			LogUtil.e("保存配置到数据库-->失败");
		}
		return false;
	}

	/**
	 * The write happens later in a task posted to x.task(), so the caller continues before the row
	 * is saved; errors are only printed.
	 */
	void updateDownloadInfo(final DownloadInfo downloadInfo) {
		x.task().post(() -> {
			try {
				mDbManager.update(downloadInfo);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		});
	}

	/**
	 * Builds full SQL text only to cut out the part between " where " and " ORDER by" (the +7
	 * skips the seven characters of " where ") and pass it as the selector expression. Single
	 * quotes are doubled so an id stays inside its literal: accessId a'b becomes 'a''b'. In
	 * share-link mode, rows match accessId and any urlWan containing "&_exLinkShareId="; otherwise
	 * they match accessId and deviceId and exclude such urls. Errors or a null result give an
	 * empty list.
	 */
	List<DownloadInfo> getDownloadList(String accessId, String deviceId) {
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("select * from download");
			sql.append(" where accessId = ").append('\'').append(String.valueOf(accessId).replace("'", "''")).append('\'');
			if (isExlinAction) {
				sql.append(" and urlWan LIKE ").append('\'').append("%").append("&_exLinkShareId=").append("%")
						.append('\'');
			} else {
				sql.append(" and deviceId = ").append('\'').append(String.valueOf(deviceId).replace("'", "''")).append('\'');
				sql.append(" and urlWan NOT LIKE ").append('\'').append("%").append("&_exLinkShareId=")
						.append("%").append('\'');
			}
			sql.append(" ORDER by createdAt");
			LogUtils.i("getDownloadList " + sql.toString());
			List<DownloadInfo> downloadInfos = mDbManager.selector(DownloadInfo.class).expr(sql.substring(sql.indexOf(" where ") + 7, sql.indexOf(" ORDER by"))).orderBy("createdAt").findAll();
			if (downloadInfos == null)
				downloadInfos = new ArrayList<>();
			return downloadInfos;
		} catch (Throwable e) {
			LogUtil.e("[下载]获取下载列表失败", e);
		}
		return new ArrayList<>();
	}

	/**
	 * Primary-key lookup; returns null both when the row is missing and on a database error.
	 */
	public DownloadInfo getDownloadInfo(int id) {
		try {
			return mDbManager.findById(DownloadInfo.class, id);
		} catch (Throwable e) {
			LogUtil.e("[下载]获取下载信息失败", e);
		}
		return null;
	}

	/**
	 * Returns the first row whose urlWan equals url, or null when there is none or on error.
	 */
	public DownloadInfo getDownloadInfoInDb(String url) {
		try {
			DownloadInfo info = mDbManager.selector(DownloadInfo.class).where("urlWan", "=", url).findFirst();
			return info;
		} catch (Throwable e) {
			LogUtil.e("[下载]getDownloadInfoInDb", e);
		}
		return null;
	}

	/**
	 * Runs as a background task that turns each item into a fresh DownloadInfo for enqueue. The
	 * strategy is the first vararg if one is given, else ONLY_WIFI when the device setting asks
	 * for wifi-only transfers, else ALL. Only files are counted: waiting when enqueue accepts
	 * them, finished when it reports them already on disk. An exception skips the remaining items
	 * and sets waitingCount to -1 to mark the run as failed.
	 */
	public void download(final List<? extends AbsFileItem> dataList, final NetworkStrategy... networkStrategy) {
		x.task().run(() -> {
			int waitingCount = 0;
			int finishCount = 0;
			NetworkStrategy strategy = DeviceSettingManager.getInstance().getConfig().transferOnlyWifi ? NetworkStrategy.ONLY_WIFI : NetworkStrategy.ALL;
			if (networkStrategy.length != 0)
				strategy = networkStrategy[0];
			LogUtils.i("[下载]添加下载任务：" + dataList.size() + " networkStrategy:" + strategy);
			try {
				String accessId = WorkApp.getDeviceModel().getAccessId();
				String deviceId = WorkApp.getDeviceModel().getDeviceId();
				for (AbsFileItem item : dataList) {
					DownloadInfo info;
					// A fresh MD5 digest per item, used only to derive the id of external items.
					MessageDigest message = MessageDigest.getInstance("MD5");
					String urlWan;
					String urlLan;
					String md5 = null;
					String downFileUrl = "error";
					int id = 0;
					// For a BaseFileItem, the Wan url is encoded first and the Lan url is cleared
					// before both are read. In share-link mode, accessId and deviceId come from
					// WorkApp and from the share url; they stay replaced for every later item in
					// the list.
					if (item instanceof BaseFileItem) {
						BaseFileItem baseFileItem = (BaseFileItem) item;
						CMFileUrlUtils.setEncodedUrl$Wan(baseFileItem);
						item.setFileUrl$Lan("");
						md5 = baseFileItem.fileMd5;
						urlWan = baseFileItem.getFileUrl$Wan();
						urlLan = baseFileItem.getFileUrl$Lan();
						downFileUrl = baseFileItem.getFileUrl();
						id = baseFileItem.id;
						if (isExlinAction) {
							ParserUrlOnP2P p2p = new ParserUrlOnP2P(urlWan);
							accessId = WorkApp.accessId;
							deviceId = p2p.getDeviceId();
						}
					} else {
						// Items of other types get "error" in every url, which still passes
						// enqueue's non-empty checks.
						urlWan = "error";
						urlLan = "error";
						downFileUrl = "error";
					}
					// External items override the urls with their own non-empty Wan/Lan urls, and
					// a folder downloads from its Wan url. The id is byte2Int of the MD5 of that
					// download url, so the same url always gives the same id.
					if (item instanceof ExternalFileItem) {
						CMFileUrlUtils.setEncodedUsbUrl$Wan((ExternalFileItem) item);
						if (!TextUtils.isEmpty(((ExternalFileItem) item).fileUrl$Wan))
							urlWan = ((ExternalFileItem) item).fileUrl$Wan;
						if (!TextUtils.isEmpty(((ExternalFileItem) item).fileUrl$Lan))
							urlLan = ((ExternalFileItem) item).fileUrl$Lan;
						downFileUrl = ((ExternalFileItem) item).isFile ? item.getFileUrl() : ((ExternalFileItem) item).fileUrl$Wan;
						id = byte2Int(message.digest(downFileUrl.getBytes("utf-8")));
					}
					// Folders start FINISHED, so enqueue only saves and caches them and never
					// creates a transfer for them.
					info = new DownloadInfo();
					if (!item.isFile)
						info.state = TaskState.FINISHED;
					info.thumbUrl = item instanceof ExternalFileItem ? item.getThumbBigUrl() : item.getThumbSmallUrl();
					info.urlLan = urlLan;
					info.urlWan = urlWan;
					info.md5 = md5;
					info.urlDownload = downFileUrl;
					info.accessId = accessId;
					info.deviceId = deviceId;
					info.createdAt = System.currentTimeMillis();
					info.fileLength = item.getFileLen();
					info.filename = item.name;
					info.mimeType = item.getMime_type();
					info.fileId = id;
					info.isFile = item.isFile;
					info.uuid = item.uuid;
					info.parentUUid = item.parentUUId;
					info.path = item.path;
					info.childCount = item.childCount;
					info.childFileCount = item.childFileCount;
					info.taskId = item.taskId;
					// enqueue returns false only for a finished file whose saved copy still
					// matches; that is what the finished count records.
					if (enqueue(info, strategy)) {
						if (info.isFile)
							waitingCount++;
					} else {
						if (info.isFile)
							finishCount++;
					}
				}
			}
			catch (Throwable e) {
				e.printStackTrace();
				LogUtils.e(e.toString());
				waitingCount = -1;
				MethodUtils.showToast(context, e.getMessage());
			}

			// The toast depends on the run: an exception gives download_error; at least one queued
			// file gives all_task_done, plus a red point refresh; otherwise, including a
			// folder-only list, it gives all_task_finish.
			String msg = null;
			if (waitingCount != -1) {
				if (waitingCount != 0) {
					msg = MethodUtils.getString(R.string.all_task_done);
					checkRedPoint();
				} else
					msg = MethodUtils.getString(R.string.all_task_finish);
			} else
				msg = MethodUtils.getString(R.string.download_error);

			if (!TextUtils.isEmpty(msg)) {
				final String resultMsg = msg;
				x.task().post(() -> {
					MethodUtils.showToast(WorkApp.workApp, resultMsg);
				});
			}

			// Clearing the flag lets the next findAll answer from the cache that enqueue has just
			// filled, instead of reloading the database.
			mCacheIsDirty = false;

			LogUtils.i("[下载]waitingNum：" + waitingCount + " finishNum:" + finishCount);
			// Called even after an exception, so tasks queued before the failure still start.
			startToCheckRun();
			PDialogUtil.stopProgress();
		});
	}

	/**
	 * Picks the better representative of two tasks, where exists is the current pick and info the
	 * candidate. A STARTED or WAITING candidate always wins. A STOPPED one wins over null or an
	 * ERROR pick. An ERROR one wins only over null. Any other state keeps the current pick.
	 * Example: current STOPPED, candidate ERROR returns the STOPPED one.
	 */
	private DownloadInfo checkInDirFirst(DownloadInfo exists, DownloadInfo info) {
		if (info.state == TaskState.STARTED) {
			return info;
		}
		if (info.state == TaskState.WAITING) {
			return info;
		}
		if (info.state == TaskState.STOPPED) {
			if (exists == null)
				return info;
			if (exists != null && exists.state == TaskState.ERROR)
				return info;
			else
				return exists;
		}
		if (info.state == TaskState.ERROR && exists == null) {
			return info;
		}
		return exists;
	}

	/**
	 * Returns one task for taskId, preferring running callbacks: if any callback carries that
	 * taskId, the persisted cache is not consulted. Each pass stops at the first STARTED match.
	 * Both loops read copies from cache() and cacheTasks(), so changes to the maps during the
	 * loops do not affect them.
	 */
	public DownloadInfo getChildDownLoadInfo(String taskId) {
		DownloadInfo downloadInfo = null;
		boolean isTaskInCallback = false;
		for (Map.Entry<String, DownloadCallback> entry : cache().entrySet()) {
			DownloadInfo info = entry.getValue().getDownloadInfo();
			if (info != null && info.taskId != null && info.taskId.equals(taskId)) {
				isTaskInCallback = true;
				downloadInfo = checkInDirFirst(downloadInfo, info);
				if (downloadInfo != null && downloadInfo.state == TaskState.STARTED) {
					break;
				}
			}
		}
		if (!isTaskInCallback) {
			for (Map.Entry<String, DownloadInfo> entry : cacheTasks().entrySet()) {
				DownloadInfo info = entry.getValue();
				if (info != null && info.taskId != null && info.taskId.equals(taskId)) {
					downloadInfo = checkInDirFirst(downloadInfo, info);
					if (downloadInfo != null && downloadInfo.state == TaskState.STARTED) {
						break;
					}
				}
			}
		}
		return downloadInfo;
	}

	// Builds a negative id from the first four bytes of a digest
	public static int byte2Int(byte[] b) {
		int mask = 0xff;
		int temp = 0;
		int res = 0;
		for (int i = 0; i < b.length && i < 4; i++) {
			// Math.abs runs before masking, so a negative byte contributes its absolute value: -1
			// gives 1 and -128 gives 128. Bytes {1, -1} sum to 1 + (1 << 8) = 257.
			temp = Math.abs(b[i]) & mask;
			res += (temp << 8 * i);
		}
		// Continuing the example, 257 becomes -257; a sum that is already negative after the shift
		// of 24 bits stays negative as well.
		res = -Math.abs(res);
		return res;
	}

	/**
	 * Builds the target under destDir followed by path; in share-link mode the root is
	 * destDir/shareId instead. A non-empty fileSavePath is treated as a subfolder of that target.
	 * Any path whose canonical form leaves the root, or a file that resolves to the root itself,
	 * raises IllegalArgumentException. Otherwise checkName picks a free name and the absolute file
	 * path is written back into fileSavePath.
	 */
	private void checkDownLoadSavePath(DownloadInfo downloadInfo, boolean checkNameInCallBack) {
		String root = mConfig.destDir;
		String path = mConfig.destDir + downloadInfo.path;
		if (isExlinAction) {
			String exLinkId = downloadInfo.getExLinkShareId();
			if (!StringUtils.isEmptyOrNull(exLinkId)) {
				root = mConfig.destDir + '/' + exLinkId;
				path = mConfig.destDir + '/' + exLinkId + '/' + downloadInfo.path;
			}
		}
		if (!isInsideDir(root, new File(path))) {
			throw new IllegalArgumentException("invalid download path: " + downloadInfo.path);
		}
		if (!TextUtils.isEmpty(downloadInfo.fileSavePath)) {
			File saveDir = new File(path, downloadInfo.fileSavePath);
			if (!isInsideDir(root, saveDir)) {
				throw new IllegalArgumentException("invalid download path: " + downloadInfo.fileSavePath);
			}
			// The subfolder is created before naming, so checkName's existence checks run in the
			// folder the file will really go to.
			saveDir.mkdirs();
			path = saveDir.getAbsolutePath();
		}

		downloadInfo.filename = checkName(path, downloadInfo.filename, checkNameInCallBack);
		File saveFile = new File(path, downloadInfo.filename);
		// A name that resolves to the root itself, such as an empty one, is refused just like one
		// that escapes the root.
		if (!isInsideDir(root, saveFile) || saveFile.getAbsolutePath().equals(new File(root).getAbsolutePath())) {
			throw new IllegalArgumentException("invalid file name: " + downloadInfo.filename);
		}
		downloadInfo.fileSavePath = saveFile.getAbsolutePath();
	}

	/**
	 * Compares canonical paths, so ".." segments and links are resolved before the prefix test.
	 * The separator is appended so /a/bc is not taken as inside /a/b. An IOException while
	 * resolving counts as outside.
	 */
	private static boolean isInsideDir(String baseDir, File target) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String child = target.getCanonicalPath();
			return child.equals(base) || child.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Appends "(n)" before the extension until no regular file with that name exists in path; a
	 * directory of the same name does not count. Example: with a.txt and a(1).txt present, "a.txt"
	 * becomes a(2).txt. With checkNameInCallBack, each running task whose fileSavePath equals
	 * path+fileName raises the number once more, without checking the disk again.
	 */
	private String checkName(String path, String fileName, boolean checkNameInCallBack) {
		File curDownFile = new File(path, fileName);
		String fileSuffix = CMFileUtils.getFileExtensionAndName(fileName)[1];
		String fileEx = CMFileUtils.getFileExtensionAndName(fileName)[0];
		int fileNum = 0;
		while (curDownFile.exists() && !curDownFile.isDirectory()) {
			fileNum++;
			if (TextUtils.isEmpty(fileSuffix))
				fileName = fileEx + "(" + fileNum + ")";
			else
				fileName = fileEx + "(" + fileNum + ")." + fileSuffix;
			curDownFile = new File(path, fileName);
		}
		if (checkNameInCallBack) {
			for (int i = 0; i < curDownTasks.size(); i++) {
				if (curDownTasks.get(i).getDownloadInfo().fileSavePath.equals(path + fileName)) {
					fileNum++;
					if (TextUtils.isEmpty(fileSuffix))
						fileName = fileEx + "(" + fileNum + ")";
					else
						fileName = fileEx + "(" + fileNum + ")." + fileSuffix;
				}
			}
		}
		return fileName;
	}

	/**
	 * Synchronized, so batches from several download calls do not interleave their cache and
	 * database updates. Missing urls, a missing file name or an unset destDir raise
	 * ValidateException, and an unsafe path raises IllegalArgumentException; download(list) treats
	 * both as failing the batch. A new urlWan is inserted and cached, and only new files get a
	 * callback. A known urlWan is refreshed in place, as the branches below show.
	 */
	private synchronized boolean enqueue(DownloadInfo downloadInfo, final NetworkStrategy networkStrategy) throws Throwable {
		LogUtils.i("[下载]创建新的下载任务:" + downloadInfo.toString());

		if (TextUtils.isEmpty(downloadInfo.urlLan) || TextUtils.isEmpty(downloadInfo.urlWan) || TextUtils.isEmpty(downloadInfo.urlDownload))
			throw new ValidateException(context.getString(R.string.download_address_not_null));
		if (TextUtils.isEmpty(downloadInfo.filename))
			throw new ValidateException(context.getString(R.string.filename_not_null));
		if (TextUtils.isEmpty(mConfig.destDir))
			throw new ValidateException(context.getString(R.string.please_set_download_dictory) + "--> setDestDir");
		checkDownLoadSavePath(downloadInfo, false);
		// Empty folders are created now, because no child download will ever create them.
		if (!downloadInfo.isFile && downloadInfo.childFileCount == 0 && !TextUtils.isEmpty(downloadInfo.fileSavePath))
			new File(downloadInfo.fileSavePath).mkdirs();
		LogUtil.i(downloadInfo.toString());

		// Tasks are deduplicated by urlWan, the key shared by the cache, the callback map and
		// getDownloadInfo.
		DownloadInfo downloadInfoSaved = mCacheTasks.get(downloadInfo.urlWan);
		if (downloadInfoSaved == null) {
			downloadInfo.networkStrategy = networkStrategy;

			mDbManager.saveBindingId(downloadInfo);
			mCacheTasks.put(downloadInfo.urlWan, downloadInfo);

			LogUtils.i("[下载]创建新的下载任务:" + downloadInfo.id);

			if (downloadInfo.state == TaskState.FINISHED)
				return true;
		}
		else {
			downloadInfoSaved.networkStrategy = networkStrategy;
			downloadInfoSaved.uuid = downloadInfo.uuid;
			downloadInfoSaved.parentUUid = downloadInfo.parentUUid;
			downloadInfoSaved.path = downloadInfo.path;
			downloadInfoSaved.tryTime = 0;
			downloadInfoSaved.isFile = downloadInfo.isFile;
			downloadInfoSaved.taskId = downloadInfo.taskId;
			// A finished folder only gets a new createdAt, which moves it in the createdAt-ordered
			// list, and it is not downloaded again.
			if (downloadInfoSaved.state == TaskState.FINISHED && !downloadInfoSaved.isFile) {
				downloadInfoSaved.createdAt = System.currentTimeMillis();
				updateDownloadInfo(downloadInfoSaved);

				return true;
			}
			// A finished file still on disk with the same length and md5 is skipped, and false
			// tells download(list) to count it as finished. A finished file that no longer matches
			// falls through and is downloaded again.
			if (downloadInfoSaved.state == TaskState.FINISHED
					&& CMFileUtils.checkIsSameFile(downloadInfoSaved.fileLength, downloadInfoSaved.fileSavePath, downloadInfoSaved.md5)) {
				LogUtil.w("[下载]已完成的下载,文件存在，跳过-->" + downloadInfoSaved.id);
				downloadInfoSaved.createdAt = System.currentTimeMillis();
				updateDownloadInfo(downloadInfoSaved);
				return false;
			} else if (downloadInfoSaved.state == TaskState.STARTED) {
				LogUtil.w("[下载]downloadInfo.state == TaskState.STARTED，跳过-->" + downloadInfoSaved.id);
				downloadInfoSaved.createdAt = System.currentTimeMillis();
				updateDownloadInfo(downloadInfoSaved);
				return true;
			}
			// A task that already has a callback is only set back to WAITING, and the next scan
			// picks it up. A new callback is made only when none exists.
			boolean isEnqueue = false;
			if (mCallbackMap.get(downloadInfoSaved.urlWan) == null) {
				isEnqueue = true;
			}
			downloadInfoSaved.filename = downloadInfo.filename;
			downloadInfoSaved.fileSavePath = downloadInfo.fileSavePath;
			downloadInfoSaved.createdAt = System.currentTimeMillis();
			downloadInfoSaved.state = TaskState.WAITING;
			updateDownloadInfo(downloadInfoSaved);
			LogUtil.w("[下载]已存在下载任务-->" + downloadInfoSaved.id);
			// Same key as before, so this keeps the saved instance as the cached object that
			// callbacks and lists share.
			mCacheTasks.put(downloadInfo.urlWan, downloadInfoSaved);

			if (!isEnqueue) {
				return true;
			}
			downloadInfo = downloadInfoSaved;
		}
		addDownLoadInfoToRunCallbackMap(downloadInfo);
		return true;
	}

	/**
	 * Each call makes a new WAITING callback, replacing any earlier one under the same urlWan, and
	 * clears isStopAll so the next scan is not cut short. Nothing starts until startToCheckRun or
	 * a later scan runs.
	 */
	private void addDownLoadInfoToRunCallbackMap(DownloadInfo downloadInfo) {
		downloadInfo.tryTime = MAX_RETRY;
		DownloadCallback callback = new DownloadCallback(downloadInfo);
		callback.setDownloadManager(this);
		callback.getDownloadInfo().state = TaskState.WAITING;
		LogUtils.e("[下载]文件下载添加到mCallbackMap:" + downloadInfo.urlDownload);
		mCallbackMap.put(downloadInfo.urlWan, callback);
		isStopAll = false;
	}

	/**
	 * Clears the stop flag before posting events, so the scan queued last on singlePool does not
	 * see an old stop request.
	 */
	private void startToCheckRun() {
		LogUtils.e("[下载]文件下载---startToCheckRun");
		isStopAll = false;
		checkRedPoint();
		updateNotification();
		startDownloadNext(false);
	}

	/**
	 * Restarts one stored task; finished tasks are ignored. Unlike enqueue, this does no
	 * validation and no path check.
	 */
	public void download(final DownloadInfo downloadInfo) {
		LogUtils.d("[下载]download(@NonNull DownloadInfo downloadInfo");
		if (downloadInfo.state == TaskState.FINISHED)
			return;
		addDownLoadInfoToRunCallbackMap(downloadInfo);
		startToCheckRun();
	}

	/**
	 * Uses the Lan url, rewritten by checkDownLoadUrl, when InfoTransLogic reports the device as
	 * near; otherwise it uses the Wan url. The same object is changed and returned.
	 */
	private DownloadInfo toNearUrl(DownloadInfo downloadInfo) {
		if (InfoTransLogic.getInstance().isNear()) {
			downloadInfo.urlDownload = checkDownLoadUrl(downloadInfo.urlLan);
		} else {
			downloadInfo.urlDownload = downloadInfo.urlWan;
		}
		return downloadInfo;
	}

	public static String checkDownLoadUrl(String url) {
		try {
			if ((url != null && url.toLowerCase().startsWith("https://")) || url.toLowerCase().startsWith("http://")) {
				LogUtils.d("[下载]checkDownLoadUrl-start--" + url);
				Uri uri = Uri.parse(url);
				String localIp = "";
				if (uri != null)
					localIp = uri.getHost() + ":" + uri.getPort();
				if (!StringUtils.isEmpty(localIp) && uri != null) {
					String localPort = WorkApp.getDeviceModel().getCheckConnectPort(true);
					String localip = WorkApp.getDeviceModel().getDeviceLocationIp();
					url = url.replaceFirst(localIp,
							(!StringUtils.isEmptyOrNull(localPort) && !StringUtils.isEmptyOrNull(localip)) ? localip + ":" + localPort : localIp);
				}
				LogUtils.d("[下载]checkDownLoadUrl-end--" + url);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * Entry point for a transfer that has ended; true makes the scan first free the slots of
	 * callbacks that are no longer STARTED.
	 */
	public void downLoadNextTask() {
		startDownloadNext(true);
	}

	public boolean isMaxDownloadCount() {
		return curDownTasks.size() >= mConfig.maxThreadCount;
	}

	/**
	 * With isAll, every running request is cancelled and marked STOPPED, and all slots are
	 * emptied. Otherwise only the slots whose task is no longer STARTED are freed, so running
	 * transfers keep theirs.
	 */
	private void subCurDownloadCount(boolean isAll) {
		if (isAll) {
			for (int i = 0; i < curDownTasks.size(); i++) {
				DownloadCallback callback = curDownTasks.get(i);
				cancleHttp(callback, callback.getDownloadInfo(), false, true);
			}
			curDownTasks.clear();
		} else {
			List<DownloadCallback> categoryList = new ArrayList<DownloadCallback>();
			for (DownloadCallback callback : curDownTasks) {
				LogUtils.d("[下载]downLoadNextTask---" + callback.getDownloadInfo().filename + " " + callback.getDownloadInfo().state + " " + callback.time);
				if (callback == null || callback.getDownloadInfo() == null || callback.getDownloadInfo().state != TaskState.STARTED)
					categoryList.add(callback);
				else {
					LogUtils.d("[下载]downLoadNextTask---" + callback.getDownloadInfo().filename + " is RUN");
				}
			}
			curDownTasks.removeAll(categoryList);
		}
		LogUtils.d("[下载]移除当前下载任务");
	}

	/**
	 * Shows no toast itself: 100 ms later it cancels and forgets every recorded Cancelable and
	 * logs the free storage.
	 */
	private void showCompleteToast() {
		x.task().postDelayed(new Runnable() {

			@Override
			public void run() {
				for (Callback.Cancelable cancel : cancelables) {
					if (cancel != null)
						cancel.cancel();
				}
				cancelables.clear();
				LogUtils.d("[下载]剩余空间,  CMPhoneUtils.getRomAvailableSize()：" + (CMPhoneUtils.getRomAvailableSize()));
			}
		}, 100);

	}

	/**
	 * One scan on singlePool. It frees slots first when a transfer has ended. It stops everything
	 * if isStopAll is set, and cleans up when no callbacks remain. While a slot is free, it starts
	 * the first WAITING callback: ALL starts at once, while ONLY_WIFI starts only on wifi and is
	 * otherwise skipped and remembered. A start queues another scan to fill the next slot. Any
	 * exception queues the same scan again.
	 */
	private void startDownloadNext(boolean isFinishToDownLoadNext) {
		singlePool.execute(new Runnable() {

			@Override
			public void run() {

				try {
					if (isFinishToDownLoadNext) {
						LogUtils.d("[下载]startDownloadNext-End-- curDownTasks:" + curDownTasks.size());
						subCurDownloadCount(false);
						LogUtils.d("[下载]startDownloadNext-Start-- curDownTasks:" + curDownTasks.size());
					}
					if (isStopAll()) {
						stopAll();
						return;
					}

					if (mCallbackMap.isEmpty()) {
						LogUtils.d("[下载]开始下载, 没有下一个任务：");
						showCompleteToast();
						return;
					}

					// With every slot taken, both flags stay false and the scan returns without
					// scheduling anything; the next downLoadNextTask resumes it.
					boolean isStarted = false;
					boolean isWifiWaing = false;
					if (!isMaxDownloadCount()) {
						for (DownloadCallback callback : cache().values()) {
							if (callback.getDownloadInfo().state == TaskState.WAITING) {
								if (callback.getDownloadInfo().networkStrategy == NetworkStrategy.ALL) {
									isStarted = startDownloadNext_File(callback);
									if (!isStarted) {
										isWifiWaing = true;
									}
									break;
								}

								if (WorkApp.isWifiNetWork()) {
									isStarted = startDownloadNext_File(callback);
									if (!isStarted) {
										isWifiWaing = true;
									}
									break;
								} else {
									isWifiWaing = true;
									continue;
								}

							}
						}
					}
					if (!isStarted) {
						checkRedPoint();
						// Retry later while tasks wait for wifi or for the device to come online
						if (isWifiWaing) {
							LogUtils.d("[下载]开始下载, 有任务需要等待WIFI deviceIsOnline：" + InfoTransLogic.getInstance().deviceIsOnline(3));
							// Removing any earlier pending retry first keeps at most one
							// five-second retry waiting.
							x.task().removeCallbacks(mWifiUploadHandler);
							x.task().postDelayed(mWifiUploadHandler, 5000);
							EventBus.getDefault().post(new RefreshState(null));
						} else if (curDownTasks.size() <= 0) {
							LogUtils.d("[下载]开始下载, 没有下一个任务：");
							showCompleteToast();
						}
						return;
					}
					// Queued on the executor rather than called directly, so filling several slots
					// takes several scans and does not grow the stack.
					startDownloadNext(false);
				}
				catch (Throwable e) {
					e.printStackTrace();
					startDownloadNext(isFinishToDownLoadNext);
				}

			}
		});
	}

	Runnable mWifiUploadHandler = () -> startDownloadNext(false);
	private boolean isStopAll = false;
	private boolean isFirst = true;

	/**
	 * Returns false only when the device is offline outside share-link mode. The callback is then
	 * cancelled without a state change, so it stays WAITING and the caller schedules a retry.
	 * Every other outcome returns true: a full slot, a stop request, a start, a file already
	 * present, or an error.
	 */
	private boolean startDownloadNext_File(DownloadCallback callback) {
		try {
			if (isMaxDownloadCount()) {
				LogUtils.d("[下载]startDownloadNext_File---isMaxDownloadCount：");
				return true;
			}
			if (isStopAll()) {
				LogUtils.d("[下载]startDownloadNext_File---isStopAll：");
				return true;
			}

			if (!InfoTransLogic.getInstance().deviceIsOnline(4) && !isExlinAction) {
				LogUtils.d("[下载]startDownloadNext_File---设备未连接--等待连接：");
				InfoTransLogic.getInstance().checkDeviceIsNear();
				cancleHttp(callback, callback.getDownloadInfo(), false, false);
				return false;
			}

			// Each attempt uses a new callback, stored under the same urlWan, whose time tags this
			// attempt in the logs.
			callback = reSetDownloadCallback(callback);
			callback.time = System.currentTimeMillis();

			curDownTasks.add(callback);
			LogUtils.d("[下载]开始下载:" + callback.getDownloadInfo().filename + "  tag:" + callback.time + " 是否外链下载：" + isExlinAction);
			DownloadInfo downloadInfo = callback.getDownloadInfo();
			if (!isExlinAction)
				downloadInfo = toNearUrl(callback.getDownloadInfo());

			// If the file on disk already has this length and md5, the task is marked finished
			// without any request. One second later, downLoadNextTask frees this slot and scans
			// again.
			if (CMFileUtils.checkIsSameFile(downloadInfo.fileLength, downloadInfo.fileSavePath, downloadInfo.md5)) {
				downloadInfo.state = TaskState.FINISHED;
				updateDownloadInfo(downloadInfo);
				performDownloading(callback);
				x.task().postDelayed(new Runnable() {

					@Override
					public void run() {
						downLoadNextTask();
					}
				}, 1000);
				return true;
			}
			// The save path is rebuilt from path and filename, so a name used on disk or by
			// another running task is not reused.
			downloadInfo.fileSavePath = "";
			checkDownLoadSavePath(downloadInfo, true);
			RequestParams params;
			// Share-link and P2P modes request the url NettyP2PService derives from urlWan; direct
			// mode requests urlDownload as chosen by toNearUrl.
			if (isExlinAction) {
				params = new NetParams(NettyP2PService.loadRealRequestUrl(downloadInfo.urlWan));
			} else if (InfoTransLogic.getInstance().isP2P()) {
				params = new NetParams(NettyP2PService.loadRealRequestUrl(downloadInfo.urlWan));
			} else {
				params = new NetParams(downloadInfo.urlDownload);
			}
			callback.onTaskRun();
			Callback.Cancelable cancelable = HttpBus.getInstance().downLoadFile(params, downloadInfo.fileSavePath, callback, mExecutor);
			LogUtils.d("[下载]开始下载:" + params.getUri());
			callback.setCancelable(cancelable);
			cancelables.add(cancelable);
		}
		catch (Throwable e) {
			// A failure frees the slot, marks the task ERROR, saves it and broadcasts the change;
			// the caller still sees true and moves on.
			e.printStackTrace();
			curDownTasks.remove(callback);
			callback.getDownloadInfo().state = TaskState.ERROR;
			updateDownloadInfo(callback.getDownloadInfo());
			performDownloading(callback);
		}
		return true;
	}

	/**
	 * Replaces the map entry with a new WAITING callback around the same DownloadInfo and returns
	 * it.
	 */
	private DownloadCallback reSetDownloadCallback(DownloadCallback callback) {
		DownloadInfo downloadInfo = callback.getDownloadInfo();
		DownloadCallback newCallback = new DownloadCallback(downloadInfo);
		newCallback.setDownloadManager(this);
		newCallback.getDownloadInfo().state = TaskState.WAITING;
		mCallbackMap.put(downloadInfo.urlWan, newCallback);
		return newCallback;
	}

	/**
	 * Speed comes from the live callback; a task without one reports 0.
	 */
	public String getSpeed(DownloadInfo info) {
		DownloadCallback downloadCallback = mCallbackMap.get(info.urlWan);
		long speed = 0;
		if (downloadCallback != null) {
			speed = downloadCallback.getSpeed();
		}
		return CMConvertUtils.speed(speed);
	}

	public String getCurrent(DownloadInfo info) {
		return CMConvertUtils.byte2FitMemorySize(getCurrentByte(info));
	}

	/**
	 * Uses the callback's live byte count while one exists, otherwise the stored progress; any
	 * exception, including a null info, gives 0.
	 */
	private long getCurrentByte(DownloadInfo info) {
		long current = 0;
		try {
			DownloadCallback downloadCallback = mCallbackMap.get(info.urlWan);
			if (downloadCallback != null) {
				current = downloadCallback.getCurrentBytes();
			} else {
				current = info.progress;
			}

		}
		catch (Exception e) {
			e.printStackTrace();

		}
		return current;
	}

	/**
	 * Percentage of fileLength, clamped to 0..100; a zero length counts as 100 and a null info as
	 * 0. Example: 512 of 2048 bytes gives 25.
	 */
	public int getProgress(DownloadInfo info) {
		int progress = 0;
		try {
			long current = getCurrentByte(info);
			if (info == null)
				return 0;
			else if (info.fileLength == 0)
				progress = 100;
			else
				progress = (int) (current * 100 / info.fileLength);
		}
		catch (Exception e) {
			e.printStackTrace();
			LogUtils.e(e.toString());
		}
		if (progress < 0)
			progress = 0;
		else if (progress > 100)
			progress = 100;
		return progress;
	}

	void performNotificationClick() {
		if (notificationClickListener != null)
			notificationClickListener.onClick(context);
	}

	public void setNotificationClickListener(OnClickListener l) {
		notificationClickListener = l;
	}

	/**
	 * Called when a callback's task changes. The map entry is replaced only if the url is still
	 * present, so a stopped or removed task is not put back. Then the task is broadcast as a
	 * RefreshState and the red point is refreshed.
	 */
	void performDownloading(DownloadCallback downloadTask) {

		if (mCallbackMap.containsKey(downloadTask.getDownloadInfo().urlWan)) {
			mCallbackMap.put(downloadTask.getDownloadInfo().urlWan, downloadTask);
		}
		EventBus.getDefault().post(new RefreshState(downloadTask.getDownloadInfo()));
		checkRedPoint();
	}

	/**
	 * Broadcast PendingIntent with request code 1 carrying ACTION_DOWNLOAD_CLICK; flags are passed
	 * through.
	 */
	public PendingIntent getDefaultIntent(int flags) {
		Intent intent = new Intent();
		intent.setAction(ACTION_DOWNLOAD_CLICK);
		return PendingIntent.getBroadcast(context, 1, intent, flags);
	}

	/**
	 * Gives every cached task the strategy, but queues only those that are not FINISHED, STARTED
	 * or WAITING, then scans. An empty cache returns before scanning, though the stop flag is
	 * still cleared.
	 */
	public void startAll(final NetworkStrategy networkStrategy) {

		ArrayList<DownloadInfo> tasks;
		tasks = getTasks();
		isStopAll = false;
		if (tasks.size() == 0) {
			return;
		}
		try {
			for (DownloadInfo downloadTask : tasks) {
				downloadTask.networkStrategy = networkStrategy;
				LogUtils.i("[下载]" + downloadTask.filename + "-->" + downloadTask.state);
				if (downloadTask.state != TaskState.FINISHED && downloadTask.state != TaskState.STARTED && downloadTask.state != TaskState.WAITING) {
					addDownLoadInfoToRunCallbackMap(downloadTask);
				}
			}
			startToCheckRun();
		}
		catch (Exception e) {
			e.printStackTrace();
			LogUtils.e(e.toString());
		}
	}

	public void stopAll() {
		stopAll(true);
	}

	/**
	 * Sets isStopAll before stopping, so a scan that runs meanwhile calls stopAll instead of
	 * starting work. Each cached task loses its callback and its request is cancelled. Per-task
	 * red point handling is asked for only when there are fewer than 10 tasks. With isAsync, the
	 * loop runs in a task posted to x.task().
	 */
	public void stopAll(final boolean isAsync) {
		LogUtils.e("[下载]stopAll");

		ArrayList<DownloadInfo> tasks;
		tasks = getTasks();
		isStopAll = true;
		if (tasks.size() == 0) {
			return;
		}
		boolean showNotify = tasks.size() < 10;
		try {
			if (isAsync) {
				x.task().post(() -> {
					for (DownloadInfo downloadTask : tasks) {
						stopDownload(downloadTask, showNotify);
					}
					checkRedPoint();
				});
			} else {
				for (DownloadInfo downloadTask : tasks) {
					stopDownload(downloadTask, showNotify);
				}
				checkRedPoint();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			LogUtils.e(e.toString());
		}
	}

	/**
	 * Restarts the tasks that DownloadUtils.getAllChild selects under uuid with the STOPPED
	 * filter.
	 */
	public void startFloderAll(String uuid, NetworkStrategy networkStrategy) {

		ArrayList<DownloadInfo> tasks;
		tasks = getTasks();
		startDownload(DownloadUtils.getAllChild(tasks, uuid, TaskState.STOPPED), networkStrategy);
	}

	/**
	 * Stops the tasks that DownloadUtils.getAllChild selects under uuid with the STARTED filter.
	 */
	public void stopFloderAll(String uuid) {
		LogUtils.e("[下载]stopAll----stopFloderAll");
		ArrayList<DownloadInfo> tasks;
		tasks = getTasks();
		stopDownload(DownloadUtils.getAllChild(tasks, uuid, TaskState.STARTED));
	}

	/**
	 * Returns a snapshot copy, never null, so callers can iterate while the cache changes.
	 */
	public ArrayList<DownloadInfo> getTasks() {
		if (mCacheTasks == null) {
			return new ArrayList<DownloadInfo>();
		}
		return new ArrayList<DownloadInfo>(mCacheTasks.values());
	}

	/**
	 * Returns whether the task was running. The callback is removed from the map before
	 * cancelling, so a later performDownloading for it does not reinsert it.
	 */
	private boolean stopDownload(DownloadInfo downloadInfo, boolean isNeedCheckRedPoint) {
		boolean stopOK = downloadInfo.state == TaskState.STARTED;
		Callback.Cancelable callback = mCallbackMap.get(downloadInfo.urlWan);
		mCallbackMap.remove(downloadInfo.urlWan);
		cancleHttp(callback, downloadInfo, isNeedCheckRedPoint, true);
		return stopOK;
	}

	/**
	 * Stores isNeedCheckRedPoint in the callback's callback field and stops its speed measurement.
	 * With isUpdate, the given info becomes STOPPED unless it is FINISHED or ERROR. Then the
	 * request is cancelled. A null callback leaves everything unchanged, including the state.
	 */
	private void cancleHttp(Callback.Cancelable callback, DownloadInfo downloadInfo, boolean isNeedCheckRedPoint, boolean isUpdate) {
		if (callback != null) {
			DownloadCallback dcallback = (DownloadCallback) callback;
			dcallback.callback = isNeedCheckRedPoint;
			if (dcallback.speedUtils != null)
				dcallback.speedUtils.cancle();
			if (isUpdate && downloadInfo.state != TaskState.FINISHED && downloadInfo.state != TaskState.ERROR) {
				downloadInfo.state = TaskState.STOPPED;
				LogUtils.e("[下载]cancleHttp----TaskState.STOPPED");
			}
			LogUtils.e("[下载]cancleHttp----TaskState.STOPPED=== callback.time:" + dcallback.time);
			callback.cancel();
		}
	}

	public void stopDownload(DownloadInfo downloadInfo) {
		List<DownloadInfo> list = new ArrayList<>();
		list.add(downloadInfo);
		stopDownload(list);
	}

	/**
	 * Lists of 10 or more stop without per-task red point handling; one red point event is posted
	 * at the end, even for a null or empty list.
	 */
	public void stopDownload(List<DownloadInfo> list) {
		if (list != null && list.size() > 0) {
			boolean isNeedCheckRedPoint = list.size() < 10;
			for (DownloadInfo info : list) {
				stopDownload(info, isNeedCheckRedPoint);
			}
		}
		checkRedPoint();

	}

	/**
	 * Like startAll, but only for the given tasks: the strategy is set just on the ones requeued,
	 * and the work runs in a task posted to x.task(). A null or empty list does nothing, not even
	 * a scan.
	 */
	public void startDownload(List<DownloadInfo> list, NetworkStrategy networkStrategies) {
		if (list != null && list.size() > 0) {

			x.task().post(() -> {
				for (DownloadInfo info : list) {
					if (info.state != TaskState.FINISHED && info.state != TaskState.STARTED && info.state != TaskState.WAITING) {
						info.networkStrategy = networkStrategies;
						addDownLoadInfoToRunCallbackMap(info);
					}
				}
				startToCheckRun();
			});
		}
	}

	/**
	 * The lookup goes through getDownloadInfo(String), which matches the cache key and urlWan. A
	 * miss puts null in the list, which removeAction skips.
	 */
	public void remove(boolean isContainFile, String uuid) {
		DownloadInfo downloadInfo = getDownloadInfo(uuid);
		List<DownloadInfo> list = new ArrayList<>();
		list.add(downloadInfo);
		remove(isContainFile, list);
	}

	/**
	 * With removeAllFinished, removes the finished direct children of uuid; otherwise removes what
	 * DownloadUtils.getAllChildHasDirAndThis selects, which includes the folder itself.
	 */
	public void removeFloderAll(boolean isContainFile, String uuid, boolean removeAllFinished) {
		if (removeAllFinished) {
			remove(isContainFile, findAllFinish(uuid, false));
		} else {
			remove(isContainFile, DownloadUtils.getAllChildHasDirAndThis(getTasks(), uuid, TaskState.OTHER));
		}
	}

	public void remove(boolean isContainFile, final List<DownloadInfo> list, boolean... startAll) {
		LogUtils.i("[下载]remove--deleteFile：" + isContainFile + "list-size:" + list.size() + " " + ((startAll.length == 0) ? false : startAll[0]));
		removeAction(isContainFile, list, startAll);
		LogUtils.i("[下载]remove--deleteFile：" + isContainFile + " end");
	}

	/**
	 * Files are removed directly. Folders clear their children first: unfinished ones through
	 * getAllChildHasDir2, while finished ones, or any folder once startAll is true, use their
	 * finished direct children. The true passed down makes nested folders take that same path. A
	 * folder's own record goes only when no file tasks with its taskId remain or the count fails.
	 * An exception abandons the rest of the list.
	 */
	public void removeAction(boolean isContainFile, final List<DownloadInfo> list, boolean... startAll) {
		try {
			LogUtils.i("[下载]remove--deleteFile：" + isContainFile + "list-size:" + list.size() + " " + ((startAll.length == 0) ? false : startAll[0]));
			for (DownloadInfo info : list) {
				if (info == null) {
					continue;
				}
				if (info.isFile) {
					removeOneTAsk(isContainFile, info);
				} else {
					if (!info.isFinish && !(startAll.length != 0 && startAll[0])) {
						removeAction(isContainFile, DownloadUtils.getAllChildHasDir2(getTasks(), info.uuid,
								info.isFinish ? TaskState.FINISHED : TaskState.OTHER, info.isFinish));
					} else {
						removeAction(isContainFile, findAllFinish(info.uuid, false), true);
					}
					long[] array = isFinishAndDownloading(WorkApp.accessId, WorkApp.getDeviceModel().getDeviceId(), info, false);
					if (array == null || array[0] == 0) {
						removeOneTAsk(isContainFile, info);
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			LogUtils.e(e.toString());
		}
	}

	/**
	 * Stops the task, drops it from both maps and the database, and removes its top-level entry.
	 * With isContainFile, a file is deleted together with its ".tmp" sibling, while a folder is
	 * deleted only if it is empty.
	 */
	private void removeOneTAsk(boolean isContainFile, DownloadInfo downloadInfo) {

		if (downloadInfo == null)
			return;
		try {
			stopDownload(downloadInfo);
			if (mCacheTasks != null)
				mCacheTasks.remove(downloadInfo.urlWan);
			if (mCallbackMap != null)
				mCallbackMap.remove(downloadInfo.urlWan);
			if (mDbManager != null)
				mDbManager.delete(downloadInfo);
			DownloadUtils.removeTopDownloads(downloadInfo.uuid);
			if (isContainFile) {
				if (downloadInfo.isFile) {
					FileUtils.delete(new File(downloadInfo.fileSavePath));
					FileUtils.delete(new File(downloadInfo.fileSavePath + ".tmp"));
				} else {
					File file = new File(downloadInfo.fileSavePath);
					if (file != null && file.exists()) {
						File[] objs = file.listFiles();
						if (objs != null && objs.length == 0)
							FileUtils.delete(downloadInfo.fileSavePath);
					}
				}
			}
			checkRedPoint();
		}
		catch (Exception e) {
			e.printStackTrace();
			LogUtils.e(e.toString());
		}
	}

	/**
	 * Posted as sticky, so a subscriber that registers later still receives the latest event.
	 */
	public void checkRedPoint() {
		EventBus.getDefault().postSticky(new HomePointLogic.UploadOrDownLoadEvent(isExlinAction));
	}

	public String getSavePath(String sharedId) {
		DownloadInfo downloadInfo = getDownloadInfo(sharedId);
		if (downloadInfo == null)
			return null;
		return downloadInfo.fileSavePath;
	}

	/**
	 * Checks the cache first, then the database by urlWan; the second lookup runs only on a cache
	 * miss.
	 */
	public DownloadInfo getDownloadInfo(String sharedId) {
		if (TextUtils.isEmpty(sharedId)) {
			LogUtils.i("url 为空, 无法查看是否已下载");
			return null;
		}
		DownloadInfo info;
		if (mCacheTasks != null && mCacheTasks.containsKey(sharedId)) {
			info = mCacheTasks.get(sharedId);
		} else {
			info = getDownloadInfoInDb(sharedId);
			// A database hit is cached under its own urlWan once the cache has been created.
			if (info != null && mCacheTasks != null)
				mCacheTasks.put(info.urlWan, info);
		}
		return info;
	}

	/**
	 * True only when a save path is recorded and a file exists there.
	 */
	public boolean fileExist(String sharedId) {
		String path = getSavePath(sharedId);
		return (!TextUtils.isEmpty(path) && FileUtils.isFileExists(path));
	}

	/**
	 * The first call is ignored. Later calls show a success notification only when the cache is
	 * non-empty and every task in it is FINISHED. Pre-incrementing NotifaicationUtil.id gives each
	 * notification a new id.
	 */
	void listenerTaskCount() {
		if (isFirst) {
			isFirst = false;
			return;
		}
		boolean isStart = (mCacheTasks != null && mCacheTasks.entrySet().size() != 0);
		for (Map.Entry<String, DownloadInfo> entry : mCacheTasks.entrySet()) {
			if (entry.getValue().state == TaskState.FINISHED)
				continue;
			isStart = false;
			break;
		}
		LogUtils.i("isStart", "downloadSuccess-->" + isStart);
		if (isStart)
			NotifaicationUtil.showNotification(context, MethodUtils.getString(wspeer.R.string.app_name), MethodUtils.getString(R.string.download_notification_success),
					++NotifaicationUtil.id, 3);
	}

	public boolean isStopAll() {
		return isStopAll;
	}

	/**
	 * Returns {file count, finished file count}, or null on a null input or an error. Without a
	 * cache, it counts database rows; the second count adds the FINISHED filter to the same
	 * selector. With a cache, folder mode recurses into subfolders with the same taskId whose
	 * parentUUid is the folder's uuid, while file mode counts files sharing the taskId. Example:
	 * three files, two finished, gives {3, 2}.
	 */
	public long[] isFinishAndDownloading(String accessId, String deviceId, DownloadInfo downloadInfo, boolean isFolder) {
		if (downloadInfo == null)
			return null;
		try {
			long allFile = 0;
			long finishCount = 0;
			if (mCacheTasks == null) {
				Selector<DownloadInfo> query = mDbManager.selector(DownloadInfo.class);
				query.where("accessId", "=", accessId);
				query.and("deviceId", "=", deviceId);
				if (isFolder) {
					query.and("parentUUid", "=", downloadInfo.uuid);
				} else {
					query.and("taskId", "=", downloadInfo.taskId);
				}
				query.and("isFile", "=", 1);
				allFile = query.count();
				// Adds to the conditions already on query, so this count is the finished part of
				// the previous one.
				query.and("state", "=", TaskState.FINISHED);
				finishCount = query.count();
			} else {
				Iterator<Map.Entry<String, DownloadInfo>> iterator = cacheTasks().entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, DownloadInfo> entry = iterator.next();
					try {
						DownloadInfo info = entry.getValue();
						if (isFolder) {
							if (downloadInfo.taskId.equals(info.taskId) && downloadInfo.uuid.equals(info.parentUUid)) {
								if (!info.isFile) {
									long[] childNum = isFinishAndDownloading(accessId, deviceId, info, true);
									if (childNum != null) {
										allFile += childNum[0];
										finishCount += childNum[1];
									}
								} else {
									allFile++;
									if (entry.getValue().state == TaskState.FINISHED) {
										finishCount++;
									}
								}
							}
						} else {
							if (info.isFile && downloadInfo.taskId.equals(info.taskId)) {
								allFile++;
								if (entry.getValue().state == TaskState.FINISHED) {
									finishCount++;
								}
							}
						}
					}
					catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
			return new long[] { allFile, finishCount };
		}
		catch (Throwable e) {
			LogUtil.e("获取下载列表失败isFinishAndDownloading", e);
		}
		return null;
	}

	/**
	 * Returns a copy for lock-free iteration; if copying fails, the error is printed and the copy
	 * may be partial or empty.
	 */
	public LinkedHashMap<String, DownloadCallback> cache() {
		LinkedHashMap<String, DownloadCallback> temp = new LinkedHashMap<>();
		try {
			if (mCallbackMap != null)
				temp.putAll(mCallbackMap);
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
		return temp;
	}

	public LinkedHashMap<String, DownloadInfo> cacheTasks() {
		LinkedHashMap<String, DownloadInfo> temp = new LinkedHashMap<>();
		try {
			if (mCacheTasks != null)
				temp.putAll(mCacheTasks);
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
		return temp;
	}

	/**
	 * Returns {every task finished, some task waiting or started}, counting only tasks of this
	 * manager's mode: with a share id in share-link mode, without one otherwise. It stops at the
	 * first waiting or started task; an empty set gives {true, false}.
	 */
	public boolean[] isAllFinish() {
		boolean isAllFinish = false;
		boolean isHasDownLoad = false;
		try {
			isAllFinish = true;
			Iterator<Map.Entry<String, DownloadInfo>> iterator = cacheTasks().entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, DownloadInfo> entry = iterator.next();
				if ((isExlinAction ? StringUtils.isEmptyOrNull(entry.getValue().getExLinkShareId()) : !StringUtils.isEmptyOrNull(entry.getValue().getExLinkShareId()))) {
					continue;
				}
				if (entry.getValue().state != TaskState.FINISHED) {
					isAllFinish = false;
					if (entry.getValue().state == TaskState.WAITING || entry.getValue().state == TaskState.STARTED) {
						isHasDownLoad = true;
						break;
					}
				}
			}
		}
		catch (ConcurrentModificationException e) {
			e.printStackTrace();
		}
		return new boolean[]{isAllFinish, isHasDownLoad};
	}

	/**
	 * Marks the cache dirty, so the next findAll reloads from the database, and stops every task.
	 */
	public void refreshTasks() {
		mCacheIsDirty = true;
		stopAll();
	}

	/**
	 * Replaces the contents rather than the map, so later lookups see the reloaded tasks through
	 * the same map object; it also clears the dirty flag.
	 */
	private void refreshCache(List<DownloadInfo> list) {
		if (mCacheTasks == null)
			mCacheTasks = new LinkedHashMap<>();
		mCacheTasks.clear();
		for (DownloadInfo download : list) {
			mCacheTasks.put(download.urlWan, download);
		}
		mCacheIsDirty = false;
	}

	private List<LoadTaskCallback<DownloadInfo>> callbacks = new ArrayList<>();

	public DownloadManager setCallback(LoadTaskCallback<DownloadInfo> callback) {
		callbacks.add(callback);
		return this;
	}

	public DownloadManager removeCallback(LoadTaskCallback<DownloadInfo> callback) {
		callbacks.remove(callback);
		return this;
	}

	/**
	 * Listeners are notified from a copy, so one can remove itself during onLoadedTask.
	 */
	public List<LoadTaskCallback<DownloadInfo>> getCallbacks() {
		List<LoadTaskCallback<DownloadInfo>> list = new ArrayList<LoadTaskCallback<DownloadInfo>>();
		list.addAll(callbacks);
		return list;
	}

	/**
	 * Allows only one database load at a time. Calls made during a load return silently; listeners
	 * registered by then receive the result from onPostExecute.
	 */
	private boolean isfindAllMethodIsRun = false;

	/**
	 * With a clean, non-empty cache, listeners get a snapshot at once. Otherwise one database load
	 * runs in an AsyncTask, and its result replaces the cache before listeners are notified.
	 */
	public synchronized void findAll() {
		if (mCacheTasks != null && !mCacheTasks.isEmpty() && (!mCacheIsDirty)) {
			List<LoadTaskCallback<DownloadInfo>> callbacks = getCallbacks();
			LogUtils.d("[传输列表列表]", "findAll：下载列表缓存取" + callbacks.size());
			if (callbacks != null) {
				for (int i = 0; i < callbacks.size(); i++) {
					callbacks.get(i).onLoadedTask(getTasks());
				}
			}
			return;
		} else if (isfindAllMethodIsRun)
			return;
		else {
			isfindAllMethodIsRun = true;
			LogUtils.d("[传输列表列表]", "findAll：下载列表数据库取-缓存数据为空,从数据库获取");
		}
		new AsyncTask<Void, Void, List<DownloadInfo>>() {
			@Override
			protected List<DownloadInfo> doInBackground(Void... params) {
				LogUtils.d("[传输列表列表]", "findAll：下载列表数据库取-开始获取" + WorkApp.accessId + "  " + WorkApp.getDeviceModel().getDeviceId());
				List<DownloadInfo> list = getDownloadList(WorkApp.accessId, WorkApp.getDeviceModel().getDeviceId());
				LogUtils.d("[传输列表列表]", "findAll：下载列表数据库取-获取结束--size:" + list.size());
				for (DownloadInfo downloadInfo : list) {
					// Loaded tasks whose state value is below FINISHED's come back STOPPED, since
					// nothing is running right after a load.
					if (downloadInfo.state.value() < TaskState.FINISHED.value()) {
						downloadInfo.state = TaskState.STOPPED;
					}
				}
				LogUtils.d("[传输列表列表]", "findAll：下载列表数据库取-结束--" + callbacks.size());
				return list;
			}

			@Override
			protected void onPostExecute(List<DownloadInfo> downloadInfos) {
				super.onPostExecute(downloadInfos);
				refreshCache(downloadInfos);
				List<LoadTaskCallback<DownloadInfo>> callbacks = getCallbacks();
				for (int i = 0; i < callbacks.size(); i++) {
					callbacks.get(i).onLoadedTask(getTasks());
				}
				isfindAllMethodIsRun = false;
			}
		}.execute();
	}

	/**
	 * With isAll, returns every FINISHED task. With a null uuid, returns finished tasks without a
	 * parentUUid plus folders that are STARTED. Otherwise it returns finished tasks whose
	 * parentUUid equals uuid.
	 */
	public List<DownloadInfo> findAllFinish(String uuid, boolean isAll) {
		List<DownloadInfo> downLoadlsit = new ArrayList<DownloadInfo>();
		List<DownloadInfo> tempList = new ArrayList<DownloadInfo>();
		tempList.addAll(getTasks());
		for (int i = 0; i < tempList.size(); i++) {
			DownloadInfo downloadInfo = tempList.get(i);
			if (downloadInfo.state.value() == TaskState.FINISHED.value()) {
				if (isAll)
					downLoadlsit.add(downloadInfo);
				else if (uuid == null) {
					if (StringUtils.isEmpty(downloadInfo.parentUUid)) {
						downLoadlsit.add(downloadInfo);
					}
				} else if (uuid.equals(downloadInfo.parentUUid + "")) {
					downLoadlsit.add(downloadInfo);
				}
			} else if (downloadInfo.state.value() == TaskState.STARTED.value() && !downloadInfo.isFile && uuid == null && !isAll) {
				downLoadlsit.add(downloadInfo);
			}
		}
		return downLoadlsit;
	}

	/**
	 * With a null uuid, returns finished top-level tasks, plus each folder that has a finished
	 * child. The folder must come earlier in getTasks order than that child, and it must have no
	 * parent itself. Removing the folder from folderMap on its first hit adds it only once.
	 * Otherwise the method returns the finished direct children of uuid.
	 */
	public List<DownloadInfo> findAllFinishInTransfers(String uuid) {
		ConcurrentHashMap<String, DownloadInfo> folderMap = new ConcurrentHashMap<>();
		List<DownloadInfo> tempList = new ArrayList<DownloadInfo>();
		tempList.addAll(getTasks());
		List<DownloadInfo> downLoadlsit = new ArrayList<DownloadInfo>();
		for (int i = 0; i < tempList.size(); i++) {
			DownloadInfo downloadInfo = tempList.get(i);
			if (!downloadInfo.isFile && !folderMap.containsKey(downloadInfo.uuid)) {
				folderMap.put(downloadInfo.uuid, downloadInfo);
			}
			if (downloadInfo.state.value() == TaskState.FINISHED.value()) {

				if (uuid == null) {
					if (StringUtils.isEmptyOrNull(downloadInfo.parentUUid))
						downLoadlsit.add(downloadInfo);
					else {
						DownloadInfo temp = folderMap.remove(downloadInfo.parentUUid);
						if (temp != null && StringUtils.isEmptyOrNull(temp.parentUUid) && !downLoadlsit.contains(temp)) {
							downLoadlsit.add(temp);
						}
					}
				} else if (uuid.equals(downloadInfo.parentUUid + "")) {
					downLoadlsit.add(downloadInfo);
				}
			}
		}
		return downLoadlsit;
	}

	public void init() {

	}

	void updateNotification() {
	}

}
