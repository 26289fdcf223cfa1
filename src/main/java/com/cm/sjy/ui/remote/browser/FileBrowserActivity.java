/*
 * Picks one file-viewer fragment to show as the root of this full-screen activity, based on which
 * of six sticky EventBus events arrives. Each @Subscribe handler removes its sticky event, stores
 * it in a field, calls initEventFragments and then unregisters, so later events are not received.
 * initEventFragments loads nothing until initFragments has set the flag, so an event that arrives
 * before the host is ready waits in its field. Whichever of the two comes second triggers the
 * load. When several event fields are set, a fixed priority order picks the fragment, and the flag
 * is cleared so a second root fragment is not loaded.
 */
package com.cm.sjy.ui.remote.browser;

import android.os.Bundle;

import com.cm.sjy.base.FullScreenActivity;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.event.StartFileBrowseStickyEvent;
import com.cm.sjy.ui.dynamic.DynamicBrowserFragment;
import com.cm.sjy.ui.dynamic.model.DynamicOneTabItem;
import com.cm.sjy.ui.local.localimg.BakFileBrowserFragment;
import com.cm.sjy.ui.local.localimg.BakLocalBrowserStickyEvent;
import com.cm.sjy.ui.photoalbum.PhotoAlbumFileBrowserFragment;
import com.cm.sjy.ui.photoalbum.model.AlbumsBean;
import com.cm.sjy.utils.LogUtils;
import com.cm.weixiangji.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 根据收到的粘性事件加载对应的文件浏览界面
 */
public class FileBrowserActivity extends FullScreenActivity {


    /**
     * Set by initFragments and cleared after a fragment is loaded. While it is false,
     * initEventFragments does nothing, which covers both an event that arrives early and a repeat
     * load.
     */
    private boolean initFragments = false;
    /**
     * Stored by its handler. initEventFragments checks these in the order album, dynamic, bak
     * local, local, ex, start file, so when more than one is set the earliest in that order wins.
     */
    StartFileBrowseStickyEvent startFileBrowseStickyEvent;
    ExFileBrowserStickyEvent exFileBrowserStickyEvent;
    LocalFileBrowserStickyEvent localFileBrowserStickyEvent;
    BakLocalBrowserStickyEvent bakLocalBrowserStickyEvent;
    StartAlbumBrowseStickyEvent startAlbumBrowseStickyEvent;
    DynamicBrowseStickyEvent dynamicBrowseStickyEvent;

    @Override
    protected int getContentView() {
        LogUtils.i("bak file browser-----getContentView");
        return R.layout.activity_base_nofitssystemwindows;
    }


