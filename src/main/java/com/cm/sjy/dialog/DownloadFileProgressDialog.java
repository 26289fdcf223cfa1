/*
 * Drives the download of a batch of file entries and reports progress in a dialog that cannot be
 * cancelled with Back. downLoadFile(list) first drops entries whose file already exists under
 * CMFileUtils.SDPATH_SHOW_DOWNLOAD, recording them as synced, then processes the rest in order by
 * index current. ProgressBack callbacks update the bar and the counters, and onFinished moves
 * current to the next entry or shows completion. All callbacks share the dialog's fields:
 * existFiles, successNum and failureNum are summed and compared with needHandleSize to choose
 * between the progress bar and the final summary. The cancel button notifies the listener, cancels
 * the current request and queued tasks, and closes the dialog.
 */
package com.cm.sjy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.database.WXJSyncMediaTableHelper;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.protocol.wxj.DownloadFileFromDeviceRequest;
import com.cm.sjy.protocol.wxj.GetFileListFromClassProtocolResponse;
import com.cm.sjy.utils.CMFileUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.app.RequestInterceptListener;
import org.xutils.http.request.UriRequest;
import org.xutils.x;

public class DownloadFileProgressDialog extends Dialog {
	protected static final String TAG = DownloadFileProgressDialog.class.getSimpleName();
	/**
	 * 确认取消按钮
	 */
	private Button mCancelView;
	/**
	 * 下载进度展示
	 */
	private TextView txt_progress;

	private TextView txt_title;

	private Context context;

	private ProgressBar pb_download;

	/**
	 * 要下载文件数
	 */
	private int size = 1;

	/**
	 * 当前下载文件
	 */
	private int current = 0;

	/**
	 * 取消标志
	 */
	private boolean isCancel = false;

	public interface OnDownloadFileProgressDialogListener {
		void onCancel();
	}

	/**
	 * Receives only onCancel, fired from the cancel button before anything is stopped.
	 */
	private OnDownloadFileProgressDialogListener onDownloadFileProgressDialogListener;
	/**
	 * This is the caller's own list object, which is shrunk in place by splitExistFile and emptied
	 * on cancel.
	 */
	private List<GetFileListFromClassProtocolResponse.ListPathEntity> mPhotoUrlList;

	/**
	 * This is the batch size before existing files are removed, so it counts skipped, succeeded
	 * and failed entries alike.
	 */
	private int needHandleSize = 1;
	/**
	 * successNum and failureNum are only incremented, by onSuccess and onError; downLoadFile
	 * resets current and size but not these.
	 */
	private int successNum;
	private int failureNum;
	/**
	 * Set from splitExistFile's result, or to 1 by downLoad.
	 */
	private int existFiles;

	private TextView txt_des;
	/**
	 * The cancel button calls cancel and clears tasks only when this is non-null.
	 */
	private Callback.Cancelable mDownLoadFile;

	public DownloadFileProgressDialog(Context context) {
		super(context, R.style.FullScreenBaseDialog);
		this.context = context;
		// With cancel disabled, Back and outside taps do nothing; only the cancel button or code
		// closes the dialog.
		setCancelable(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_download_progress);
		mCancelView = (Button) findViewById(R.id.btn_no_update);
		txt_progress = (TextView) findViewById(R.id.txt_progress);
		txt_title = (TextView) findViewById(R.id.txt_title);
		pb_download = (ProgressBar) findViewById(R.id.pb_download);
		txt_des = (TextView) findViewById(R.id.txt_des);
		// The order is: tell the listener, stop the request and drop queued runnables, then close.
		mCancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onDownloadFileProgressDialogListener != null) {
					onDownloadFileProgressDialogListener.onCancel();
				}
				if (mDownLoadFile != null) {
					mDownLoadFile.cancel();
					clearAllLoadTask();
				}

