/*
 * Shows one photo album as a paged, date-sectioned grid under a collapsing header, and handles the
 * album's management actions. newInstance packs the album model and a grid classification into the
 * arguments, and initView reads the model back. getHttpData then requests each page of files, and
 * on page 1 it also reloads the album's details through loadAlbumInfo.
 * convertResponse2ListPathEntity turns each page into header and item sections, grouping files by
 * formatted time; sectionTitle, sectionId and section carry over between pages and reset on page
 * 1. The items map feeds the rotating header image. Menus, confirm dialogs and sticky EventBus
 * events drive edits, deletion, member removal and refreshes.
 */
package com.cm.sjy.ui.photoalbum;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cm.sjy.adapter.BaseFileESAdapter;
import com.cm.sjy.base.BaseFileFragment;
import com.cm.sjy.base.EditSectionAdapter;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.BottomMenuBean;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.bean.section.BaseFileSection;
import com.cm.sjy.data.http.ActionCallback;
import com.cm.sjy.data.http.ActionWithCodeCallBack;
import com.cm.sjy.dialog.EditInfoDialog;
import com.cm.sjy.dialog.NormalListDialog;
import com.cm.sjy.event.EditToolbarVisibleEvent;
import com.cm.sjy.protocol.CMFile;
import com.cm.sjy.ui.dynamic.service.DynamicService;
import com.cm.sjy.ui.photoalbum.model.AlbumModel;
import com.cm.sjy.ui.photoalbum.model.AlbumsBean;
import com.cm.sjy.ui.photoalbum.model.UserInfosBean;
import com.cm.sjy.ui.photoalbum.service.AlbumInfoFileListReq;
import com.cm.sjy.ui.photoalbum.service.AlbumInfoFileListResp;
import com.cm.sjy.ui.photoalbum.service.DeleteAlbumReq;
import com.cm.sjy.ui.photoalbum.service.ExitFamilyAlbumReq;
import com.cm.sjy.ui.photoalbum.service.ModifyAlbumReq;
import com.cm.sjy.ui.photoalbum.service.PhotoService;
import com.cm.sjy.ui.photoalbum.utils.DataUtils;
import com.cm.sjy.ui.photoalbum.views.AlbumInfoFileOwerHeadImageView;
import com.cm.sjy.ui.photoalbum.views.AutoImageSwitch;
import com.cm.sjy.ui.remote.BottomActionHelper;
import com.cm.sjy.ui.remote.browser.FileBrowserActivity;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.CMItemDecUtils;
import com.cm.sjy.utils.CMStickyHeadHelper;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.utils.gson.GsonUtils;
import com.cm.sjy.widget.CMBottomBar;
import com.cm.sjy.widget.NoBugGridLayoutManager;
import com.cm.sjy.config.ListType;
import com.cm.sjy.utils.Constants;
import com.cm.weixiangji.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.oubowu.stickyitemdecoration.StickyHeadContainer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Fits an album page onto BaseFileFragment's paging, edit mode and bottom-bar plumbing, using
 * BaseFileSection rows built from AlbumInfoFileListResp pages and shown by BaseFileESAdapter.
 */
public class PhotoAlbumInfoFragment extends BaseFileFragment<BaseFileSection, AlbumInfoFileListResp, BaseFileESAdapter> {
    /**
     * Mirrors the header of the section at the top of the list; filled in by initStickyHead's data
     * callback.
     */
    @ViewInject(R.id.shc)
    StickyHeadContainer container;
    @ViewInject(R.id.appbar)
    AppBarLayout appBarLayout;
    /**
     * Filled from the freshly loaded AlbumsBean in loadAlbumInfo.
     */
    @ViewInject(R.id.file_owers_head)
    AlbumInfoFileOwerHeadImageView file_owers_head;
    @ViewInject(R.id.collapsing_layout)
    CollapsingToolbarLayout collapsingToolbarLayout;
    /**
     * A floating bar with a single add action, separate from the edit-mode mBottomBar; its
     * visibility goes through showOrHideAddToolbar.
     */
    @ViewInject(R.id.add_bottom_toolbar)
    CMBottomBar addToolBar;
    @ViewInject(R.id.auto_image_switch)
    AutoImageSwitch auto_image_switch;
    @ViewInject(R.id.album_follow)
    TextView album_follow;
    /**
     * initView sets its height to the status bar height.
     */
    @ViewInject(R.id.toolbar_edit_action_space)
    Space toolbar_edit_action_space;
    /**
     * Looked up in onPrepareOptionsMenu and null until then, or when the inflated menu has no
     * item_album_edit; setToolBarIcon checks for null before using it.
     */
    MenuItem editBtn;
    /**
     * Expected to be non-null: initView, initEmptyContent and the network callbacks call its
     * getters directly; loadAlbumInfo swaps in a new AlbumsBean.
     */
    AlbumModel albumModel;
    @ViewInject(R.id.ablum_Name)
    TextView ablum_Name;
    @ViewInject(R.id.ablum_number)
    TextView ablum_number;

