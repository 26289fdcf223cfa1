/*
 * Loads a file item's full-size image through the image cache while showing progress in a list
 * row, and finds local copies of items in several caches. Creating an instance starts the load at
 * once. Its callbacks write the wait, percent, finished and failure text into the row's
 * txt_load_original view, toggle the close icon, and call LoadResult only on success. The static
 * helpers build the cache keys for the original and for the big-image variant, look those keys up
 * through isExistsCache, and query the download database. When nothing is found, they fall back to
 * the item's big thumbnail URL.
 */
package com.cm.sjy.ui.remote.browser.utils;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.cm.sjy.adapter.CMViewHolder;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.item.AbsFileItem;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.bean.item.ExternalFileItem;
import com.cm.sjy.data.source.remote.download.DownLoadNewManager;
import com.cm.sjy.data.source.remote.download.DownloadInfo;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.CMFileUrlUtils;
import com.cm.sjy.utils.CMFileUtils;
import com.cm.sjy.utils.FinalBitmap;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.weixiangji.R;

import java.io.File;
import java.util.Locale;

import org.xutils.cache.DiskCacheEntity;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class OriginaImageLoadUtils{

	/**
	 * Handle for the running load; cancelLoadImg cancels it once and then clears it.
	 */
	private Callback.Cancelable mCancelable;
	/**
	 * isSuccess and isCancle are set by the callbacks and read in onFinished to pick the final row
	 * text.
	 */
	private boolean isSuccess = false;
    private boolean isCancle = false;
    CMViewHolder helper;
    private BaseFileItem item;
    private LoadResult loadResult;
    
	/**
	 * The load starts inside the constructor, so helper, item and loadResult must be assigned
	 * before loadOriginalFile runs.
	 */
	public OriginaImageLoadUtils(CMViewHolder helper, BaseFileItem item, LoadResult loadResult) {
		this.helper = helper;
		this.item = item;
		this.loadResult = loadResult;
		loadOriginalFile();
	}
	
	private void loadOriginalFile() {
		String fileUrl = item.getFileUrl();
		
		// The load is given item.fileMd5 and the "oringnal" tag, the same values getKeyOriginal
		// builds its key from for a BaseFileItem.
		mCancelable = WorkApp.finalBitmap.displayRectLoad(fileUrl, new Callback.ProgressCallback<Drawable>() {
				@Override
				public void onWaiting() {
					try {
						LogUtils.i("fileUrl = "+fileUrl);
						LogUtils.i("等待中");
						helper.setText(R.id.txt_load_original, MethodUtils.getString(R.string._load_original_wait));
					} catch (Exception e) {
						e.printStackTrace();
						LogUtils.e(e.toString());
					}
				}

				@Override
				public void onStarted() {
					try {
						LogUtils.i("fileUrl = "+fileUrl);
						LogUtils.i("开始加载原图");
						helper.setText(R.id.txt_load_original, MethodUtils.getString(R.string._load_original_start));
					} catch (Exception e) {
						e.printStackTrace();
						LogUtils.e(e.toString());
					}
				}

				@Override
				public void onLoading(long total, long current, boolean isDownloading) {
					if (isDownloading) {
						try {
							int percentNum;
							
							// Percent is current*100/total, 0 when total is zero or negative, and
							// capped at 100. For example, 500000 of 2000000 bytes gives 25. The
							// close icon stays visible only below 100.
							if (total <= 0) {
								percentNum = 0;
							} else {
								percentNum = (int) ((current * 100) / total);
							}
							if (percentNum >= 100)
								percentNum = 100;
							String percent = String.format(MethodUtils.getString(R.string.activity_loading_txt_tip_percent), percentNum);
							helper.setText(R.id.txt_load_original, percent).setVisible(R.id.img_close_load_original, percentNum < 100? true : false);
						} catch (Exception e) {
							LogUtils.e(e.toString());
						}
					}
				}

				@Override
				public void onSuccess(Drawable result) {
					try {
						LogUtils.i("fileUrl = "+fileUrl);
						LogUtils.i("原图加载成功");
						helper.setText(R.id.txt_load_original, MethodUtils.getString(R.string._load_origianl_finish))
								.setVisible(R.id.img_close_load_original, false);
						if (loadResult!=null){
							loadResult.onSuccess();
						}
						isSuccess = true;
					} catch (Exception e) {
						e.printStackTrace();
						LogUtils.e(e.toString());
					}
				}

				@Override
				public void onCancelled(Callback.CancelledException cex) {
                    isCancle = true;
                    LogUtils.i("fileUrl = "+fileUrl);
					LogUtils.i("原图加载取消");
                }

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
				}

				@Override
				public void onFinished() {
					LogUtils.i("原图加载onFinished");
					// A finished or cancelled load shows the size tip again. Any other outcome
					// cancels the handle and shows the failure text; onError does nothing, so
					// failures are only reported here.
					if (isSuccess || isCancle) {
						String tip = String.format(MethodUtils.getString(R.string._tip_load_original_img),item.getSize());
						helper.setText(R.id.txt_load_original, tip).setVisible(R.id.img_close_load_original, false);
					} else {
						try {
							cancelLoadImg();
							helper.setText(R.id.txt_load_original, MethodUtils.getString(R.string._load_original_failure)).setVisible(R.id.img_close_load_original, false);
							LogUtils.i("fileUrl = "+fileUrl);
							LogUtils.i("原图加载失败");
						} catch (Exception e) {
							e.printStackTrace();
							LogUtils.e(e.toString());
						}
                    }
				}
			}, item.fileMd5, "oringnal");
	}
	
	/**
	 * Returns true only when a handle existed and was not yet cancelled. The handle is then
	 * cleared, so a second call returns false.
	 */
	public boolean cancelLoadImg(){
		if(mCancelable!=null&&!mCancelable.isCancelled()){
			mCancelable.cancel();
			mCancelable = null;
			return true;
		}else {
			return false;
		}
	} 
	
    /**
     * ExternalFileItem is tested first, so such items are keyed by filePath and a BaseFileItem by
     * fileMd5, both with the "oringnal" suffix. Any other item keeps fileUrl as its key.
     */
    public static String getKeyOriginal(AbsFileItem fileItem, String fileUrl)
    {
        String key = fileUrl;
        if (fileItem instanceof ExternalFileItem)
        {
            key = ((ExternalFileItem) fileItem).filePath + FinalBitmap.getInstance().getSuffix(null, "oringnal");
        } else if (fileItem instanceof BaseFileItem)
        {
            key = ((BaseFileItem) fileItem).fileMd5 + FinalBitmap.getInstance().getSuffix(null, "oringnal");
        }
        return key;
    }

    /**
     * Keys the big-image variant as filePath (external) or fileMd5 (base), then the big-image
     * options' height and width, joined by "_". For example, fileMd5 "abc" with height 1920 and
     * width 1080 gives "abc_1920_1080". Other items keep fileUrl.
     */
    public static String getKeyWidthHeight(AbsFileItem fileItem, String fileUrl)
    {
        String key = fileUrl;
        if (fileItem instanceof ExternalFileItem)
        {
            key = ((ExternalFileItem) fileItem).filePath + "_" + FinalBitmap.getInstance().getLoadBigImageOptions().getHeight() + "_"
                + FinalBitmap.getInstance().getLoadBigImageOptions().getWidth();
        } else if (fileItem instanceof BaseFileItem)
        {
            BaseFileItem baseFileItem = (BaseFileItem) fileItem;
            key = baseFileItem.fileMd5 + "_" + FinalBitmap.getInstance().getLoadBigImageOptions().getHeight() + "_"
                + FinalBitmap.getInstance().getLoadBigImageOptions().getWidth();
            if (StringUtils.isEmptyOrNull(key))
            {
                key = baseFileItem.getFileId() + "_" + baseFileItem.getFileLen();
            }
        }
        LogUtils.i("key-->==getKeyWidthHeight==" + key);
        return key;
    }

    /**
     * 依次检查各级本地缓存，找不到时返回大缩略图地址
     * @param item
     * @return
     */
    public static String checkXutilCache(AbsFileItem item){
        try {
            if(item instanceof  BaseFileItem){

                //1，检查原图缓存
                String originalPath = getOriginalPath((BaseFileItem)item);
                if (!TextUtils.isEmpty(originalPath)) {
                    return originalPath;
                }
                //2，检查下载缓存
                DownloadInfo downlod = isDownlod(((BaseFileItem) item).id);
                if (downlod!=null&&new File(downlod.fileSavePath).exists()) {
                    return downlod.fileSavePath;
                }
                //3，检查预览下载缓存
                String cacheFilePath = CMFileUtils.SDPATH_CACHE_PREVIEW + item.name;

                File cacheFile = new File(cacheFilePath);

                if (cacheFile.exists()) {
                    // A preview file counts only when its length equals the item's length, so a
                    // partly downloaded preview is skipped.
                    if (cacheFile.length() == item.getFileLen()) {//预览文件完整时显示预览文件
                        return cacheFilePath;
                    }
                }

                //获取原图缓存进行显示(省略请求)
                String cachePathOriginal = OriginaImageLoadUtils.isExistsCache(OriginaImageLoadUtils.getKeyOriginal(item, ""));
                if (!TextUtils.isEmpty(cachePathOriginal)) {
                    return cachePathOriginal;
                } else {
                    cachePathOriginal = OriginaImageLoadUtils.isExistsCache(OriginaImageLoadUtils.getKeyWidthHeight(item, ""));
                    if (!TextUtils.isEmpty(cachePathOriginal)) {
                        File cachefile = new File(cachePathOriginal);
                        if (cachefile.exists()) {
                            return cachePathOriginal;
                        }
                    }
                }
            }else if(item instanceof  ExternalFileItem){
                // External items check the caches first, and only then the download table, keyed
                // by their encoded WAN URL instead of an id.
                String cacheFilePath =null;
                File cacheFile = null;
                //0,检查原图缓存
                String key = OriginaImageLoadUtils.getKeyOriginal(item, "");
                key = OriginaImageLoadUtils.isExistsCache(key);
                if (!TextUtils.isEmpty(key)) {
                    File cachefile = new File(key);
                    if (cachefile.exists()) {
                        return key;
                    }
                }
                //1检测预览缓存
                cacheFilePath = CMFileUtils.SDPATH_CACHE_PREVIEW + item.name;
                cacheFile = new File(cacheFilePath);

                if (cacheFile.exists()) {
                    //文件存在本地就显示
                    if (cacheFile.length() == item.getFileLen()) {//预览文件完整时显示预览文件
                        return cacheFilePath;
                    }
                }

                //获取原图缓存进行显示(省略请求)
                String cachePathOriginal = OriginaImageLoadUtils.isExistsCache(OriginaImageLoadUtils.getKeyOriginal(item, ""));
                if (!TextUtils.isEmpty(cachePathOriginal)) {
                    return cachePathOriginal;
                } else {
                    cachePathOriginal = OriginaImageLoadUtils.isExistsCache(OriginaImageLoadUtils.getKeyWidthHeight(item, ""));
                    if (!TextUtils.isEmpty(cachePathOriginal)) {
                        File cachefile = new File(cachePathOriginal);
                        if (cachefile.exists()) {
                            return cachePathOriginal;
                        }
                    }
                }

                //获取原图
                ExternalFileItem externalFileItem = ((ExternalFileItem) item);
                // This is called before fileUrl$Wan is read as the download lookup key.
                CMFileUrlUtils.setEncodedUsbUrl$Wan(externalFileItem);
                DownloadInfo downlod = isDownlod(externalFileItem.fileUrl$Wan);
                if (downlod!=null&&new File(downlod.fileSavePath).exists()) {
                    return downlod.fileSavePath;
                }
            }

        } catch (Throwable e) {
            // Any error during the lookups is printed and ends in the same big-thumbnail fallback
            // as a miss.
            e.printStackTrace();
        }
       return item.getThumbBigUrl();
    }

    /**
     * Checks only the big-image cache key, and only for a BaseFileItem; every other case returns
     * the big thumbnail URL.
     */
    public static String checkXutilThumbBigCache(AbsFileItem item){
       try{
           if(item instanceof  BaseFileItem){
                String cachePathOriginal ;
                cachePathOriginal = OriginaImageLoadUtils.isExistsCache(OriginaImageLoadUtils.getKeyWidthHeight(item, ""));
                if (!TextUtils.isEmpty(cachePathOriginal)) {
                    File cachefile = new File(cachePathOriginal);
                    if (cachefile.exists()) {
                        return cachePathOriginal;
                    }
                }
           }
       }catch (Throwable e){
           e.printStackTrace();
       }
        return item.getThumbBigUrl();
    }

    public static String checkXutilThumbBigListCache(AbsFileItem item){
        try{
            if(item instanceof  BaseFileItem){
                String cachePathOriginal ;
                // Builds the key like getKeyWidthHeight, but with the list image options' height
                // and width instead of the big-image options.
                cachePathOriginal = OriginaImageLoadUtils.isExistsCache(((BaseFileItem)item).fileMd5 + "_"
                        + FinalBitmap.getInstance().getLoadBigImageListOptions().getHeight()+ "_"
                        + FinalBitmap.getInstance().getLoadBigImageListOptions().getWidth());

                if (!TextUtils.isEmpty(cachePathOriginal)) {
                    File cachefile = new File(cachePathOriginal);
                    if (cachefile.exists()) {
                        return cachePathOriginal;
                    }
                }
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
        return item.getThumbBigUrl();
    }

    /**
     * First tries the original-key cache file. Otherwise it takes the big-image cache file, but
     * only when its length equals the item's length. Returns null when neither qualifies.
     */
    public static String getOriginalPath(BaseFileItem item){

        String path = OriginaImageLoadUtils.isExistsCache(OriginaImageLoadUtils.getKeyOriginal(item, "") );
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if(file.exists()){
                return  path;
            }
        }
        //再检查大图缓存，长度与原文件一致时视为原图

        String path1 = OriginaImageLoadUtils.isExistsCache(OriginaImageLoadUtils.getKeyWidthHeight(item, ""));
        if (!TextUtils.isEmpty(path1)) {
            File file = new File(path1);
            if (file.exists() && item.getFileLen() == file.length()) {
                return path1;
            }
        }
        return null;
    }


	public static boolean hasSmallCache(BaseFileItem item)
	{
		// The key comes from FinalBitmap.getCheckKey; the result is true only when isExistsCache
		// found a path for it.
		String cachePath = isExistsCache(FinalBitmap.getInstance().getCheckKey(item));
		return !TextUtils.isEmpty(cachePath);
	}

    /**
     * Looks for a row with this key in the xUtils HTTP cache database, then asks the "xUtils_img"
     * disk cache for the file under the same key and returns its absolute path. Returns null when
     * there is no row, no cache file, or any exception. Callers check whether the file exists on
     * disk.
     */
    public static String isExistsCache(String key) {
        String path = null;
        try {
            LogUtil.i("key-->" + key);
            long curTime = System.currentTimeMillis();
            DiskCacheEntity entity = WorkApp.getXUtilsHttpCacheDb().selector(DiskCacheEntity.class).where("key", "=", key)
                .findFirst();
            if (entity != null) {
                org.xutils.cache.DiskCacheFile cacheFile = org.xutils.cache.LruDiskCache.getDiskCache("xUtils_img").getDiskCacheFile(key);
                path = cacheFile != null ? cacheFile.getAbsolutePath() : null;
                // The cache file is closed right after its path is read; only the path string
                // leaves this method.
                if (cacheFile != null) cacheFile.close();
                LogUtils.i("OriginaImageLoadUtils","path = " + path + "--time=" + (System.currentTimeMillis() - curTime));
            }
        } catch (Exception e) {
        	LogUtils.e(e.toString());
        }
        return path;
    }

    /**
     * Returns false only when path is the item's big-image cache file. A missing big-image entry,
     * or any other path, counts as original.
     */
    public static boolean isOriginalPath(String path, AbsFileItem item) {
        String key = OriginaImageLoadUtils.isExistsCache(OriginaImageLoadUtils.getKeyWidthHeight(item, ""));
        if (key == null) {//等于空的时候，可能是原图的兼容。
            return true;
        } else if (key.equals(path)) {
            return false;
        }
        return true;
    }

    /**
     * Returns the first DownloadInfo row that matches the file id and the current device id, or
     * null when none matches or the query throws.
     */
    public static DownloadInfo isDownlod(int fileId) {
        try {
            return DownLoadNewManager.getInstance().getmDbManager().selector(DownloadInfo.class).where("fileId", "=", fileId)
                    .and("deviceId", "=", WorkApp.getDeviceModel().getDeviceId()).findFirst();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same lookup, keyed by urlWan instead of the file id.
     */
    public static DownloadInfo isDownlod(String urlWan) {
        try {
            return DownLoadNewManager.getInstance().getmDbManager().selector(DownloadInfo.class).where("urlWan", "=", urlWan)
                    .and("deviceId", "=", WorkApp.getDeviceModel().getDeviceId()).findFirst();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * For an http(s) URL, the result is true when the item length equals either the cached length
     * under the URL itself or the cached length under a chosen key. That key is the original key
     * when the URL is the item's file URL, and the big-image key otherwise. For a local path, the
     * result is true when the file exists with the item's length. Null arguments or a
     * non-BaseFileItem give false.
     */
    public static boolean checkRequestUrlIsOriginalImage(AbsFileItem item, String request_url) {
        boolean isOriginal = false;
        if (request_url != null && item != null) {
            if (item instanceof BaseFileItem) {
                // Lower-casing first lets "HTTP" and "https" both match the "http" prefix.
                if (request_url.toLowerCase(Locale.CHINA).startsWith("http")) {
                    long localFileLen = CMDeviceUtils.getCacheFileLength(request_url.equals(item.getFileUrl())
                            ? getKeyOriginal(item, request_url) : getKeyWidthHeight(item, request_url));
                    long originalFileLen = CMDeviceUtils.getCacheFileLength(request_url);
                    LogUtil.i(item.getFileLen() + "--------" + localFileLen + "-------" + originalFileLen);
                    isOriginal = (item.getFileLen() == localFileLen || item.getFileLen() == originalFileLen ? true : false);
                } else {
                    File cacheFile = new File(request_url);
                    if (cacheFile.exists()) {
                        isOriginal = cacheFile.length() == item.getFileLen();
                    }
                }
            }
        }
        return isOriginal;
    }

    /**
     * Called from the load's onSuccess, before isSuccess is set.
     */
    public interface LoadResult{
        void onSuccess();
    }
}
