/*
 * Builds a one-page-per-file pager from the subclass's list and start file, keeps the title and
 * bottom bar on the shown file, and sends page buttons and bottom menu taps to actions that
 * subclasses can override. initView creates the adapter by reflection, loads a copy of the list
 * and scrolls to the start file. initData then builds the bottom bar and shows the current file.
 * showCurrentItem is the shared refresh: initData, page changes and remove all use it to set the
 * adapter's current item, the title and refreshChildUi. RefreshHandler and RemoveHandler turn
 * action results into a page refresh or the removal of the file.
 */
package com.cm.sjy.base;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cm.sjy.adapter.CMViewHolder;
import com.cm.sjy.adapter.browser.AbsFileBrowserAdapter;
import com.cm.sjy.base.v3.FileDetailDialog;
import com.cm.sjy.bean.BottomMenuBean;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.item.AbsFileItem;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.data.http.ComplexActionCallback;
import com.cm.sjy.event.StatusBarEvent;
import com.cm.sjy.ui.ikj.AudioPlayerManager;
import com.cm.sjy.ui.ikj.VideoActivity;
import com.cm.sjy.utils.CMDownLoadFileHelper;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.weixiangji.R;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;

import java.io.File;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import xiao.free.horizontalrefreshlayout.HorizontalRefreshLayout;

/**
 * 文件浏览页基类: the files of a list shown one per page (pictures, videos, music, documents),
 * starting at the file that was tapped, with the title of the shown file on top and the actions
 * for it in the bottom bar. A tap on a picture shows or hides the bars (full screen).
 */