    /**
     * Header text of the last section built; it survives between pages, so a page whose first file
     * falls in the same period continues that section instead of adding a second header.
     */
    private String sectionTitle;
    /**
     * File id to item, in insertion order, accumulated over every loaded page and cleared on page
     * 1; a repeated id replaces the value but keeps its original position. Its values feed the
     * header image switcher.
     */
    private LinkedHashMap<Integer, BaseFileItem> items = new LinkedHashMap<>();

    /**
     * Stores the model under "ALBUM_MODEL" only when it is non-null, together with a
     * classification bean of type HOME_ALBUM whose column value is ListType.grid$3.
     */
    public static PhotoAlbumInfoFragment newInstance(Serializable albumModel) {
        Bundle args = new Bundle();
        if (albumModel != null) {
            args.putSerializable("ALBUM_MODEL", albumModel);
        }
        PhotoAlbumInfoFragment fragment = new PhotoAlbumInfoFragment();

        ClassficationBean classficationBean = new ClassficationBean();
        classficationBean.setClassficationType(Constants.CFileType.HOME_ALBUM);
        classficationBean.column = ListType.grid$3;
        args.putSerializable("getFileListFromClassType", classficationBean);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initToolbar(View v) {
        super.initToolbar(v);
        setBack();
        setNavigationIcon(R.drawable.common_arrows_left_whtie);
    }

    @Override
    protected void initView() {
        // Pads the edit action area by the status bar height so it sits below the status bar.
        toolbar_edit_action_space.getLayoutParams().height = WorkApp.statusBarHeight;
        // Assigned before super.initView, so any overridden hook run from it that reads albumModel
        // already sees a model.
        albumModel = (AlbumModel) getArguments().getSerializable("ALBUM_MODEL");

        super.initView();
        ((CollapsingToolbarLayout.LayoutParams) mToolbar.getLayoutParams()).topMargin = WorkApp.statusBarHeight;
        setTitleName();
        collapsingToolbarLayout.setExpandedTitleColor(getColor(R.color.white));
        collapsingToolbarLayout.setCollapsedTitleTextColor(getColor(R.color.page_toolbar_title_color));
        // lastOffset starts at -100, so the first callback updates the icons unless its offset is
        // exactly -100; later callbacks only act when the offset really changed.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            private int lastOffset = -100;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (lastOffset != verticalOffset) {
                    lastOffset = verticalOffset;
                    setToolBarIcon(lastOffset);
                }
            }
        });
        // Placeholder header image chosen by the album's subject; setSwitchImage replaces it once
        // files are loaded.
        auto_image_switch.setImageResource(PhotoService.getAlbumInfoTopImage(albumModel.getAlbumsBean().getSubject()));
        // The edit bottom bar stays hidden until edit mode shows it.
        MethodUtils.setVisible(mBottomBar, false);

        // Hides the add bar while the list is dragging or settling and shows it again when
        // scrolling goes idle; nothing happens while the adapter is empty, so the empty-view state
        // is left alone.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (!mAdapter.getData().isEmpty()) {
                    // For example, SCROLL_STATE_DRAGGING gives shown = true, which hides the bar;
                    // SCROLL_STATE_IDLE gives false, which shows it.
                    boolean shown = newState != RecyclerView.SCROLL_STATE_IDLE;
                    showOrHideAddToolbar(shown);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        setMultiStateViewbgRes(R.color.white);
    }

    @Override
    protected void initEmptyContent() {
        super.initEmptyContent();
        setEmptyViewNoCenter(R.dimen.dp20);
        // When the user can't add images, -1 is passed in place of the add-label string, and the
        // click listener calls toAddAction behind a double-click guard.
        setEmptyViewContent(R.drawable.album_info_list_empty, R.string.string_album_info_list_empty, !albumModel.getAlbumsBean().canAddImage() ? -1 : R.string.string_album_info_list_empty_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewClickUtil.isFastDoubleClick(v.getId())) return;
                toAddAction();
            }
        });
    }

    /**
     * A true argument hides the bar and false shows it; visibility is only set when it differs,
     * and a user without canAddImage always ends with the bar GONE. Example: scroll goes idle, so
     * show is false, the bar becomes VISIBLE, then the canAddImage check hides it again if adding
     * isn't allowed.
     */
    private void showOrHideAddToolbar(boolean show) {
        if (show && addToolBar.getVisibility() != View.GONE) {
            addToolBar.setVisibility(View.GONE);
        } else if (!show && addToolBar.getVisibility() != View.VISIBLE) {
            addToolBar.setVisibility(View.VISIBLE);
        }
        if (!albumModel.getAlbumsBean().canAddImage()) {
            addToolBar.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the same name to the collapsing title and to the large name label in the header.
     */
    final void setTitleName() {
        String name = albumModel.getAlbumsBean().getName();
        collapsingToolbarLayout.setTitle(name);
        ablum_Name.setText(name);
    }

    /**
     * Always hides the follow view, whatever the collect state is.
     */
    private void setColloct() {
        album_follow.setVisibility(View.GONE);
    }

    @Override
    protected BaseFileESAdapter initAdapter() {
        return new BaseFileESAdapter(null, R.layout.item_section_base_v3_title);
    }

    @Override
    protected RecyclerView.LayoutManager initLayoutManager() {
        // The column count comes from the classification bean, so the grid and its section
        // decoration share one width.
        return new NoBugGridLayoutManager(context, mClassficationbean.column);
    }

    @Override
    protected RecyclerView.ItemDecoration initItemDecoration() {
        return CMItemDecUtils.gridItemDecSection(context, mClassficationbean.column);
    }

    @Override
    public void showSelectedNum(int selectedNum) {
        super.showSelectedNum(selectedNum);
        // The move action is shown when no selected file is another user's, or the user is device
        // admin or album owner.
        if (selectedNum != 0 && mBottomBar != null) {
            LogUtils.i("R.id.cmbottombar_album_move---" + mAdapter.selectedHasNoMeFile());
            mBottomBar.setMenuVisable(R.id.cmbottombar_album_move, mAdapter.selectedHasNoMeFile() || CMDeviceUtils.isDeviceAdmin() || albumModel.getAlbumsBean().meIsOwer());
        }
    }

    @Override
    public void setEditToolbarVisible(EditToolbarVisibleEvent event) {
        super.setEditToolbarVisible(event);
        // Reacts only while this page is visible, so an edit-toolbar event posted while it is
        // hidden leaves its add bar unchanged.
        if (isSupportVisible()) {
            showOrHideAddToolbar(event.isVisible);
        }
    }

    @Override
    public void onItemClick(EditSectionAdapter<BaseFileSection> adapter, View view, int pos, BaseFileSection item) {
        // Debounces by item position with a 1500 ms window.
        if (ViewClickUtil.isFastDoubleClick(pos, 1500L)) return;
        BaseFileItem entity = item.t;

        List<BaseFileItem> listPath = filterFileBrowserItem(entity);
        // The sticky event holds the album, the file list from filterFileBrowserItem, the total
        // file count and the tapped file; it is posted before the activity starts so the browser
        // can pick it up as it opens.
        FileBrowserActivity.StartAlbumBrowseStickyEvent startAlbumBrowseStickyEvent = new FileBrowserActivity.StartAlbumBrowseStickyEvent(-100L, albumModel.getAlbumsBean(), listPath, albumModel.getAlbumsBean().getFileNum(), entity);
        EventBus.getDefault().postSticky(startAlbumBrowseStickyEvent);
        Bundle bundle = new Bundle();
        // The same timestamp is kept in TAG_TIME and sent to the browser as "pageTag".
        TAG_TIME = System.currentTimeMillis();
        bundle.putLong("pageTag", TAG_TIME);
        startActivity(FileBrowserActivity.class, bundle);
    }

    PhotoService photoService = new PhotoService();
    int sectionId = -1;

    @Override
    protected void getHttpData() {
        // Work is posted rather than run inline; on page 1 the album-info request and the
        // file-list request go out one after the other, without waiting for each other.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pageNo == 1) {
                    loadAlbumInfo();
                }
                AlbumInfoFileListReq allAlbumListReq = new AlbumInfoFileListReq(albumModel.getAlbumsBean().getId(), pageNo);
                // pageSize is taken from the request's own page size, so the base paging uses the
                // same value the server was asked for.
                pageSize = allAlbumListReq.pageSize;
                photoService.getAlbumFileList(allAlbumListReq, getHttpDataCallback);
            }
        });
    }

    /**
     * Reloads the album's details and rebuilds the local AlbumsBean. The file count is copied over
     * from the current bean, because convertResponse2ListPathEntity sets it from the list
     * response. The owner and access lists are derived from the members, and then the title,
     * header avatars, add bar and options menu are refreshed.
     */
    private void loadAlbumInfo() {
        AlbumInfoFileListReq allAlbumListReq = new AlbumInfoFileListReq(albumModel.getAlbumsBean().getId(), pageNo);
        pageSize = allAlbumListReq.pageSize;
        photoService.getAlbunInfo(allAlbumListReq, new ActionWithCodeCallBack() {
            @Override
            protected void onFinish(int code, String msg, String json) {
                if (isSuccess()) {
                    AlbumsBean albumsBean = GsonUtils.createGson().fromJson(json, AlbumsBean.class);
                    albumsBean.setFileNum(albumModel.getAlbumsBean().getFileNum());

                    List<String> fileOwers = new ArrayList<>();
                    List<String> accessIds2 = new ArrayList<>();
                    // Members who may add photos become file owners; every member's access id is
                    // collected, but it is kept only for OPEN_TYPE_PART, otherwise the access list
                    // is set empty.
                    for (UserInfosBean userInfosBean : albumsBean.getUserInfos()) {
                        if (userInfosBean.isAddPhoto()) {
                            fileOwers.add(userInfosBean.getAccessId());
                        }
                        accessIds2.add(userInfosBean.getAccessId());
                    }
                    // Example: members A (may add photos) and B (may not) in an OPEN_TYPE_PART
                    // album give fileOwers [A] and accessId [A, B]; with any other open type
                    // accessId becomes empty, and fileOwers is still [A].
                    if (albumsBean.getOpentype() == PhotoService.AlbumOpenType.OPEN_TYPE_PART) {
                        albumsBean.setAccessId(accessIds2);
                    } else {
                        albumsBean.setAccessId(new ArrayList<>());
                    }
                    albumsBean.setFileOwers(fileOwers);

                    albumModel.setAlbumsBean(albumsBean);
                    // When the model has no user info, or its access id is empty, one is built
                    // from the album owner's access id.
                    if (albumModel.getUserInfosBean() == null || TextUtils.isEmpty(albumModel.getUserInfosBean().getAccessId())) {
                        UserInfosBean userInfosBean = new UserInfosBean();
                        userInfosBean.setAccessId(albumsBean.getOwner());
                        albumModel.setUserInfosBean(userInfosBean);
                    }
                    setTitleName();
                    setColloct();
                    file_owers_head.setAlbumBeans(albumsBean);

                    // An empty list passes true, which hides the add bar while the empty view
                    // offers its own add action.
                    showOrHideAddToolbar(mAdapter.getData().isEmpty());
                    // Rebuilds the options menu, so getMenuLayoutResId and onPrepareOptionsMenu
                    // run again against the updated model.
                    context.invalidateOptionsMenu();
                    mAdapter.notifyDataSetChanged();
                } else if (code == 2201) {
                    MethodUtils.showToast(context, msg);
                    DynamicService.ReloadDynamicDataEvent.reload();
                    EventBus.getDefault().post(new PhotoAlbumAllListFragment.RefreshActionEvent(albumModel.getAlbumsBean().getType(), albumModel.getAlbumsBean().getSubject()));
                    _mActivity.onBackPressed();
                }
            }
        });
    }

    @Override
    protected void loadFinish() {
        super.loadFinish();
        // Only the first page decides the add bar from emptiness; later pages leave it as the
        // scroll listener set it.
        if (pageNo == 1) {
            showOrHideAddToolbar(mAdapter.getData().isEmpty());
        }
    }

    @Override
    protected List<BaseFileSection> convertResponse2ListPathEntity(AlbumInfoFileListResp root) {
        if (pageNo == 1) {
            //不能删除  判断变量为空的时候才会去添加头部
            sectionTitle = null;
            sectionId = -1;
            section = null;
            items.clear();
            // The header count and the model's file count come from the first page's response
            // only.
            ablum_number.setText(String.format(getStr(R.string.string_album_filenum_files), root.getFileNum()));
            // INVISIBLE rather than GONE keeps the label's space in the header layout when the
            // count is zero.
            ablum_number.setVisibility(root.getFileNum() > 0 ? View.VISIBLE : View.INVISIBLE);
            albumModel.getAlbumsBean().setFileNum(root.getFileNum());
        }
        List<BaseFileSection> sections = new ArrayList<>();
        // Example: files whose times format to X, X, Y give header X (id 0), item, item, header Y
        // (id 1), item. sectionId is incremented before use, so the first header gets 0. A next
        // page starting with Y adds no header, and its items carry id 1.
        for (CMFile cmFile : root.listPath) {
            String currentTime = DataUtils.formatPhotoAndVideoTime(cmFile.lastModified, albumModel.getAlbumsBean());
            if (sectionTitle == null || !sectionTitle.equals(currentTime)) {//和上一条不一样
                sectionTitle = currentTime;
                this.section = new BaseFileSection(true, sectionTitle, ++sectionId);
                this.section.fileNum = 0;
                this.section.showNum = false;
                this.section.time = cmFile.lastModified;
                sections.add(this.section);
            }
            BaseFileItem item = new BaseFileItem();
            // The item is keyed by its file id in items, and its row carries the id of the section
            // currently open.
            convert2LocalFileItem(cmFile, item);
            items.put(item.getFileId(), item);
            BaseFileSection newsection = new BaseFileSection(item, sectionId);
            newsection.itemShowType = 1200127;
            // Items take their header's time, the first file's lastModified in that section, not
            // their own.
            newsection.time = this.section.time;
            sections.add(newsection);
        }
        // Restarts the switcher with every item loaded so far, not just this page's.
        setSwitchImage();
        return sections;
    }

    private void setSwitchImage() {
        // setBaseFileItem returns the switcher itself, so startSwitching runs on the same
        // instance; with no items the subject placeholder image is restored.
        auto_image_switch.setBaseFileItem(new ArrayList<>(items.values())).startSwitching();
        if (items.values().isEmpty()) {
            auto_image_switch.setImageResource(PhotoService.getAlbumInfoTopImage(albumModel.getAlbumsBean().getSubject()));
        }
    }

    @Override
    protected int getMenuLayoutResId() {
        // A user who can neither edit the album nor has added images gets the plain menu without
        // the edit item.
        if (!albumModel.canEdited() && !albumModel.hasAddImages()) {
            return R.menu.menu_base;
        }
        return R.menu.menu_album_info_edit;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // An empty menu has nothing to look up, so editBtn keeps its previous value.
        if (menu.size() == 0) {
            return;
        }
        editBtn = menu.findItem(R.id.item_album_edit);
        // Menu items are recreated on each prepare, so the icon colors are reapplied for the
        // stored collapse offset.
        setToolBarIcon(collapsingToolbarLayoutOffset);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Debounced clicks are still reported as handled; every item returns true, and only
        // item_album_edit does anything.
        if (ViewClickUtil.isFastDoubleClick(item.getItemId())) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.item_album_edit:
                clickEditMenu();
                break;
        }
        return true;
    }

    /**
     * Last vertical offset seen from the app bar; kept so onPrepareOptionsMenu and
     * onSupportVisible can restore matching icons.
     */
    private int collapsingToolbarLayoutOffset = 0;

    /**
     * Offsets above -100 are treated as near expanded and get white icons over the header image;
     * offsets at -100 or below get dark icons for the collapsed toolbar. Example: -50 gives white,
     * -150 gives black.
     */
    private void setToolBarIcon(int verticalOffset) {
        this.collapsingToolbarLayoutOffset = verticalOffset;
        System.out.println("setToolBarIcon:" + verticalOffset);
        if (verticalOffset > -100) {
            if (editBtn != null) {
                editBtn.setIcon(R.drawable.menu_more_white);
            }
            setNavigationIcon(R.drawable.common_arrows_left_whtie);
        } else {
            if (editBtn != null) {
                editBtn.setIcon(R.drawable.menu_more_black);
            }
            setNavigationIcon(R.drawable.common_arrows_left);
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Reapplies icons for the stored offset and resumes the image switcher when the page
        // becomes visible again.
        setToolBarIcon(collapsingToolbarLayoutOffset);
        auto_image_switch.onSupportVisible();
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        auto_image_switch.onSupportInvisible();
    }

    /**
     * xUtils binds these three view ids to this handler; the title edit button only renames when
     * the model says the album can be edited.
     */
    @Event({R.id.title_edit_btn, R.id.view_album_info_empty_to_add, R.id.album_follow})
    private void onClick(View v) {
        if (ViewClickUtil.isFastDoubleClick(v.getId())) return;
        if (v.getId() == R.id.view_album_info_empty_to_add) {
            toAddAction();
        } else if (v.getId() == R.id.album_follow) {
            followAction();
        } else {
            if (albumModel.canEdited()) {
                changeAlbumName();
            }
        }
    }

    private void followAction() {
        PDialogUtil.startProgress(context);
        // Sends the album id and its current collect state; once the call finishes, the local
        // collect flag is flipped, the follow view is hidden again and dynamic data is reloaded
        // for the album type.
        photoService.opeAlbumAttention(albumModel.getAlbumsBean().getId(), albumModel.getAlbumsBean().isCollect(), new ActionCallback() {
            @Override
            protected void onFinish(boolean isSuccess, String message) {
                if (albumModel.getAlbumsBean().isCollect()) {
                    MethodUtils.showToast(context, isSuccess ? R.string.photoalbum_follow_un_fail : R.string.photoalbum_follow_un_success);
                } else {
                    MethodUtils.showToast(context, isSuccess ? R.string.photoalbum_follow_fail : R.string.photoalbum_follow_success);
                }
                PDialogUtil.stopProgress();
                albumModel.getAlbumsBean().setCollect(!albumModel.getAlbumsBean().isCollect());
                setColloct();
                PhotoService.onAlbumChangeReloadDynamicDataEvent(albumModel.getAlbumsBean().getType());
            }
        });
    }

    private void changeAlbumName() {
        // The dialog starts from the current name; the 2 and 40 are passed to EditInfoDialog as
        // given.
        new EditInfoDialog(context, albumModel.getAlbumsBean().getName(), getStr(R.string.string_album_name_edit),
                getStr(R.string.string_album_name_edit_hit),
                getStr(R.string.string_album_name_edit_hit), 2, 40, new com.cm.sjy.listener.OnUpdateListener() {
            @Override
            public void update(String name) {
                PDialogUtil.startProgress(context, getStr(R.string.updateing));
                photoService.modifyAlbum(new ModifyAlbumReq(name, albumModel.getAlbumsBean().getId() + ""), new ActionWithCodeCallBack() {
                    @Override
                    protected void onFinish(int code, String msg, String json) {
                        PDialogUtil.stopProgress();
                        // On success the local name, both title views and the album list (via a
                        // RefreshActionEvent with false) are updated; on failure only a toast is
                        // shown.
                        if (isSuccess()) {
                            MethodUtils.showToast(context, getStr(R.string.update_success));
                            albumModel.getAlbumsBean().setName(name);
                            setTitleName();
                            EventBus.getDefault().post(new PhotoAlbumAllListFragment.RefreshActionEvent(albumModel.getAlbumsBean(), false));
                        } else {
                            MethodUtils.showToast(context, getStr(R.string.update_fail));
                        }
                    }
                });
            }
        }).show();
    }

    /**
     * Editors get a list dialog of edit, delete, and optional remove, share or permission entries.
     * Non-editors who added images get a dialog with only the remove entry. Anyone else gets no
     * dialog.
     */
    private void clickEditMenu() {
        if (this.albumModel.canEdited()) {
            new NormalListDialog(context, new NormalListDialog.OnDialogListener() {
                // Holds the same entries handed to the dialog, so a tapped position maps back to
                // its entry; dispatch compares the label text, so each label must be distinct.
                List<NormalListDialog.BottomActionPopBean> menuCache = new ArrayList<>();

                @Override
                public void onItemClick(int position) {
                    NormalListDialog.BottomActionPopBean bottomActionPopBean = menuCache.get(position);
                    if (bottomActionPopBean.actionName.equals(getStr(R.string.string_menu_edit))) {
                        PhotoAlbumActivity.starActivity(context, CreatePhotoAlbumFragment.class.getName(), albumModel.getAlbumsBean());
                    } else if (bottomActionPopBean.actionName.equals(getStr(R.string.string_delete))) {
                        deleteAlbum();
                    } else if (bottomActionPopBean.actionName.equals(getStr(R.string.string_remove_album_photo))) {
                        removeMyDatas();
                    } else if (bottomActionPopBean.actionName.equals(getStr(R.string.string_album_to_share))) {
                        changePerToHome();
                    } else if (bottomActionPopBean.actionName.equals(getStr(R.string.apply_set_permission))) {
                        MethodUtils.onUMengEvent(context, "EVENT_382");
                        PhotoAlbumActivity.starActivity(context, FamilyPermissionSetFragment.class.getName(), albumModel.getAlbumsBean());
                    }
                }

                @Override
                public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> datas) {
                    datas.add(new NormalListDialog.BottomActionPopBean(getStr(R.string.string_menu_edit)));
                    datas.add(new NormalListDialog.BottomActionPopBean(getStr(R.string.string_delete)));
                    try {
                        if (albumModel.hasAddImages()) {
                            datas.add(new NormalListDialog.BottomActionPopBean(getStr(R.string.string_remove_album_photo)));
                        }
                        // Personal albums offer sharing; for other types the permission entry
                        // appears only when the album owner equals the current account id.
                        if (albumModel.getAlbumsBean().getType() == PhotoService.AlbumType.TYPE_PERSONAL) {
                            datas.add(new NormalListDialog.BottomActionPopBean(getStr(R.string.string_album_to_share)));
                        } else {
                            if (albumModel.getAlbumsBean().getOwner().equals(WorkApp.accessId)) {
                                datas.add(new NormalListDialog.BottomActionPopBean(getStr(R.string.apply_set_permission)));
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    menuCache.addAll(datas);
                    return super.datas(datas);
                }
            }).show();
        } else if (this.albumModel.hasAddImages()) {
            new NormalListDialog(context, new NormalListDialog.OnDialogListener() {
                @Override
                public void onItemClick(int position) {
                    removeMyDatas();
                }

                @Override
                public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> datas) {
                    datas.add(new NormalListDialog.BottomActionPopBean(getStr(R.string.string_remove_album_photo)));
                    return super.datas(datas);
                }
            }).show();
        }
    }

    /**
     * Logs the analytics event, then opens the permission screen for the album.
     */
    private void changePerToHome() {
        MethodUtils.onUMengEvent(context, "EVENT_381");
        PhotoAlbumActivity.starActivity(context, FamilyPermissionSetFragment.class.getName(), albumModel.getAlbumsBean());
    }

    /**
     * Asks for confirmation, then sends an exit request for the current account. When it finishes,
     * whatever the code, the album list is refreshed (with true), this list reloads after 300 ms,
     * and dynamic data for the album type is told to reload.
     */
    private void removeMyDatas() {
        new NormalListDialog(context, new NormalListDialog.OnDialogListener() {
            @Override
            public void onItemClick(int position) {
                PDialogUtil.startProgress(context);
                ExitFamilyAlbumReq exitFamilyAlbumReq = new ExitFamilyAlbumReq();
                exitFamilyAlbumReq.albumId = albumModel.getAlbumsBean().getId();
                exitFamilyAlbumReq.delAccessId = WorkApp.accessId;
                photoService.exitFamilyAlbum(exitFamilyAlbumReq, new ActionWithCodeCallBack() {
                    @Override
                    protected void onFinish(int code, String msg, String json) {
                        PDialogUtil.stopProgress();
                        EventBus.getDefault().post(new PhotoAlbumAllListFragment.RefreshActionEvent(albumModel.getAlbumsBean(), true));
                        x.task().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onRefresh();
                            }
                        }, 300);
                        PhotoService.onAlbumChangeReloadDynamicDataEvent(albumModel.getAlbumsBean().getType());
                    }
                });
            }

            @Override
            public NormalListDialog.BottomActionPopBean title() {
                return new NormalListDialog.BottomActionPopBean(getStr(R.string.string_album_delete_remove_title), getStr(R.string.string_album_delete_remove_title_hint));
            }

            @Override
            public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> datas) {
                datas.add(new NormalListDialog.BottomActionPopBean(getStr(R.string.string_ok)).setActionNameColor(R.color.dialog_item_color_1));
                return super.datas(datas);
            }
        }).show();

    }

    /**
     * Asks for confirmation, with a different hint for family albums, then deletes this album's
     * id. When it finishes, whatever the code, the album list is refreshed, the page closes after
     * 300 ms, and dynamic data is reloaded.
     */
    private void deleteAlbum() {
        MethodUtils.onUMengEvent(context, "EVENT_383");
        new NormalListDialog(context, new NormalListDialog.OnDialogListener() {
            @Override
            public void onItemClick(int position) {
                PDialogUtil.startProgress(context);
                DeleteAlbumReq deleteAlbumReq = new DeleteAlbumReq();
                deleteAlbumReq.addDeleteAlbumId(albumModel.getAlbumsBean().getId());
                photoService.deleteAlbum(deleteAlbumReq, new ActionWithCodeCallBack() {
                    @Override
                    protected void onFinish(int code, String msg, String json) {
                        PDialogUtil.stopProgress();
                        EventBus.getDefault().post(new PhotoAlbumAllListFragment.RefreshActionEvent(albumModel.getAlbumsBean(), true));
                        x.task().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                _mActivity.onBackPressed();
                            }
                        }, 300);
                        PhotoService.onAlbumChangeReloadDynamicDataEvent(albumModel.getAlbumsBean().getType());
                    }
                });
            }

            @Override
            public NormalListDialog.BottomActionPopBean title() {
                String subject = getStr(R.string.string_album_delete2_title);
                String message = getStr(R.string.string_album_delete_hint);

                if (albumModel.getAlbumsBean().getType() == PhotoService.AlbumType.TYPE_FAMILY) {
                    message = getStr(R.string.string_album_delete_hint2);
                }
                return new NormalListDialog.BottomActionPopBean(subject, message);
            }

            @Override
            public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> datas) {
                datas.add(new NormalListDialog.BottomActionPopBean(getStr(R.string.string_ok)).setActionNameColor(R.color.dialog_item_color_1));
                return super.datas(datas);
            }
        }).show();
    }

    @Override
    public boolean usedStickyHead() {
        return true;
    }

    /**
     * Position and section of the row currently shown in the sticky header; item is also what the
     * header's select-all checkbox acts on.
     */
    int headViewPos = 0;
    BaseFileSection item = null;

    @Override
    public void initStickyHead() {
        if (container != null) {
            TextView txt_time = container.findViewById(R.id.txt_time);
            TextView txt_time2 = container.findViewById(R.id.txt_time2);
            ImageView cb_head_selected = container.findViewById(R.id.cb_head_selected);
            // Selects every file in the section shown in the sticky header; it does nothing before
            // the first data callback has set item.
            cb_head_selected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item != null) {
                        setSelectedAll(item.sectionId);
                    }
                }
            });

            new CMStickyHeadHelper(container)
                    .init(mRecyclerView, mAdapter,
                            null,
                            new StickyHeadContainer.DataCallback() {
                                @Override
                                public void onDataChange(int headViewPos) {
                                    PhotoAlbumInfoFragment.this.headViewPos = headViewPos;
                                    Object obj = mAdapter.getData().get(headViewPos);
                                    if (obj instanceof BaseFileSection) {
                                        try {
                                            item = (BaseFileSection) obj;
                                            String time = "" + item.header;
                                            // The header text is split on single spaces: "A B"
                                            // puts A in txt_time and B in txt_time2, while one
                                            // part or more than two put the whole text in
                                            // txt_time.
                                            String[] times = time.split(" ");
                                            if (times.length == 2) {
                                                txt_time.setText(times[0]);
                                                txt_time2.setText(times[1]);
                                            } else {
                                                txt_time.setText(time);
                                            }
                                            // The checkbox shows only in edit mode and appears
                                            // checked when every file of that section is selected.
                                            MethodUtils.setVisible(cb_head_selected, mAdapter.isEdited);
                                            cb_head_selected.setSelected(mAdapter.isSelectedAll(item.sectionId));
                                        } catch (Throwable e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_photoalbum_info;
    }

    @Override
    protected boolean showlistEndFlootview() {
        return true;
    }

    /**
     * Header section currently open; shared with sectionTitle and sectionId across pages. Every
     * file row reads its time, so it is set before any item is built, either just above or by the
     * previous page.
     */
    BaseFileSection section;

    /**
     * The add bar gets one entry whose every click goes, debounced, to toAddAction; it starts
     * GONE, and showOrHideAddToolbar reveals it later.
     */
    @Override
    protected void initBottomToolbar(List<BottomMenuBean> bottomMenuBeans) {
        super.initBottomToolbar(bottomMenuBeans);
        if (addToolBar != null) {
            List<BottomMenuBean> addBarMenuBeans = new ArrayList<>();
            addBarMenuBeans.add(new BottomMenuBean(R.drawable.cmtoolbar_to_xc, MethodUtils.getString(R.string.cmtoolbar_Ablum_add)));
            addToolBar.initBottomToolbar(addBarMenuBeans, getExtendBottomBarItemClickListener());
            addToolBar.mOnBottomBarClick = new CMBottomBar.OnBottomBarClick() {
                @Override
                public void onBottomBarClick(View v, int pos) {
                    if (ViewClickUtil.isFastDoubleClick(v.getId())) return;
                    toAddAction();
                }
            };
            addToolBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected List<BottomMenuBean> getBottomMenuBean(List<BottomMenuBean> bottomMenuBeans) {
        // The edit bar offers download and the album move action, the one that showSelectedNum
        // shows or hides.
        bottomMenuBeans.add(new BottomMenuBean(R.id.cmbottombar_download, R.drawable.cmtoolbar_down, MethodUtils.getString(R.string.cmtoolbar_down)));
        bottomMenuBeans.add(new BottomMenuBean(R.id.cmbottombar_album_move, R.drawable.cmtoolbar_move, MethodUtils.getString(R.string.cmtoolbar_remove)));
        return bottomMenuBeans;
    }

    @Override
    protected void onBottomClick(View v, int pos) {
        onBottomClickToBottomMenuBean(v, new BottomMenuBeanBack() {
            @Override
            public void onBottomMenuBean(BottomMenuBean menuBean) {
                if (menuBean.id == R.id.cmbottombar_download) {
                    // Each selected file gets a fresh random task id before download, and edit
                    // mode ends when the helper reports back, whatever the result.
                    BottomActionHelper.instance().init(PhotoAlbumInfoFragment.this, null).download(new BottomActionHelper.LoadDatas() {
                        @Override
                        public List<BaseFileItem> fileItems() {
                            List<BaseFileItem> items = getSelectFileItem();
                            for (BaseFileItem item : items) {
                                item.taskId = UUID.randomUUID().toString();
                            }
                            return items;
                        }

                        @Override
                        public void refreshUi(boolean success) {
                            mAdapter.setEdited(false);
                        }
                    });
                } else if (menuBean.id == R.id.cmbottombar_to_album) {
                    BottomActionHelper.instance().init(PhotoAlbumInfoFragment.this, null).addImageToAlbum(new BottomActionHelper.LoadDatas() {
                        @Override
                        public List<BaseFileItem> fileItems() {
                            return getSelectFileItem();
                        }

                        @Override
                        public void refreshUi(boolean success) {
                            EventBus.getDefault().post(new PhotoAlbumAllListFragment.RefreshActionEvent(albumModel.getAlbumsBean().getType(), albumModel.getAlbumsBean().getSubject()));
                            PhotoService.onAlbumChangeReloadDynamicDataEvent(albumModel.getAlbumsBean().getType());
                        }
                    }, albumModel.getAlbumsBean());
                } else if (menuBean.id == R.id.cmbottombar_album_move) {
                    // Removes the selected files from this album by id. On success edit mode ends
                    // and the same refresh as an add-to-album result runs directly; the progress
                    // dialog is closed in both cases.
                    BottomActionHelper.instance().init(PhotoAlbumInfoFragment.this, null).delRelateAlbum(new BottomActionHelper.LoadDatas() {
                        @Override
                        public List<BaseFileItem> fileItems() {
                            return getSelectFileItem();
                        }

                        @Override
                        public void refreshUi(boolean success) {
                            if (success) {
                                mAdapter.setEdited(false);
                                OnAddToAlbumResultEvent(new AddToAlbumResultEvent());
                            }
                            PDialogUtil.stopProgress();
                        }
                    }, albumModel.getAlbumsBean().getId());
                }
            }
        });

    }

    /**
     * Logs the event, then opens the add page only if the personal file permission check passes.
     */
    private void toAddAction() {
        MethodUtils.onUMengEvent(context, "EVENT_384");
        if (CMDeviceUtils.checkCanUsedPersonalFilePermission(true)) {
            PhotoAlbumInfoAddFragment.start(context, albumModel.getAlbumsBean());
        }
    }

    public static class AlbumInfoChangeEvent {
    }

    public static class AddToAlbumResultEvent {
    }

    /**
     * Sticky, so a result posted while this page isn't registered is still delivered when it
     * registers. It is removed first so it is handled once, then the list reloads, the menu is
     * rebuilt, and the album list and dynamic data are told to refresh.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void OnAddToAlbumResultEvent(AddToAlbumResultEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        onRefresh();
        context.invalidateOptionsMenu();
        EventBus.getDefault().post(new PhotoAlbumAllListFragment.RefreshActionEvent(albumModel.getAlbumsBean().getType(), albumModel.getAlbumsBean().getSubject()));
        PhotoService.onAlbumChangeReloadDynamicDataEvent(albumModel.getAlbumsBean().getType());
    }

    /**
     * Reloads only the album's details, not its file list, and clears the sticky event so it isn't
     * delivered again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void OnAlbumInfoChangeEvent(AlbumInfoChangeEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        loadAlbumInfo();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the header image rotation when the view goes away; the null check covers a view
        // that was never bound.
        if (auto_image_switch != null) {
            auto_image_switch.stopSwitching();
        }
    }
}
