/*
 * Registers one media store observer at most once per process, for external images and videos, the
 * first time getInstance is called.
 */
package com.cm.sjy.data.source.local;

import android.os.Handler;
import android.provider.MediaStore;

import com.cm.sjy.base.WorkApp;

/**
 * 类功能描述：注册媒体库观察者，保持缓存数据的及时更新
 */
public class CMObserverUtils {

    private static CMObserverUtils instance = null;

    private CMObserverUtils() {
        // Registering from the constructor means the singleton guard also stops duplicate
        // registrations.
        init();
    }

    public static CMObserverUtils getInstance() {
        if (instance == null) {
            synchronized (CMObserverUtils.class) {
                if (instance == null) {
                    instance = new CMObserverUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化
     */
    private void init() {
        // new Handler() binds to the calling thread's Looper, so getInstance must first run on a
        // thread that has one. Passing true also reports changes to item URIs below each
        // collection.
        CMContentObserver observer = new CMContentObserver(new Handler());
        //使用自定义的Observer来监听图片和视频的变化

        WorkApp.workApp.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);

        WorkApp.workApp.getContentResolver().registerContentObserver(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

}