    /**
     * 远程文件浏览界面
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onStartFileBrowseStickyEvent(StartFileBrowseStickyEvent startFileBrowseStickyEvent) {
        try {
            // Removing the sticky copy keeps it from being delivered again on a later
            // registration. Unregistering after the load attempt stops this activity from taking
            // in a second event.
            EventBus.getDefault().removeStickyEvent(StartFileBrowseStickyEvent.class);
            this.startFileBrowseStickyEvent = startFileBrowseStickyEvent;
            initEventFragments();
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onExFileBrowserStickyEvent(ExFileBrowserStickyEvent exFileBrowserStickyEvent) {
        try {
            EventBus.getDefault().removeStickyEvent(ExFileBrowserStickyEvent.class);
            this.exFileBrowserStickyEvent = exFileBrowserStickyEvent;
            initEventFragments();
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    //下载和上传列表
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLocalFileBrowserStickyEvent(LocalFileBrowserStickyEvent localFileBrowserStickyEvent) {
        try {
            // Follows the same remove, store, load, unregister sequence as the other handlers. The
            // isUpload flag on this event later chooses the upload or the download viewer.
            EventBus.getDefault().removeStickyEvent(LocalFileBrowserStickyEvent.class);
            this.localFileBrowserStickyEvent = localFileBrowserStickyEvent;
            initEventFragments();
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onBakLocalBrowserStickyEvent(BakLocalBrowserStickyEvent bakLocalBrowserStickyEvent) {
        try {
            EventBus.getDefault().removeStickyEvent(BakLocalBrowserStickyEvent.class);
            this.bakLocalBrowserStickyEvent = bakLocalBrowserStickyEvent;
            initEventFragments();
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onStartAlbumBrowseStickyEvent(
            StartAlbumBrowseStickyEvent startAlbumBrowseStickyEvent) {
        try {
            LogUtils.i("bak file browser-----onStartAlbumBrowseStickyEvent");
            EventBus.getDefault().removeStickyEvent(StartAlbumBrowseStickyEvent.class);
            this.startAlbumBrowseStickyEvent = startAlbumBrowseStickyEvent;
            initEventFragments();
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDynamicBrowseStickyEvent(
            DynamicBrowseStickyEvent dynamicBrowseStickyEvent) {
        try {
            LogUtils.i("browser-----onDynamicBrowseStickyEvent");
            EventBus.getDefault().removeStickyEvent(DynamicBrowseStickyEvent.class);
            this.dynamicBrowseStickyEvent = dynamicBrowseStickyEvent;
            initEventFragments();
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    @Override
    protected void initView() {
    }


    @Override
    protected void initFragments(Bundle savedInstanceState) {
        // Setting the flag and then calling initEventFragments loads a fragment from any event
        // that was received before this point.
        super.initFragments(savedInstanceState);
        LogUtils.i("bak file browser-----initFragments");
        initFragments = true;
        initEventFragments();
    }

    /**
     * 只能初始化一次fragment
     *
     * @return 是否加载了fragment
     */
    private boolean initEventFragments() {
        LogUtils.i("bak file browser-----initEventFragments:" + initFragments);
        // Returns false while the host is not ready or after a fragment was already loaded. Any
        // stored event stays in its field for a later call.
        if (!initFragments) {
            return false;
        }
        if (startAlbumBrowseStickyEvent != null) {
            loadRootFragment(PhotoAlbumFileBrowserFragment.newInstance(
                    startAlbumBrowseStickyEvent.addDataId, startAlbumBrowseStickyEvent.items,
                    startAlbumBrowseStickyEvent.currentItem, startAlbumBrowseStickyEvent.albumModel,
                    startAlbumBrowseStickyEvent.allSize));
            // Dereferences currentItem and items, so an album event must carry both as non-null.
            LogUtils.i("bak file browser" + startAlbumBrowseStickyEvent.currentItem.getFileId()
                    + "  event.items:" + startAlbumBrowseStickyEvent.items.size());
            // Clearing the flag turns later calls into no-ops, so only one root fragment is
            // loaded.
            initFragments = false;
            return true;
        } else if (dynamicBrowseStickyEvent != null) {
            loadRootFragment(DynamicBrowserFragment.newInstance(dynamicBrowseStickyEvent));
            initFragments = false;
            return true;
        } else if (bakLocalBrowserStickyEvent != null) {
            loadRootFragment(BakFileBrowserFragment
                    .newInstance(bakLocalBrowserStickyEvent.currentItem,
                            bakLocalBrowserStickyEvent.xPhotos));
            LogUtils.i("bak file browser");
            initFragments = false;
            return true;
        } else if (localFileBrowserStickyEvent != null) {
            //上传或下载列表
            if (localFileBrowserStickyEvent.isUpload) {
                loadRootFragment(UploadTaskFileBrowserFragment
                        .newInstance(localFileBrowserStickyEvent.items,
                                localFileBrowserStickyEvent.currentItem));
            } else {
                loadRootFragment(DownloadTaskFileBrowserFragment
                        .newInstance(localFileBrowserStickyEvent.items,
                                localFileBrowserStickyEvent.currentItem));
            }
            LogUtils.i("browser");
            initFragments = false;
            return true;
        } else if (exFileBrowserStickyEvent != null) {
            //分类类型
            loadRootFragment(ExFileBrowserFragment
                    .newInstance(exFileBrowserStickyEvent.items,
                            exFileBrowserStickyEvent.currentItem,
                            exFileBrowserStickyEvent.classficationBean,
                            exFileBrowserStickyEvent.hideBottom));
            LogUtils.i("browser");
            initFragments = false;
            return true;
        } else if (startFileBrowseStickyEvent != null) {
            // pageTag stays 0 when mBundle is null or has no "pageTag" entry.
            long pageTag = 0;
            if (mBundle != null) {
                pageTag = mBundle.getLong("pageTag", 0);
            }
            List<BaseFileItem> _items = startFileBrowseStickyEvent.items;
            BaseFileItem _currentItem = startFileBrowseStickyEvent.currentItem;
            String _diskSerial = startFileBrowseStickyEvent.diskSerial;
            boolean _hideBottom = startFileBrowseStickyEvent.hideBottom;
            String _mFromDataFm = startFileBrowseStickyEvent.mFromDataFm;
            loadRootFragment(BaseFileBrowserFragment.newInstance(getClassBean(), _items,
                    _currentItem, _diskSerial, _hideBottom, pageTag, _mFromDataFm));
            LogUtils.i("browser");
            initFragments = false;
            return true;
        }
        // No event is stored yet, so nothing is loaded and the flag stays set for the next handler
        // call.
        return false;
    }

    /**
     * 万能列表界面
     */
    public static class DynamicBrowseStickyEvent {

        /**
         * The whole event is passed to DynamicBrowserFragment.newInstance, so every field here
         * reaches that fragment.
         */
        public ClassficationBean classficationBean;
        public List<BaseFileItem> items;
        public BaseFileItem currentItem;
        public DynamicOneTabItem dynamicOneTabItem;
        public Object object;

        public DynamicBrowseStickyEvent(DynamicOneTabItem dynamicOneTabItem, Object object,
                                        List<BaseFileItem> items, BaseFileItem currentItem,
                                        ClassficationBean classficationBean) {
            this.items = items;
            this.currentItem = currentItem;
            this.dynamicOneTabItem = dynamicOneTabItem;
            this.object = object;
            this.classficationBean = classficationBean;
        }


    }

    /**
     * Carries the arguments for PhotoAlbumFileBrowserFragment.newInstance. The constructor always
     * sets allSize, so its 0 initializer is replaced.
     */
    public static class StartAlbumBrowseStickyEvent {

        public long addDataId;
        public AlbumsBean albumModel;
        public List<BaseFileItem> items;
        public int allSize = 0;
        public BaseFileItem currentItem;

        public StartAlbumBrowseStickyEvent(long addDataId, AlbumsBean albumModel,
                                           List<BaseFileItem> items, int allSize,
                                           BaseFileItem currentItem) {
            this.addDataId = addDataId;
            this.albumModel = albumModel;
            this.items = items;
            this.allSize = allSize;
            this.currentItem = currentItem;
        }
    }

}