                LogUtils.i(TAG, "mDownLoadFile = " + mDownLoadFile);
				dismiss();
			}
		});
	}


	/**
	 * This is the batch entry point; any exception is logged and leaves the dialog open.
	 */
	public void downLoadFile(List<GetFileListFromClassProtocolResponse.ListPathEntity> photoUrlList) {
		try {
			// A null list closes the dialog at once.
			if (photoUrlList == null) {
				dismiss();
				return;
			}
			mPhotoUrlList = photoUrlList;
			// For example, 5 entries with 2 already on disk give needHandleSize 5, existFiles 2
			// and size 3.
			needHandleSize = mPhotoUrlList.size();
			// Must run before size is read, because it shrinks the list; existing files are then
			// counted only through existCount.
			int existCount = splitExistFile();
			existFiles = existCount;
			// The first summary uses only existFiles; if every file existed, dealSize already
			// equals needHandleSize and the summary shows in place of the bar.
			setDownloadDes();


			current = 0;
			int fileNum = photoUrlList.size();
			// size is the number of entries left to fetch and bounds the index in onFinished.
			size = fileNum;

			// 全部下完
			try {
				// True only when every file already existed. The counts add existCount back, e.g. 0
				// left and 5 skipped shows 5 of 5.
				if (current >= fileNum) {
					String alreadyFinished = MethodUtils.getString(R.string.string_complete);
					mCancelView.setText(alreadyFinished);
					pb_download.setProgress(100);
					txt_title.setText(context.getString(R.string._download_success_tip));
					String down_process = String.format(context.getString(R.string._download_progress_txt), current + existCount, fileNum + existCount);
					txt_progress.setText(down_process);
					String filePath = "";
					String down_finished = String.format(context.getString(R.string._download_sdcard), filePath);
					return;
				}
			} catch (Exception e) {
                LogUtils.e(e.toString());
			}

			String url = photoUrlList.get(current).getFileUrl();
			String name = photoUrlList.get(current).getName();
			String fileMd5 = photoUrlList.get(current).getFileMd5();
			// photoUrlList and mPhotoUrlList are the same object, so index 0 here is the first
			// entry not already on disk.
			downLoadFile(photoUrlList.get(current).getFileUrl(), photoUrlList.get(current).getName(), photoUrlList.get(current).getFileMd5(), photoUrlList.get(current).getFilePath());
		} catch (Exception e) {
            LogUtils.e(e.toString());
		}

	}

	/**
	 * For each entry whose name exists under SDPATH_SHOW_DOWNLOAD, saves its path and MD5 once to
	 * the sync table and WorkApp's sync list, then removes those entries and returns how many
	 * there were. If an exception is thrown, it returns 0 and the list may be left unshrunk.
	 */
	private int splitExistFile() {
		try {
			if (null == mPhotoUrlList) {
                LogUtils.e(TAG, "null == mPhotoUrlList");
				return 0;
			}
			int size = mPhotoUrlList.size();
			ArrayList<GetFileListFromClassProtocolResponse.ListPathEntity> existFiles = new ArrayList<>();

			// Matches are collected and removed after the loop, so the indices stay valid while
			// scanning.
			for (int i = 0; i < size; i++) {
				File file = new File(CMFileUtils.SDPATH_SHOW_DOWNLOAD + mPhotoUrlList.get(i).getName());
				if (file.exists()) {
					existFiles.add(mPhotoUrlList.get(i));
					// The contains check keeps a path from being saved twice when it was already
					// recorded.
					if (!WorkApp.workApp.getSyncList().contains(file.getAbsolutePath())) {
						WXJSyncMediaTableHelper.getInstance().save(file.getAbsolutePath(), mPhotoUrlList.get(i).getFileMd5());
						WorkApp.workApp.getSyncList().add(file.getAbsolutePath());
					}
				}
			}
			mPhotoUrlList.removeAll(existFiles);
			return existFiles.size();
		} catch (Exception e) {
            LogUtils.e(e.toString());
		}
		return 0;
	}

	/**
	 * Handles a single entry. If the file already exists it shows 1 of 1, records it as synced and
	 * sets existFiles to 1. Otherwise it passes the entry on to downLoadFile.
	 */
	public void downLoad(GetFileListFromClassProtocolResponse.ListPathEntity listPathEntity) {
		String url = null;
		String name = null;
		String fileMd5 = null;
		try {
			url = listPathEntity.getFileUrl();
			name = listPathEntity.getName();
			fileMd5 = listPathEntity.getFileMd5();

			// On a fresh dialog this gives dealSize 0 against needHandleSize 1, so the bar shows;
			// after existFiles becomes 1, the second call flips to the summary.
			setDownloadDes();
			File file = new File(CMFileUtils.SDPATH_SHOW_DOWNLOAD + name);
			if (file.exists()) {
				String alreadyFinished = MethodUtils.getString(R.string.string_complete);
				mCancelView.setText(alreadyFinished);
				pb_download.setProgress(100);
				txt_title.setText(context.getString(R.string._download_success_tip));
				String down_process = String.format(context.getString(R.string._download_progress_txt), 1, 1);
				txt_progress.setText(down_process);
				String down_finished = String.format(context.getString(R.string._download_sdcard), name);
				if (!WorkApp.workApp.getSyncList().contains(file.getAbsolutePath())) {
					WXJSyncMediaTableHelper.getInstance().save(file.getAbsolutePath(), fileMd5);
					WorkApp.workApp.getSyncList().add(file.getAbsolutePath());
				}
				existFiles = 1;
				setDownloadDes();
				return;
			}
		} catch (Exception e) {
            LogUtils.e(e.toString());
		}
		// Also reached after a failure above, with whatever values were read by then
		downLoadFile(url, name, fileMd5, listPathEntity.getFilePath());
	}

	/**
	 * The ProgressBack constructor takes (url, md5, serverFilePath, fileName), which is a
	 * different order from this method's parameters.
	 */
	private void downLoadFile(String url, String name, String fileMd5, String filePath) {

		DownloadFileProgressDialog.ProgressBack progressBack = new DownloadFileProgressDialog.ProgressBack(url, fileMd5, filePath, name);
	}


	/**
	 * Removes the runnable stored under key from xUtils' task queue; the map entry itself is kept.
	 */
	private void clearTask(String key) {
		try {
			Runnable tmpTask = taskMap.get(key);
			if (tmpTask != null) {
				x.task().removeCallbacks(tmpTask);
			}
		} catch (Exception e) {
            LogUtils.e(e.toString());
		}

	}

	/**
	 * Maps keys to runnables posted on x.task(); clearAllLoadTask removes every value from the
	 * queue but leaves the map as it is.
	 */
	private HashMap<String, Runnable> taskMap = new HashMap<>();

	public void clearAllLoadTask() {

		try {
			// The values are copied into an array first, so the loop does not iterate the map's
			// live view.
			Runnable[] tmpTasks = new Runnable[taskMap.size()];
			tmpTasks = taskMap.values().toArray(tmpTasks);
			for (int i = 0; i < tmpTasks.length; i++) {
				x.task().removeCallbacks(tmpTasks[i]);
			}
		} catch (Exception e) {
            LogUtils.e(e.toString());
		}
	}

	/**
	 * Each instance carries one entry's URL, MD5, server path and name, while reading and writing
	 * the outer dialog's counters and views. The request-intercept hooks only log.
	 */
	public class ProgressBack implements Callback.ProgressCallback<File>, RequestInterceptListener {
		String url = null;
		String md5 = null;
		String serverFilePath = null;
		String fileName = null;

		public ProgressBack(String url, String md5, String serverFilePath, String fileName) {
			this.url = url;
			this.md5 = md5;
			this.serverFilePath = serverFilePath;
			this.fileName = fileName;
		}


		@Override
		public void onCancelled(Callback.CancelledException cancelledException) {
			// isCancel lives on the dialog and is set only here, so after a cancel, onStarted and
			// onFinished return early for every later callback.
			isCancel = true;
		}


		@Override
		public void onError(Throwable throwable, boolean isOnCallback) {
            LogUtils.i(TAG, "url = "+url);
			if (throwable instanceof HttpException) {
				int status = ((HttpException) throwable).getCode();
                LogUtils.e(TAG, status + "");

			}
			// A failure only counts toward the summary; moving on to the next entry is left to
			// onFinished.
			failureNum++;
			setDownloadDes();
		}

		@Override
		public void onFinished() {
			try {
				if (isCancel) {
					LogUtils.i(TAG, "取消下载");
					if (mPhotoUrlList != null) {
						// Emptying the shared list and setting size to 1 means no further entry
						// can be started from this batch.
						mPhotoUrlList.clear();
						current = 0;
						size = 1;
					}
					return;
				}
				// This runs after success and failure alike. For example, with existFiles 2 and
				// size 3, the first finish shows 3 of 5.
				current++;
				if (txt_progress != null) {
					String down_process = String.format(context.getString(R.string._download_progress_txt), current + existFiles, size + existFiles);
					txt_progress.setText(down_process);
				}
				// current < size picks the next entry; otherwise the batch is done and the final
				// summary is refreshed.
				if (current < size) {
					downLoadFile(mPhotoUrlList.get(current).getFileUrl(), mPhotoUrlList.get(current).getName(), mPhotoUrlList.get(current).getFileMd5(), mPhotoUrlList.get(current).getFilePath());
				} else {
					mCancelView.setText(MethodUtils.getString(R.string.string_complete));
					txt_title.setText(context.getString(R.string._download_success_tip));
					setDownloadDes();
				}
			} catch (Exception e) {
                LogUtils.e(e.toString());
			}
		}

		@Override
		public void onStarted() {

			try {
				if (isCancel) {
					LogUtils.i(TAG, "取消下载");
					return;
				}
				if (pb_download != null) {
					// Each entry starts from an empty bar.
					pb_download.setProgress(0);
				}
				if (txt_progress != null) {
					String down_process = String.format(context.getString(R.string._download_progress_txt), current + existFiles, size + existFiles);
					txt_progress.setText(down_process);
				}
			} catch (Exception e) {
                LogUtils.e(e.toString());
			}
		}

		@Override
		public void onWaiting() {

		}

		@Override
		public void onSuccess(File file) {
            LogUtils.i(TAG, file.getAbsolutePath() + "");
			// The path is recorded in the sync table and list only once, matching the check in
			// splitExistFile.
			MethodUtils.scanFile(context, file.getAbsolutePath());

			String filePath = file.getAbsolutePath();
			if (!WorkApp.workApp.getSyncList().contains(filePath)) {
				WXJSyncMediaTableHelper.getInstance().save(filePath, md5);
				WorkApp.workApp.getSyncList().add(filePath);
			}

			successNum++;
			setDownloadDes();
		}


		@Override
		public void onLoading(long total, long current, boolean isDownloading) {
			int progress = 0;
			try {
				if (pb_download != null) {
					// An unknown or zero length gives 0. Otherwise the percent is computed in long
					// before the cast; for example, 512 of 2048 bytes gives 25.
					if (total <= 0) {
						progress = 0;

					} else {
						progress = (int) (current * 100 / total);
					}
					// The value is clamped to 0–100 in case current is negative or exceeds total.
					if (progress < 0) {
						progress = 0;
					}
					if (progress >= 100) {
						progress = 100;
					}
					pb_download.setProgress(progress);


				}
			} catch (Exception e) {
                LogUtils.e(e.toString());
			}
		}

		@Override
		public void beforeRequest(UriRequest uriRequest) throws Throwable {
			try {
                LogUtils.i(TAG, "beforeRequest = " + uriRequest.toString());
                LogUtils.i(TAG, "beforeRequest = " + uriRequest.getParams().getConnectTimeout());

			} catch (Exception e) {
                LogUtils.e(e.toString());
			}

		}

		@Override
		public void afterRequest(UriRequest uriRequest) throws Throwable {
			try {
                LogUtils.i(TAG, "afterRequest = " + uriRequest.toString());


			} catch (Exception e) {
                LogUtils.e(e.toString());
			}

		}
	}

	/**
	 * Wraps one device path and one save name in single-item lists and hands them, with the
	 * callback, to DeviceCmdAgent; any exception is logged.
	 */
	private void downloadFileFromDevice(String filePath, String savePath, WXJHttpBaseInter progressBack) {
		try {
			List<String> files = new ArrayList<>();
			List<String> fileNames = new ArrayList<>();
			files.add(filePath);
			fileNames.add(savePath);

			DownloadFileFromDeviceRequest downloadFileFromDeviceRequest = new DownloadFileFromDeviceRequest(false, files, fileNames);
			DeviceCmdAgent.getInstance().downloadFileFromDevice(downloadFileFromDeviceRequest, progressBack);
		} catch (Exception e) {
            LogUtils.e(e.toString());
		}
	}

	public void setOnDownloadFileProgressDialogListener(OnDownloadFileProgressDialogListener onDownloadFileProgressDialogListener) {
		this.onDownloadFileProgressDialogListener = onDownloadFileProgressDialogListener;
	}

	/**
	 * Shows the summary and hides the bar only when every entry is accounted for. For example,
	 * needHandleSize 5 with existFiles 2, successNum 2 and failureNum 1 gives 5, so the summary
	 * shows; at 4 the bar stays. The text is refreshed with the three counts in either case.
	 */
	protected void setDownloadDes() {

		try {
			int dealSize = existFiles + successNum + failureNum;
			MethodUtils.setVisible(txt_des, needHandleSize == dealSize);

			MethodUtils.setVisible(pb_download, needHandleSize != dealSize);

            LogUtils.i(TAG, "needHandleSize = " + needHandleSize + " - dealSize = " + dealSize);

			String down_finished_des = MethodUtils.getString(R.string._download_finish_result);

			String downFinishDes = String.format(down_finished_des, existFiles, successNum, failureNum);
			txt_des.setText(downFinishDes);
		} catch (Exception e) {
            LogUtils.e(e.toString());
		}
	}


}
