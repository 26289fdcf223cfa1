/*
 * Finds local copies of remote file items and shares them. A single file can go to WeChat, WeChat
 * Moments or QQ through ShareSdkUtils; other types, and several files, go through the system
 * share. The task's doInBackground turns items into local paths via getShareFilePath and
 * checkHasDownload. onPostExecute then picks the share route from the task's fields. Failures
 * travel through the instance fields tip and success, which both the lookup helpers and the task
 * write.
 */
package com.cm.sjy.ui.remote.browser.utils;

import android.text.TextUtils;

import androidx.core.app.ComponentActivity;

import com.blankj.utilcode.util.FileUtils;
import com.cm.sjy.base.ComAsyncTask;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.config.MimeTypeMore;
import com.cm.sjy.data.source.remote.download.DownLoadNewManager;
import com.cm.sjy.utils.CMFileUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.ShareSdkUtils;
import com.cm.weixiangji.R;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地文件分享
 *
 */

public class LocalShareUtils {
	/**
	 * Failure message to show; while it is empty, the generic send-failure string is used instead.
	 */
	String tip = "";
	/**
	 * Set to false by any failed lookup or exception, and read in onPostExecute to choose between
	 * sharing and the error toast.
	 */
	boolean success = true;

	public void action(final ComponentActivity context, final int type, boolean isShowDialog, BaseFileItem item) {
		List<BaseFileItem> list = new ArrayList<>();
		list.add(item);
		action(context, type, isShowDialog, list);
	}

	/**
	 * type: 1 微信, 2 朋友圈, 3 QQ, 其他走系统分享
	 */
	public void action(final ComponentActivity context, final int type, boolean isShowDialog, List<BaseFileItem> ls_item) {
		new ComAsyncTask(context, isShowDialog){

			String filePath;
			String thumbPath;
			// 1 图片, 2 视频, 3 音频
			int fileType = -1;
			List<String> filePaths = new ArrayList<>();

			@Override
			protected Void doInBackground(Void... params) {
				try {
					if (ls_item == null || ls_item.isEmpty())
						return null;
					// With several items, every path must resolve. The first one that does not
					// stops the loop, and getShareFilePath has already set the tip by then.
					if (ls_item.size() > 1) {
						for (BaseFileItem item : ls_item) {
							String sharePath = getShareFilePath(item);
							if (TextUtils.isEmpty(sharePath)) {
								success = false;
								break;
							}
							filePaths.add(sharePath);
						}
						return null;
					}
					BaseFileItem item = ls_item.get(0);
					// The MIME type from the name's extension marks the single file as image,
					// video or audio; anything else keeps fileType at -1.
					String mimeType = MimeTypeMore.getMineType(MethodUtils.getExtension(item.name));
					if (mimeType != null) {
						if (mimeType.contains("video/")) {
							fileType = 2;
						} else if (mimeType.contains("image/")) {
							fileType = 1;
						} else if (mimeType.contains("audio/")) {
							fileType = 3;
						}
					}
					filePath = getShareFilePath(item);
					if (TextUtils.isEmpty(filePath)) {
						success = false;
					}

				} catch (Exception e) {
					e.printStackTrace();
					LogUtils.e(e.toString());
					tip = MethodUtils.getString(R.string._exception_unknown);
					success = false;
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// filePath is only set for a single item, so several items reach the second branch
				// through filePaths instead.
				if (success && FileUtils.isFileExists(filePath)) {// 单文件
					if (type == 1 || type == 2 || type == 3) {
						String smallpath;
						// An image with no separate thumbnail uses itself as the preview picture.
						if(fileType==1&&thumbPath==null){
							smallpath = filePath;
						}else{
							smallpath = thumbPath;
						}
						if(type == 1){
							ShareSdkUtils.shareFile(context, filePath,smallpath,fileType, SHARE_MEDIA.WEIXIN);
						}else if(type == 2){
							ShareSdkUtils.shareFile(context, filePath, smallpath, fileType, SHARE_MEDIA.WEIXIN_CIRCLE);
						}else if(type == 3){
							ShareSdkUtils.shareFile(context, filePath, smallpath, fileType, SHARE_MEDIA.QQ);
						}
					} else {
						MethodUtils.shareSingleFile(context, filePath);
					}
				} else if (success && filePaths.size() > 0) {// 多文件
					MethodUtils.shareSingleFileMult(context, filePaths);
				} else {
					tip = TextUtils.isEmpty(tip) ? MethodUtils.getString(R.string.send_failure) : tip;
					if (!context.isFinishing() && !context.isDestroyed()) {
						MethodUtils.showToast(context, tip);
					}
				}
			}
		}.execute();
	}


	private String getShareFilePath(BaseFileItem item)
	{
		String savePath = checkHasDownload(item);
		if (savePath == null) {
			tip = MethodUtils.getString(R.string.no_download_file);
			success = false;
		}
		return savePath;
	}
	
	/**
	 * Tries three sources in order. First, a finished download for the item's WAN URL. Next, a
	 * preview cache file whose length equals the item's length. Last, an original image from the
	 * xUtils cache, copied into SDPATH_CACHE_TEMP under the item name. Returns null when none of
	 * them yields a file.
	 */
	public static String checkHasDownload(BaseFileItem file)
	{
		String savePath;
		if (DownLoadNewManager.getInstance().fileExist(file.getFileUrl$Wan())) {
			savePath = DownLoadNewManager.getInstance().getSavePath(file.getFileUrl$Wan());
		} else {
			String previewPath = CMFileUtils.SDPATH_CACHE_PREVIEW + file.name;
			File cacheFile = new File(previewPath);
			// Both cache paths are built from item.name, so this containment check stops a name
			// such as "../x" from resolving outside the cache folder.
			if (isInsideDir(CMFileUtils.SDPATH_CACHE_PREVIEW, previewPath)
					&& cacheFile.exists() && cacheFile.length() == file.getFileLen()) {
				return previewPath;
			}
			//将原图文件拷贝到分享文件夹
			String path = OriginaImageLoadUtils.getOriginalPath(file);
			savePath = CMFileUtils.SDPATH_CACHE_TEMP + file.name;
			if (path != null && isInsideDir(CMFileUtils.SDPATH_CACHE_TEMP, savePath)) {
				cacheFile = new File(savePath);
				if (cacheFile.exists())
					cacheFile.delete();
				if (FileUtils.copy(path, savePath)){
					return savePath;
				}
				System.out.println(file.name + " " +  MethodUtils.getString(R.string.copy_temp_file_failure));
			}
			savePath = null;
		}
		return savePath;
	}

	private static boolean isInsideDir(String baseDir, String path) {
		try {
			// Canonical paths resolve ".." and links. With base "/sd/cache" the prefix becomes
			// "/sd/cache/", so "/sd/cache/a.jpg" passes, while "/sd/cacheX/a.jpg" and
			// "/sd/cache/../a.jpg" fail. A path that cannot be resolved counts as outside.
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
}
