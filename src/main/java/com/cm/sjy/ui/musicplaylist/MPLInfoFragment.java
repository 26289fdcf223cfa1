/*
 * Shows one music playlist as a collapsing header (title, cover decoded from base64, '#'-separated
 * label chips, description) above a paged list of its files. newInstance packs the playlist model
 * and a music-list classification bean into the arguments. initView reads the model, draws the
 * header from it at once, then asks MPLManager for fresh info and redraws on success. getData
 * pages the files by offset through MPLManager. Header taps open the editor or the add-file
 * screen, and per-file menus play or remove files. A sticky AddToMplResultEvent reloads the list.
 */
package com.cm.sjy.ui.musicplaylist;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cm.sjy.base.EditLoadMoreFragment;
import com.cm.sjy.base.LoadMoreFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.base.v3.NormalBaseActivity;
import com.cm.sjy.bean.BottomMenuBean;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.item.AbsFileItem;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.data.http.ActionWithCodeCallBack;
import com.cm.sjy.dialog.NormalListDialog;
import com.cm.sjy.protocol.CMFile;
import com.cm.sjy.protocol.response.GetFileFromClassForDateV3Resp;
import com.cm.sjy.ui.ikj.AudioPlayerManager;
import com.cm.sjy.ui.musicplaylist.adapter.MPLFileListAdapter;
import com.cm.sjy.ui.musicplaylist.model.MusicPlayListModel;
import com.cm.sjy.ui.musicplaylist.service.MPLBitmapUtil;
import com.cm.sjy.ui.musicplaylist.service.MPLManager;
import com.cm.sjy.ui.photoalbum.utils.DataUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.utils.gson.GsonUtils;
import com.cm.sjy.widget.RadiusImageviews;
import com.cm.sjy.widget.WordWrapView;
import com.cm.sjy.config.ListType;
import com.cm.sjy.utils.Constants;
import com.cm.weixiangji.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Editable load-more list of playlist files backed by MPLFileListAdapter, with a header built from
 * musicPlayListModel.
 */
public class MPLInfoFragment extends EditLoadMoreFragment<MPLFileListAdapter> {
    private LinkedHashMap<Integer, BaseFileItem> items = new LinkedHashMap<>();
    /**
     * Starts as the copy passed in the arguments and is replaced by the server response in
     * loadMplInfo; the header, the click targets and paging (by its id) all read it.
     */
    MusicPlayListModel musicPlayListModel;


    @ViewInject(R.id.appbar)
    AppBarLayout appBarLayout;
    @ViewInject(R.id.collapsing_layout)
    CollapsingToolbarLayout collapsingToolbarLayout;

    /**
     * The model goes under "DATA", which initView reads back. The classification bean is typed
     * MUSIC_LIST with column$1 so the list shares the music-list setup.
     */
    public static MPLInfoFragment newInstance(MusicPlayListModel musicPlayListModel) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("DATA", musicPlayListModel);
        MPLInfoFragment mplInfoFragment = new MPLInfoFragment();

