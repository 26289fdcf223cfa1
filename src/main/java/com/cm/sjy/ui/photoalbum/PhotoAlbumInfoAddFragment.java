/*
 * Lets the user pick photos from a date-sectioned, four-column grid, either to create a new album
 * or to add them to an existing one. An optional AlbumsBean argument decides the mode: without it
 * albumId stays -1 and the bottom button opens album creation; with it the button adds the
 * selection to that album. PhotoService delivers data in pages of 50, which become header and item
 * sections. Section state carries across pages, so a date spanning two pages gets one header.
 * After the first page the grid enters selection mode, and a sticky header mirrors the on-screen
 * section.
 */
package com.cm.sjy.ui.photoalbum;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cm.sjy.adapter.BaseFileESAdapter;
import com.cm.sjy.base.BaseFileFragment;
import com.cm.sjy.bean.BottomMenuBean;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.bean.section.BaseFileSection;
import com.cm.sjy.event.EditToolbarVisibleEvent;
import com.cm.sjy.event.SelectedNumChangeEvent;
import com.cm.sjy.event.action.MenuExitEditStatusEvent;
import com.cm.sjy.protocol.CMFile;
import com.cm.sjy.ui.device.manager.dm.DMBaseBottomActivity;
import com.cm.sjy.ui.device.manager.dm.EditNameFragment;
import com.cm.sjy.ui.photoalbum.model.AlbumsBean;
import com.cm.sjy.ui.photoalbum.service.DDataReq;
import com.cm.sjy.ui.photoalbum.service.DDataResp;
import com.cm.sjy.ui.photoalbum.service.PhotoService;
import com.cm.sjy.ui.photoalbum.utils.DataUtils;
import com.cm.sjy.ui.remote.BottomActionHelper;
import com.cm.sjy.utils.CMItemDecUtils;
import com.cm.sjy.utils.CMStickyHeadHelper;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.widget.NoBugGridLayoutManager;
import com.cm.sjy.config.ListType;
import com.cm.sjy.utils.Constants;
import com.cm.weixiangji.R;
import com.oubowu.stickyitemdecoration.StickyHeadContainer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ViewInject;

public class PhotoAlbumInfoAddFragment extends BaseFileFragment<BaseFileSection, DDataResp, BaseFileESAdapter> {
    @Override
    public boolean usedStickyHead() {
        return true;
    }

    /**
     * Opens a bottom activity with a dialog event marked as a new page with a no-title toolbar.
     * The event carries this fragment, built from the given album model, as the page to show.
     */
    public static void start(SupportActivity sa, Serializable serializable) {
        DMBaseBottomActivity.OpenDialogEvent ode = new DMBaseBottomActivity.OpenDialogEvent(EditNameFragment.class.getName(), new Bundle());
        ode.isNewPage = true;
        ode.showNoTitleToobar = true;
        ode.supportFragment = newInstance(serializable);
        DMBaseBottomActivity.startActivity(sa, ode, true);
    }


