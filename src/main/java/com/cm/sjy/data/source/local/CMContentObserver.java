/*
 * Reacts to media store changes by scheduling a background refresh of album data, cached albums,
 * thumbnail paths and upload files. Each change cancels the pending refresh and schedules a new
 * one, so a burst of changes leads to a single refresh.
 */
package com.cm.sjy.data.source.local;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.data.source.local.upload.UploadLocalDataSource;
import com.cm.sjy.database.AlbumHelper;
import com.cm.sjy.ui.upload.CacheAlbumHepler;
import com.cm.sjy.utils.LogUtils;

import org.xutils.x;

/**
 * MediaStore库变更观察者
 */
public class CMContentObserver extends ContentObserver {

    private static final long MIN_INTERNAL = 1 * 1000;
    /**
     * A longer delay is used while a refresh is still running, so a new refresh is not started
     * right behind it.
     */
    private static final long MAX_INTERNAL = 5 * 1000;//更新正在进行时使用的延迟时间

    private Runnable mUpdateMedia;

    /**
     * Set by the refresh task and read by onChange to pick the delay.
     */
    private boolean isRunning = false;

    public CMContentObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        LogUtils.i("CMContentObserver--selfChange = " + selfChange + " uri = " + uri);
        /**
         * 取消尚未执行的更新，只在最后一次变化后延迟执行一次更新
         */
        if(mUpdateMedia != null){
            x.task().removeCallbacks(mUpdateMedia);
        }
        mUpdateMedia = new UpdateMediaTask();
        // A single change waits 1000 ms. If changes keep arriving within that window, each one
        // resets the timer, and the refresh runs once, after the last change.
        x.task().postDelayed(mUpdateMedia, isRunning ? MAX_INTERNAL : MIN_INTERNAL);
    }

    class UpdateMediaTask implements Runnable {
        @Override
        public void run() {
            // The delayed callback only hands the refresh to x.task().run. The steps inside run
            // one after another.
            x.task().run(new Runnable() {
                @Override
                public void run() {
                    try{
                        isRunning = true;
                        AlbumHelper.getHelper().dealUpdateMedia();
                        CacheAlbumHepler.getInstance().refreshCache();
                        AlbumHelper.getHelper().saveMediaThumbPath(WorkApp.workApp);

                        //更新文件数据
                        UploadLocalDataSource.getInstance().refreshFiles();
                        isRunning = false;
                        LogUtils.i("CMContentObserver---更新图库结束");
                    }catch (Throwable ex){
                        ex.printStackTrace();
                    }
                }
            });
        }
    }
}