public abstract class AbsFileBrowserFragment<Item extends AbsFileItem, Adapter extends AbsFileBrowserAdapter<Item>>
        extends BaseSupportFragment {

    @ViewInject(R.id.horizontal_refresh_layout)
    protected HorizontalRefreshLayout horizontal_refresh_layout;
    @ViewInject(R.id.recyclerView)
    protected RecyclerViewPager mRecyclerViewPager;

    /**
     * Set in initView; getCurrentFileItem, notifyCurrentItem, remove and setFullScreen treat a
     * null adapter as an empty browser.
     */
    protected Adapter mAdapter;
    /** 浏览的分类 */
    protected ClassficationBean mClassBean;
    /** 隐藏底部操作 */
    protected boolean hideOper = false;
    /** 打开浏览页的列表, answered with BrowserLoadDatasEvent */
    protected long pageTag = 0;
    /** 全屏(隐藏标题与底部栏) */
    protected boolean fullScreen = false;

    @Override
    protected int getContentView() {
        return R.layout.fragment_file_browser_album;
    }

    /** 要浏览的文件 */
    protected abstract List<Item> getArgumentsData();

    /** 先显示的文件 */
    protected abstract Item getArgumentsCurrentItem();

    /** The path of the file on the phone (a cached or downloaded copy). */
    protected abstract String getCurrentFilePath(Item item);

    /** 下载 the files. */
    protected abstract void download(List<Item> items);

    /**
     * The adapter of the pages; by default one of the adapter class this browser is declared
     * with.
     */
    @SuppressWarnings("unchecked")
    protected Adapter getAdapter() {
        // Walks up from the concrete class to the declaration that extends AbsFileBrowserFragment
        // with type arguments, then creates the second argument with its no-argument constructor.
        // For MyBrowser extends AbsFileBrowserFragment<MyItem, MyAdapter>, and for any subclass of
        // MyBrowser, the result is a new MyAdapter.
        try {
            Type type = getClass().getGenericSuperclass();
            Class<?> clazz = getClass();
            // A subclass declared without type arguments has a plain Class as its generic
            // superclass, so the loop moves past it to its parent.
            while (!(type instanceof ParameterizedType) || !AbsFileBrowserFragment.class.equals(((ParameterizedType) type).getRawType())) {
                clazz = clazz.getSuperclass();
                type = clazz.getGenericSuperclass();
            }
            Type adapterType = ((ParameterizedType) type).getActualTypeArguments()[1];
            // The argument must be a plain class with an accessible no-argument constructor; a
            // type variable, a missing constructor or a failed construction ends in the
            // IllegalStateException below.
            return (Adapter) ((Class<?>) adapterType).newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("no adapter for " + getClass().getName(), e);
        }
    }

    @Override
    protected void initView() {
        mClassBean = getClassBean();
        mBottomBar = mRootView.findViewById(R.id.v2_bottom_toolbar);
        mAdapter = getAdapter();
        List<Item> data = getArgumentsData();
        Item current = getArgumentsCurrentItem();
        // -1 when there is no list or when the start file is not in it (indexOf compares with
        // equals).
        int position = data == null ? -1 : data.indexOf(current);
        mAdapter.mCurrentItem = current;
        // The adapter gets its own copy, so remove() never changes the list the subclass returned;
        // a null list becomes an empty pager.
        mAdapter.setNewData(data == null ? new ArrayList<>() : new ArrayList<>(data));
        mAdapter.bindToRecyclerView(mRecyclerViewPager);
        mAdapter.setOnItemChildClickListener(this::onItemChildClick);
        // Each page change goes through pageChange, which subclasses can override; by default it
        // refreshes the current file.
        mRecyclerViewPager.addOnPageChangedListener((oldPosition, newPosition) -> pageChange(oldPosition, newPosition));
        // Page 0 is shown already, and -1 leaves the pager on the first page.
        if (position > 0) {
            mRecyclerViewPager.scrollToPosition(position);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        if (mBottomBar != null) {
            // With hideOper the menu stays empty and the bar is hidden below; otherwise the
            // subclass fills an empty list.
            List<BottomMenuBean> beans = hideOper ? new ArrayList<>() : getBottomMenuBean(new ArrayList<>());
            mBottomBar.initBottomToolbar(beans, new OnItemClickListener() {
                @Override
                public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                    bottomMenuAction((BottomMenuBean) adapter.getItem(position));
                }
            });
            mBottomBar.mOnBottomBarClick = this::onBottomClick;
            MethodUtils.setVisible(mBottomBar, !hideOper && !beans.isEmpty());
        }
        // Runs after the bottom bar is built, so an override of refreshChildUi finds the bar in
        // place.
        showCurrentItem();
    }

    /**
     * Does nothing on an empty browser; otherwise it points the adapter, the title and the child
     * UI at the shown page.
     */
    private void showCurrentItem() {
        Item item = getCurrentFileItem();
        if (item == null) {
            return;
        }
        mAdapter.mCurrentItem = item;
        setV3CenterTitle(item.name);
        refreshChildUi();
    }

    /**
     * 页面切换
     */
    protected void pageChange(int oldIndex, int newIndex) {
        showCurrentItem();
    }

    /**
     * 刷新与当前文件有关的界面 (bottom bar, title extras)
     */
    protected void refreshChildUi() {
    }

    /** 底部菜单 */
    protected List<BottomMenuBean> getBottomMenuBean(List<BottomMenuBean> bottomMenuBeans) {
        return bottomMenuBeans;
    }

    /** 底部栏按钮 (index of the button) */
    protected void onBottomClick(View view, int position) {
        onBottomClickToBottomMenuBean(view, this::bottomMenuAction);
    }

    /** 底部菜单动作 */
    protected void bottomMenuAction(BottomMenuBean bottomMenuBean) {
    }

    /**
     * The menu entry of the tapped bottom bar button goes to the listener.
     */
    protected void onBottomClickToBottomMenuBean(View view, BottomMenuBeanListener listener) {
        Object tag = view == null ? null : view.getTag();
        if (tag instanceof BottomMenuBean && listener != null) {
            listener.onAdapterItemPosition((BottomMenuBean) tag);
        }
    }

    public interface BottomMenuBeanListener {
        void onAdapterItemPosition(BottomMenuBean bean);
    }

    /**
     * A bottom menu action as onAction.
     */
    public interface BottomMenuActionCallBack extends BottomMenuBeanListener {
        void onAction(BottomMenuBean bottomMenuBean);

        @Override
        default void onAdapterItemPosition(BottomMenuBean bean) {
            onAction(bean);
        }
    }

    // ------------------------------------------------------------------ current file

    public int getCurrentPosition() {
        return mRecyclerViewPager == null ? 0 : mRecyclerViewPager.getCurrentPosition();
    }

    public Item getCurrentFileItem() {
        if (mAdapter == null || mAdapter.getData().isEmpty()) {
            return null;
        }
        // The pager position is clamped into the list: with 5 files, 7 gives 4 and -1 gives 0.
        int position = Math.min(Math.max(getCurrentPosition(), 0), mAdapter.getData().size() - 1);
        return mAdapter.getItem(position);
    }

    /** 当前文件 (as a list, for the list actions) */
    public List<Item> getCurrentItems() {
        List<Item> items = new ArrayList<>();
        Item item = getCurrentFileItem();
        if (item != null) {
            items.add(item);
        }
        return items;
    }

    /** 刷新当前页 */
    public void notifyCurrentItem() {
        if (mAdapter != null) {
            // Adapter positions count header views, so the data index is shifted by the header
            // count.
            mAdapter.notifyItemChanged(getCurrentPosition() + mAdapter.getHeaderLayoutCount());
        }
    }

    /**
     * 移除当前文件 from the browser; the page closes when none is left.
     */
    public void remove() {
        if (mAdapter == null || mAdapter.getData().isEmpty()) {
            // An empty browser closes at once.
            finishActivity();
            return;
        }
        // With three files and the last one shown, index 2 is removed and the pager moves to
        // min(2, 1) = 1, the new last file; removing an inner file keeps the index, which then
        // shows the file that followed it.
        int position = Math.min(getCurrentPosition(), mAdapter.getData().size() - 1);
        mAdapter.remove(position);
        if (mAdapter.getData().isEmpty()) {
            finishActivity();
            return;
        }
        int next = Math.min(position, mAdapter.getData().size() - 1);
        mRecyclerViewPager.scrollToPosition(next);
        showCurrentItem();
    }

    // ------------------------------------------------------------------ full screen

    /**
     * 全屏: hides the title and the bottom bar.
     */
    public void setFullScreen(boolean fullScreen) {
        // The bottom bar is left alone when hideOper already keeps it hidden; the adapter gets the
        // flag so it can change its pages.
        this.fullScreen = fullScreen;
        if (mLayout_title != null) {
            MethodUtils.setVisible(mLayout_title, !fullScreen);
        }
        if (mBottomBar != null && !hideOper) {
            MethodUtils.setVisible(mBottomBar, !fullScreen);
        }
        if (mAdapter != null) {
            mAdapter.setFullScreen(fullScreen);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStatusBarEvent(StatusBarEvent event) {
        // Each event flips the state, so a second event brings the bars back.
        setFullScreen(!fullScreen);
    }

    // ------------------------------------------------------------------ page buttons

    private void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        Item item = mAdapter.getItem(position);
        if (item == null) {
            return;
        }
        // The holder lookup uses the adapter position, hence the header offset; only the reload
        // branch requires the holder to have been found.
        CMViewHolder holder = CMViewHolder.getViewHolder(mRecyclerViewPager, position + mAdapter.getHeaderLayoutCount());
        int id = view.getId();
        if (id == R.id.img_video_play) {
            onOpenVideo(item);
        } else if (id == R.id.fragment_audio_disk_layout) {
            onAudioClick(holder, item);
        } else if (id == R.id.btn_bottom_doc) {
            onDocBtnClick(holder, item);
        } else if (id == R.id.btn_bottom) {
            onOtherBtnClick(holder, item);
        } else if (id == R.id.txt_other_type) {
            onOtherTypeClick(holder, item);
        } else if (id == R.id.btn_bottom_torrent) {
            onTorrentBtnClick(holder, item);
        } else if (id == R.id.layout_load_original && holder != null) {
            mAdapter.reLoadNetImg(holder, item);
        }
    }

    /** 是否是已下载(本地)文件 */
    protected boolean isFromDownload() {
        return false;
    }

    /** 播放视频 */
    protected void onOpenVideo(Item item) {
        VideoActivity.absFileItem = item;
        VideoActivity.intentToVideo(context, item.getFileUrl(), item.name, 0L);
    }

    /**
     * 播放音乐: the music of the browser, starting with this one.
     */
    @SuppressWarnings("unchecked")
    protected void onAudioClick(CMViewHolder holder, Item item) {
        List<AbsFileItem> audios = new ArrayList<>();
        for (Item each : mAdapter.getData()) {
            // Only the audio files go to the player, in browser order, with the tapped file as the
            // one to start.
            if (each.getMime_type().startsWith("audio/")) {
                audios.add(each);
            }
        }
        AudioPlayerManager.getInstance().startMusicPlayer(audios, item);
    }

    /** 打开文档 */
    public void onDocBtnClick(CMViewHolder holder, Item item) {
        onOpenOtherFile(item);
    }

    /** 打开其他文件 */
    public void onOtherBtnClick(CMViewHolder holder, Item item) {
        onOpenOtherFile(item);
    }

    /** 用其他应用打开 */
    public void onOtherTypeClick(CMViewHolder holder, Item item) {
        onOpenOtherFile(item);
    }

    /** 种子文件 */
    public void onTorrentBtnClick(CMViewHolder holder, Item item) {
    }

    /**
     * Opens the file from its copy on the phone; a device file without one is fetched first.
     */
    protected void onOpenOtherFile(Item item) {
        String path = getCurrentFilePath(item);
        // Without a local copy, only a BaseFileItem opened in a BaseSupportActivity can be
        // fetched, and it is opened in the download callback; anything else gets the
        // cannot-preview toast.
        if (path != null && new File(path).isFile()) {
            openFileUtils().openFile(new File(path), "0");
            return;
        }
        if (item instanceof BaseFileItem && context instanceof BaseSupportActivity) {
            List<BaseFileItem> items = new ArrayList<>();
            items.add((BaseFileItem) item);
            new CMDownLoadFileHelper((BaseSupportActivity) context, file -> openFileUtils().openFile(file, "0")).downLoad(items);
        } else {
            showToast(R.string._cannot_preview_file);
        }
    }

    /**
     * 文件详情
     */
    public void toPhotoInfoActivity() {
        Item item = getCurrentFileItem();
        if (item == null) {
            return;
        }
        try {
            // A failure in building or showing the detail dialog is logged, not thrown.
            new FileDetailDialog(context, null, getCurrentFilePath(item), item).show();
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    // ------------------------------------------------------------------ action results

    /**
     * 操作结果: a success refreshes the page of the current file; an error shows the server's text
     * and its code goes to onError(int).
     */
    public class RefreshHandler implements ComplexActionCallback {

        @Override
        public void onFinish(boolean isError, String info) {
            // An error with no text shows no toast.
            if (isError) {
                if (!StringUtils.isEmptyOrNull(info)) {
                    showToast(info);
                }
            } else {
                onSuccess(info);
            }
        }

        @Override
        public void onError(int code, String info) {
            // The text is dropped here; only the code reaches the onError(int) hook, which does
            // nothing unless a subclass overrides it.
            onError(code);
        }

        protected void onSuccess(String response) {
            // Redraws only the current page, then the UI that depends on it.
            notifyCurrentItem();
            refreshChildUi();
        }

        public void onError(int errorCode) {
        }
    }

    /**
     * 操作结果: a success takes the current file out of the browser.
     */
    public class RemoveHandler extends RefreshHandler {
        @Override
        protected void onSuccess(String return_code) {
            // Reapplies the current full-screen state to the title, the bottom bar and the
            // adapter, then takes the file out, which closes the page when no file is left, and
            // calls sendRefreshAction.
            setFullScreen(fullScreen);
            remove();
            sendRefreshAction();
        }
    }
}