    /**
     * The album model is optional. Passing null leaves albumId at -1, which puts the screen in
     * create-album mode.
     */
    public static PhotoAlbumInfoAddFragment newInstance(Serializable serializable) {
        Bundle args = new Bundle();
        if (serializable != null) {
            args.putSerializable("ALBUM_MODEL", serializable);
        }
        PhotoAlbumInfoAddFragment fragment = new PhotoAlbumInfoAddFragment();
        ClassficationBean classficationBean = new ClassficationBean();
        // Class type HOME_ALBUM_ADD with 4 columns drives the grid layout manager and item decoration.
        classficationBean.setClassficationType(Constants.CFileType.HOME_ALBUM_ADD);
        classficationBean.column = ListType.grid$4;
        args.putSerializable("getFileListFromClassType", classficationBean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initToolbar(View view) {
        super.initToolbar(view);
    }

    @Override
    protected boolean checkActionInBack() {
        return true;
    }


    PhotoService photoService = new PhotoService();
    // -1 表示未指定相册,选中的文件用于新建相册
    private int albumId = -1;
    AlbumsBean albumsBean;

    /**
     * Reads the album argument only once. Because of the null check, repeated calls from initView
     * and getBottomMenuBean do nothing after the first.
     */
    private void loadAlbumModel() {
        if (getArguments().containsKey("ALBUM_MODEL")) {
            if (albumsBean == null) {
                albumsBean = (AlbumsBean) getArguments().getSerializable("ALBUM_MODEL");
                albumId = albumsBean.getId();
            }
        }
    }

    @Override
    protected void initView() {
        super.initView();
        EventBus.getDefault().post(new EditToolbarVisibleEvent(true));
        loadAlbumModel();
    }

    @Override
    protected void getHttpData() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Page 1 starts a fresh list, so the header state that
                // convertResponse2ListPathEntity carries across pages is reset here.
                if (pageNo == 1) {
                    sectionTitle = null;
                    sectionId = -1;
                    section = null;
                }

                DDataReq dDataReq = new DDataReq(pageNo);
                dDataReq.pageSize = 50;
                if (albumsBean != null) {
                    dDataReq.albumId = albumsBean.getId();
                }
                // Copied into the base field so checkTotalPages compares against the same page
                // size of 50.
                pageSize = dDataReq.pageSize;
                photoService.getDateOfPhotoFileList(dDataReq, getHttpDataCallback);
            }
        });
    }

    /**
     * A full page suggests more data, so one more page is allowed. With pageSize 50, page 2
     * returning 50 files sets totalPages to 3, while 20 files leaves totalPages unchanged.
     */
    @Override
    protected void checkTotalPages(int size) {
        if (size >= pageSize) {
            totalPages = pageNo + 1;
        }
    }

    /**
     * Walks the files in response order and opens a new header section whenever the formatted date
     * differs from the previous file's. Each item gets the current sectionId and its header's
     * time. Files dated A, A, B become header A (id 0), two items, header B (id 1) and one item.
     * If the next page begins with B, no header is added and those items join id 1.
     */
    @Override
    protected List<BaseFileSection> convertResponse2ListPathEntity(DDataResp baseResults) {
        List<BaseFileSection> listPathEntities = new ArrayList<>();
        for (CMFile filePathEntity : baseResults.listPath) {
            String header = DataUtils.formatPhotoAndVideoTime(filePathEntity.lastModified);

            if (sectionTitle == null || !sectionTitle.equals(header)) {
                sectionTitle = header;
                sectionId++;
                section = new BaseFileSection(true, header, sectionId);
                section.fileNum = 0;
                section.showNum = false;
                section.time = filePathEntity.lastModified;
                listPathEntities.add(section);
            }
            BaseFileItem fileItem = new BaseFileItem();
            convert2LocalFileItem(filePathEntity, fileItem);
            BaseFileSection esection = new BaseFileSection(fileItem, sectionId);
            // Display type set on every file item of this screen.
            esection.itemShowType = 1200127;
            esection.time = section.time;
            listPathEntities.add(esection);
        }
        return listPathEntities;
    }

    @Override
    protected void initEmptyContent() {
        super.initEmptyContent();
        multiStateView.setEmptyViewImg(R.drawable.photo_album_data_empty);
        multiStateView.setEmptyViewContent(getStr(R.string.photoalbum_empty_toAddToAlbum));
    }

    @Override
    protected void loadFinish() {
        super.loadFinish();
        LogUtils.i("PhotoAlbumInfoAddFragment----loadDatas-end()");
        // In create mode the button shows at once, because creating an album needs no prior
        // selection.
        if (albumId == -1) {
            MethodUtils.setVisible(mBottomBar, true);
        }

        // After the first page the grid switches to selection mode with nothing selected, and a
        // zero count is broadcast so the toolbar matches.
        if (pageNo == 1) {
            EventBus.getDefault().post(new EditToolbarVisibleEvent(true));
            mAdapter.setEdited(true);
            mAdapter.clearAllSelected();
            EventBus.getDefault().post(new SelectedNumChangeEvent(0));
        }
    }

    @Override
    protected void showSelectedNum(int num) {
        super.showSelectedNum(num);
        // In add mode the button appears only while at least one file is selected.
        if (albumId != -1) {
            MethodUtils.setVisible(mBottomBar, num != 0);
        }
    }

    /**
     * Running header state shared by getHttpData and convertResponse2ListPathEntity. sectionId
     * starts at -1 so the first header becomes 0.
     */
    private String sectionTitle;
    int sectionId = -1;
    BaseFileSection section;

    @Override
    protected BaseFileESAdapter initAdapter() {
        return new BaseFileESAdapter(null, R.layout.item_section_base_v3_title);
    }

    @Override
    protected RecyclerView.LayoutManager initLayoutManager() {
        return new NoBugGridLayoutManager(context, mClassficationbean.column);
    }

    @Override
    protected RecyclerView.ItemDecoration initItemDecoration() {
        return CMItemDecUtils.gridItemDecSection(context, mClassficationbean.column);
    }

    /**
     * Leaving edit mode closes the whole activity instead of keeping this screen open.
     */
    @Override
    public void onMenuExitEditStatusEvent(MenuExitEditStatusEvent event) {
        finishActivity();
    }

    @Override
    public boolean isAlaways() {
        return true;
    }

    @Override
    protected List<BottomMenuBean> getBottomMenuBean(List<BottomMenuBean> bean) {
        // loadAlbumModel is called here as well, because albumId decides between the create and
        // add labels.
        String s = MethodUtils.getString(R.string.family_dt_empty_tips_to_create);
        loadAlbumModel();
        if (albumId != -1) {
            s = MethodUtils.getString(R.string.family_dt_empty_tips_to_add);
        }
        bean.add(new BottomMenuBean(R.id.cmbottombar_ok_string, R.drawable.toolbar_public_selector, s).setBackColor(R.drawable.common_translucent_selector).setTextColor(MethodUtils.getColor(R.color.base_blue)));
        return bean;
    }

    @Override
    protected void onBottomClick(View v, int itemId) {
        super.onBottomClick(v, itemId);
        // Repeated taps on the same button within 1300 ms are ignored.
        if (ViewClickUtil.isFastDoubleClick(itemId, 1300L)) {
            return;
        }
        List<BaseFileItem> fileItems = getSelectFileItem();
        // Create mode hands the selection to CreatePhotoAlbumFragment through its static field,
        // opens that screen and closes this one. An empty selection is passed on as it is.
        if (albumId == -1) {
            CreatePhotoAlbumFragment.willToAddInCreateList = fileItems;
            PhotoAlbumActivity.starActivity(context, CreatePhotoAlbumFragment.class.getName());
            finishActivity();
        } else {
            if (fileItems.isEmpty()) {
                MethodUtils.showToast(context, R.string.please_choose);
                return;
            }
            BottomActionHelper.instance().init(this, null).addImageToAlbum(new BottomActionHelper.LoadDatas() {
                @Override
                public List<BaseFileItem> fileItems() {
                    return fileItems;
                }

                @Override
                public void refreshUi(boolean refresh) {
                    // Posted as a sticky event so the album screen still receives the result if it
                    // subscribes after the post.
                    EventBus.getDefault().postSticky(new PhotoAlbumInfoFragment.AddToAlbumResultEvent());
                    finishActivity();
                }
            }, albumId);

        }
    }

    @Override
    protected boolean showlistEndFlootview() {
        return true;
    }

    @Override
    protected void actionInBack() {
        _mActivity.finish();
    }

    @Override
    public boolean openCheckIsEidtStatusClose() {
        return false;
    }


    /**
     * Adapter position and section shown in the sticky header; item is the section the select-all
     * icon acts on.
     */
    int headViewPos = 0;
    BaseFileSection item = null;

    @ViewInject(R.id.shc)
    StickyHeadContainer container;

    /**
     * Binds the sticky header to the list. When the header position changes to a section header,
     * its text is split at spaces: exactly two parts go to the two date views, otherwise the whole
     * text goes to the first. The select icon shows only in edit mode and reflects whether the
     * whole section is selected. Tapping it selects all items of that section.
     */
    @Override
    public void initStickyHead() {
        if (container != null) {
            TextView showDateTime = (TextView) container.findViewById(R.id.txt_time);
            TextView showDateTime2 = (TextView) container.findViewById(R.id.txt_time2);
            ImageView selectedIcon = (ImageView) container.findViewById(R.id.cb_head_selected);
            selectedIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item != null) {
                        setSelectedAll(item.sectionId);
                    }
                }
            });

            new CMStickyHeadHelper(container).init(mRecyclerView, mAdapter, null, new StickyHeadContainer.DataCallback() {
                @Override
                public void onDataChange(int pos) {
                    headViewPos = pos;
                    Object a = mAdapter.getData().get(pos);

                    if (a instanceof BaseFileSection) {
                        try {
                            item = (BaseFileSection) a;
                            String datas = "" + item.header;
                            String[] arr = datas.split(" ");
                            if (arr.length == 2) {
                                showDateTime.setText(arr[0]);
                                showDateTime2.setText(arr[1]);
                            } else {
                                showDateTime.setText(datas);
                            }
                            MethodUtils.setVisible(selectedIcon, mAdapter.isEdited);
                            selectedIcon.setSelected(mAdapter.isSelectedAll(item.sectionId));
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

}