        ClassficationBean classficationBean = new ClassficationBean();
        classficationBean.setClassficationType(Constants.CFileType.MUSIC_LIST);
        classficationBean.column = ListType.column$1;
        bundle.putSerializable("getFileListFromClassType", classficationBean);
        mplInfoFragment.setArguments(bundle);
        return mplInfoFragment;
    }

    @Override
    protected void initToolbar(View view) {
        super.initToolbar(view);
        setBack();
        setNavigationIcon(R.drawable.common_arrows_left_whtie);
    }

    @Override
    protected int getMenuLayoutResId() {
        return R.menu.menu_album_info_edit;
    }

    @Override
    protected void initView() {
        super.initView();
        // Arguments are never null here when the fragment comes from newInstance; this must run
        // before initMplInfo, which dereferences the model.
        musicPlayListModel = (MusicPlayListModel) getArguments().getSerializable("DATA");
        setV3CenterTitle(R.string.music_list_info_title);
        ((CollapsingToolbarLayout.LayoutParams) mToolbar.getLayoutParams()).topMargin = WorkApp.statusBarHeight;
        collapsingToolbarLayout.setExpandedTitleColor(getColor(R.color.white));
        collapsingToolbarLayout.setCollapsedTitleTextColor(getColor(R.color.page_toolbar_title_color));
        setEmptyViewNoCenter(R.dimen.dp20);
        setEmptyViewContent(MethodUtils.getString(R.string.music_list_info_list_empty));
        setMultiStateViewbgRes(R.color.white);
        // Drawing the passed-in copy first keeps the header filled while loadMplInfo's request is
        // in flight.
        initMplInfo();
        loadMplInfo();
    }

    /**
     * On success the JSON reply replaces the model, and the header is redrawn. On failure nothing
     * changes and the header keeps the older data.
     */
    private void loadMplInfo() {
        MPLManager.instance().getPlaylistInfo(musicPlayListModel, new ActionWithCodeCallBack() {
            @Override
            protected void onFinish(int errCode, String errMsg, String content) {
                if (isSuccess()) {
                    MusicPlayListModel model = GsonUtils.createGson().fromJson(content, MusicPlayListModel.class);
                    musicPlayListModel = model;
                    // Lets the playlist overview update its entry for this playlist without a
                    // reload of its own.
                    EventBus.getDefault().post(new MPLAllListFragment.MusicPlayListRefreshActionEvent().setModel(model));
                    initMplInfo();
                }
            }
        });
    }

    /**
     * Can run more than once (initView, then after loadMplInfo), so each branch sets or clears its
     * view rather than appending.
     */
    private void initMplInfo() {
        info_name.setText(musicPlayListModel.getTitle());
        // An empty image string leaves whatever bitmap the view already shows.
        if (!StringUtils.isEmptyOrNull(musicPlayListModel.getPageImg())) {
            info_image.setImageBitmap(MPLBitmapUtil.base64ToBitmap(musicPlayListModel.getPageImg()));
        }
        if (!StringUtils.isEmptyOrNull(musicPlayListModel.getLabel())) {
            // "rock#jazz" gives two chips; a leading '#' keeps an empty first element, since
            // String.split drops only trailing empty strings.
            String[] ss = musicPlayListModel.getLabel().split("#");
            // Clearing first stops a second call from duplicating the chips.
            info_label.removeAllViews();
            info_label.setPaddingVer(0);
            for (int i = 0; i < ss.length; i++) {
                TextView textView = (TextView) context.getLayoutInflater().inflate(R.layout.views_mpl_info_label_item, null, false);
                textView.setText(ss[i]);
                info_label.addView(textView);
            }
            info_label.setVisibility(View.VISIBLE);
        } else {
            info_label.setVisibility(View.GONE);
        }
        // With no description the field shows an edit prompt instead, which also acts as a tap
        // target for the editor.
        if (!StringUtils.isEmptyOrNull(musicPlayListModel.getDes())) {
            info_desc.setText(MethodUtils.getString(R.string.music_list_info_desc, musicPlayListModel.getDes()));
        } else {
            info_desc.setText(MethodUtils.getString(R.string.music_list_info_edit));
        }
    }

    @ViewInject(R.id.info_name)
    TextView info_name;
    @ViewInject(R.id.info_image)
    RadiusImageviews info_image;
    @ViewInject(R.id.info_label)
    WordWrapView info_label;
    @ViewInject(R.id.info_desc)
    TextView info_desc;

    /**
     * xUtils binds this one handler to the three header views and the two action buttons.
     */
    @Event(
            value = {
                    R.id.info_name, R.id.info_image,
                    R.id.info_desc, R.id.mpl_info_add_file, R.id.mpl_info_play_all},
            type = View.OnClickListener.class
    )
    private void onClick(final View view) {
        // The double-tap guard is keyed by view id, so rapid taps on the same control are dropped.
        if (ViewClickUtil.isFastDoubleClick(view.getId())) {
            return;
        }
        switch (view.getId()) {
            case R.id.info_name:
            case R.id.info_image:
            case R.id.info_desc:
                // Name, cover and description all open the same edit screen with the current
                // model.
                NormalBaseActivity.startActivity(getSupportActivity(),
                        MPLInfoEditFragment.newInstance(musicPlayListModel), new boolean[]{false});
                break;
            case R.id.mpl_info_add_file:
                ChooseFileToMplFragment.start(context, musicPlayListModel);
                break;
            case R.id.mpl_info_play_all:
                // Copies only the pages loaded so far; an empty list does nothing, and playback
                // starts at the first file.
                List<AbsFileItem> list = new ArrayList<>(mAdapter.getData());
                if (list.isEmpty()) {
                    return;
                }
                AudioPlayerManager.getInstance().startMusicPlayer(list, list.get(0), false);
                // Tags the shared classification bean with this playlist before handing it to the
                // player manager, so the player knows which playlist it is playing.
                mClassficationbean.playListModel = musicPlayListModel;
                AudioPlayerManager.getInstance().mClassficationbean = mClassficationbean;
                break;
        }
    }

    MenuItem editBtn;

    @Override
    protected List<BottomMenuBean> getBottomMenuBean(List<BottomMenuBean> bottomMenuBeans) {
        // Returns an empty list, so edit mode shows no bottom actions.
        return new ArrayList<>();
    }

    @Override
    protected MPLFileListAdapter initAdapter() {
        MPLFileListAdapter mplFileListAdapter = new MPLFileListAdapter();
        mplFileListAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the row's img_select child opens the per-file menu; other child clicks are
                // ignored.
                if (view.getId() == R.id.img_select) {
                    mplFileInfoAction(position);
                }
            }
        });
        return mplFileListAdapter;
    }


    @Override
    protected void getData() {
        // Page 1 starts at offset 0. Later pages start at the count already in the adapter, e.g.
        // 40 loaded gives start 40 with 20 more requested.
        pageSize = 20;
        int start = 0;
        if (pageNo != 1) {
            start = mAdapter.getData().size();
        }
        MPLManager.instance().getPlaylistFileList(musicPlayListModel.getId(), start, pageSize, HttpInter(new LoadMoreFragment.Back<BaseFileItem>() {
            @Override
            public void onSuccess() {

            }

            @Override
            public List<BaseFileItem> responseToListPathEntity(String responce) {
                // The reply is parsed as GetFileFromClassForDateV3Resp, and each CMFile in
                // listPath is converted to a local BaseFileItem.
                GetFileFromClassForDateV3Resp getFileFromClassForDateV3Resp = GsonUtils.createGson().fromJson(responce, GetFileFromClassForDateV3Resp.class);
                List<BaseFileItem> tmps = new ArrayList<>();
                for (CMFile item : getFileFromClassForDateV3Resp.listPath) {
                    BaseFileItem tmp = new BaseFileItem();
                    DataUtils.convert2LocalFileItem(item, tmp);
                    tmps.add(tmp);
                }
                return tmps;
            }
        }));
    }

    @Override
    protected void calToalPage(int size) {
        // A full page (size 20 or more) adds one page so another load may follow; a short page,
        // e.g. 13, leaves totalPage alone and ends paging.
        if (size >= pageSize) {
            totalPage++;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Before the menu is inflated there is no edit item to look up.
        if (menu.size() == 0) {
            return;
        }
        editBtn = menu.findItem(R.id.item_album_edit);
        // Reapplies icons for the last known collapse offset now that editBtn may exist.
        setToolBarIcon(collapsingToolbarLayoutOffset);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (ViewClickUtil.isFastDoubleClick(item.getItemId())) {

        }
        return true;
    }


    /**
     * 最近一次设置工具栏图标时的偏移量
     */

    private int collapsingToolbarLayoutOffset = 0;

    /**
     * Stores the offset so onPrepareOptionsMenu and onSupportVisible can restore the icons later;
     * editBtn is null until the menu is prepared.
     */
    private void setToolBarIcon(int verticalOffset) {
        collapsingToolbarLayoutOffset = verticalOffset;
        System.out.println("setToolBarIcon:" + verticalOffset);
        if (verticalOffset > -100) {
            if (editBtn != null) {
                editBtn.setIcon(R.drawable.menu_more_black);
            }
            setNavigationIcon(R.drawable.common_arrows_left);
        } else {
            if (editBtn != null) {
                editBtn.setIcon(R.drawable.menu_more_black);
            }
            setNavigationIcon(R.drawable.common_arrows_left);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_music_play_info;
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Returning to this fragment resets the toolbar icons that another screen may have
        // changed.
        setToolBarIcon(collapsingToolbarLayoutOffset);
    }

    /**
     * Opens a three-action sheet for the file at the given adapter position; action indexes follow
     * the order the entries are added in datas.
     */
    private void mplFileInfoAction(int position) {
        NormalListDialog normalListDialog = new NormalListDialog(context, new NormalListDialog.OnDialogListener() {
            @Override
            public void onItemClick(int actionPosition) {
                // The item is read when an action is chosen, using the position captured when the
                // menu opened.
                BaseFileItem baseFileItem = mAdapter.getData().get(position);
                switch (actionPosition) {
                    case 0://播放音乐
                        List<AbsFileItem> plays = new ArrayList<>();
                        plays.add(baseFileItem);
                        // Plays just this file as a one-item queue.
                        AudioPlayerManager.getInstance().startMusicPlayer(plays, baseFileItem, false);
                        break;
                    case 1://信息
                        break;
                    case 2://移除
                        // The adapter row is removed only after the server confirms. If that
                        // empties the list, onRefresh reloads it so the empty state can show.
                        MPLManager.instance().delRelatePlaylist(musicPlayListModel.getId(), baseFileItem.rid, new ActionWithCodeCallBack(context, true, true) {

                            @Override
                            protected void onFinish(int errCode, String errMsg, String content) {
                                if (isSuccess()) {
                                    mAdapter.remove(position);
                                    if (mAdapter.getData().isEmpty()) {
                                        onRefresh();
                                    }
                                }
                            }
                        });
                        break;
                }
            }

            @Override
            public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> beanList) {
                // This order fixes the indexes: 0 play, 1 info, 2 remove (shown in red).
                beanList.add(new NormalListDialog.BottomActionPopBean(getStr(R.string.mpl_info_file_menu_play)));
                beanList.add(new NormalListDialog.BottomActionPopBean(getStr(R.string.mpl_info_file_menu_info)));
                beanList.add(new NormalListDialog.BottomActionPopBean(getStr(R.string.mpl_info_file_menu_remove)).setActionNameColor(R.color.red));
                return super.datas(beanList);
            }
        });
        normalListDialog.show();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void OnAddToMplResultEvent(AddToMplResultEvent e) {
        // The sticky event is removed first so it is not delivered again on the next registration;
        // then the list reloads to show the newly added files.
        EventBus.getDefault().removeStickyEvent(e);
        onRefresh();
    }

    public static class AddToMplResultEvent {

    }
}
