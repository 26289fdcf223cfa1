/*
 * Lists the remote files of one classification grouped by date, fetching pages of 60 by offset and
 * grouping them as they arrive. loadData either resets or keeps the grouping fields depending on
 * pageNo. convertDatas reads and updates those fields, so a date that runs from one page into the
 * next stays under one header. The same convertDatas appends files delivered by
 * BrowserLoadDatasEvent, whose handler can also scroll to a file by its position among the file
 * rows. For the picture type the menu switches between one and three columns, and a sticky header
 * shows the current date together with a select-all checkbox.
 */
package com.cm.sjy.ui.remote.classification;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cm.sjy.adapter.BaseFileESAdapter;
import com.cm.sjy.base.BaseFileFragment;
import com.cm.sjy.base.EditSectionAdapter;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.bean.section.BaseFileSection;
import com.cm.sjy.event.StartFileBrowseStickyEvent;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.protocol.CMFile;
import com.cm.sjy.protocol.request.GetFileFromClassForDateReq;
import com.cm.sjy.protocol.response.GetFileFromClassForDateV3Resp;
import com.cm.sjy.provider.MenuActionCloseProvider;
import com.cm.sjy.ui.photoalbum.utils.DataUtils;
import com.cm.sjy.ui.remote.browser.BrowserLoadDatasEvent;
import com.cm.sjy.utils.CMItemDecUtils;
import com.cm.sjy.utils.CMStickyHeadHelper;
import com.cm.sjy.utils.CheckUtils;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.widget.NoBugGridLayoutManager;
import com.cm.sjy.config.ListType;
import com.cm.weixiangji.R;
import com.oubowu.stickyitemdecoration.StickyHeadContainer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.task.AbsTask;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 日期分组V3
 */

public class GetFileFromClassForDateV3Fragment extends BaseFileFragment<BaseFileSection,
        GetFileFromClassForDateV3Resp, BaseFileESAdapter> {


    /**
     * This is the page size sent with every request, and checkTotalPages also uses it as the
     * threshold for deciding that another page may exist.
     */
    private final int PAGE_SIZE = 60;
    boolean isPhoto = false;

    /**
     * Stores the bean under "getFileListFromClassType", the key the base fragment's argument
     * handling shares with the other date fragment.
     */
    public static GetFileFromClassForDateV3Fragment newInstance(ClassficationBean bean) {
        Bundle bundle = new Bundle();
        CheckUtils.checkNotNull(bean);
        bundle.putSerializable("getFileListFromClassType", bean);
        GetFileFromClassForDateV3Fragment fragment = new GetFileFromClassForDateV3Fragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView() {
        super.initView();


    }

    @Override
    protected void getHttpData() {
        // Sends the request right away, with no delay.
        loadData();

    }

    protected void loadData() {


        // Page 1 restarts grouping: sectionId is reset to 0 and convertDatas adds one, so the
        // first header gets id 1. Later pages keep the grouping state and request from the
        // adapter's getAllObjectNum count; if it reports 60, the next request starts at offset 60.
        if (pageNo == 1) {
            sectionTitle = null;
            section = null;
            sectionId = 0;
            index = -1;
            offset = 0;
        } else {
            offset = mAdapter.getAllObjectNum();
        }
        GetFileFromClassForDateReq request = new GetFileFromClassForDateReq(mClassficationbean
                .getClassName(), pageNo);
        request.offset = offset;
        request.pageSize = PAGE_SIZE;
        request.condition = mClassficationbean.condition;
        request.isCount = true;


        // getClassName is used here without a null guard, so the bean must carry a class name.
        if (mClassficationbean.getClassName().equals(Constants.ClassName.PHOTO)) {
            isPhoto = true;
        }

        // Every classification type uses the same v3 date command.
        DeviceCmdAgent.getInstance().getFileFromClassForDate3(request,
                getHttpDataCallback);

    }

    @Override
    protected void checkTotalPages(int fileNum) {
        // A full page (60 or more files) means more may follow, so totalPages is set one past the
        // current page. A short page leaves totalPages unchanged; for example, page 2 with 60
        // files allows page 3, while page 2 with 45 files does not extend it.
        if (fileNum >= PAGE_SIZE) {
            totalPages = pageNo + 1;
        }

    }

    @Override
    protected boolean getShowNoDiskContent() {
        return mClassficationbean.getClassficationType() != Constants.CFileType.FAVORITE;
    }

    @Override
    protected void showTotalFromJson(GetFileFromClassForDateV3Resp resp) {
        super.showTotalFromJson(resp);
        if (resp.getFileNum() > 0) {
            showTotalNum(resp.getFileNum());
        }
    }

    @Override
    protected void showTotalNum(int totalNum) {
        if (mClassficationbean.getClassficationType() == Constants.CFileType.ALL_TYPE ||
                mClassficationbean.getClassficationType() == Constants.CFileType.SDCARD) {
            super.showTotalNum(totalNum);
        } else {
            super.showTotalNum(R.string.total_group, totalNum);
        }

    }

    /**
     * Grouping state shared by loadData, convertDatas and the browser event across pages:
     * sectionTitle is the last header's date text, section is that header row, sectionId is its
     * id, and offset is the start position sent in the last request.
     */
    private String sectionTitle;
    BaseFileSection section;
    int offset = 0;
    int sectionId = -1;
    int index = -1;
    int itemShowTypeIndex = 0;

    @Override
    protected List<BaseFileSection> convertResponse2ListPathEntity(
            GetFileFromClassForDateV3Resp resp) {
        return convertDatas(resp.listPath);

    }

    /**
     * Files must arrive in date order, because a date that comes back after a different date gets
     * a second header. For example, A, A, B becomes header A, two rows, header B, one row. If the
     * next page starts with B, that file joins B with no new header.
     */
    private List<BaseFileSection> convertDatas(
            List<CMFile> listPath) {

        List<BaseFileSection> mdatas = new ArrayList<>();
        String time;
        for (CMFile file : listPath) {
            time = DataUtils.formatPhotoAndVideoTime(
                    getTime(file));
            // A new date starts a new header section
            if (sectionTitle == null || !sectionTitle.equals(time)) {
                sectionTitle = time;
                sectionId = sectionId + 1;
                section = new BaseFileSection(true, time, sectionId);
                // Headers show no count, since fileNum stays 0 and showNum is off; the header's
                // time is that of its first file.
                section.fileNum = 0;
                section.showNum = false;
                long section0Time = getTime(file);
                section.time = section0Time;
                index = -1;
                mdatas.add(section);
                itemShowTypeIndex = 0;
            }
            BaseFileItem item = new BaseFileItem();
            convert2LocalFileItem(file, item);
            BaseFileSection fileSection = new BaseFileSection(item, sectionId);
            // Every file row gets the same fixed itemShowType and takes its header's time rather
            // than its own.
            fileSection.itemShowType = 1200127;
            fileSection.time = section.time;

            mdatas.add(fileSection);

        }
        return mdatas;
    }

    @Override
    protected void initData() {
        super.initData();

    }

    @Override
    protected BaseFileESAdapter initAdapter() {
        BaseFileESAdapter adapter;
        // The picture type gets the v3 title layout and small thumbnails, and all types tell the
        // adapter their classification type.
        if (mClassficationbean.getClassficationType() == Constants.CFileType.PICTURE) {
            adapter = new BaseFileESAdapter(null, R.layout.item_section_base_v3_title);
            adapter.canShowSmallThumb = true;
        } else {
            adapter = new BaseFileESAdapter(null, R.layout.item_section_base_file_empty);
        }
        adapter.mClassficationType = mClassficationbean.getClassficationType();
        return adapter;
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Rebinds every row on becoming visible, but only for classification type 0 when the
        // adapter has rows and small thumbnails are enabled.
        if (mClassficationbean != null && mClassficationbean.getClassficationType()
                == 0 && mAdapter != null &&
                !mAdapter.getData().isEmpty() && mAdapter.canShowSmallThumb) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected RecyclerView.LayoutManager initLayoutManager() {
        // Reads the shared picture show type that the menu toggles, so three spans are used only
        // for pictures in grid$3 mode. initItemDecoration tests the same condition, which keeps
        // spans and decoration matched.
        if (mClassficationbean.getClassficationType() == Constants.CFileType.PICTURE
                && MenuActionCloseProvider.getPicShowType() == ListType.grid$3) {
            return new NoBugGridLayoutManager(context, 3);
        } else {
            return new NoBugGridLayoutManager(context, 1);
        }

    }

    @Override
    protected RecyclerView.ItemDecoration initItemDecoration() {
        if (mClassficationbean.getClassficationType() == Constants.CFileType.PICTURE
                && MenuActionCloseProvider.getPicShowType() == ListType.grid$3) {

            return CMItemDecUtils.gridItemDecSection(
                    context, 3);
        } else {
            return CMItemDecUtils.noLineItemDecoration(context);
        }
    }

    @Override
    public void onItemHeaderClick(EditSectionAdapter<BaseFileSection> helper, View view, int position, BaseFileSection item) {
        super.onItemHeaderClick(helper, view, position, item);
    }

    @Override
    protected boolean moveFileonRefresh() {
        return false;
    }

    @Override
    public boolean onDataSourceChangeEventToRefresh() {
        return true;
    }

    public int getChildMenuLayoutResId() {
        return R.menu.menu_datev3_close_more;
    }

    public void onPrepareOptionsChildMenu(Menu menu) {

        // Gives the provider this fragment's context and bean. Tapping menu_list_grid flips the
        // shared show type between grid$3 and column$1, copies it into the bean and rebuilds the
        // list.
        MenuActionCloseProvider menuActionCloseProvider = (MenuActionCloseProvider)
                MenuItemCompat.getActionProvider(menu.findItem(R.id.item_more_close));
        menuActionCloseProvider.setActivity(context);
        menuActionCloseProvider.setmClassficationbean(mClassficationbean);
        if (menuActionCloseProvider != null) {
            //监听
            menuActionCloseProvider.setItemClickListener(bean -> {
                int id = bean.getId();
                if (id == R.string.menu_list_grid) {
                    MenuActionCloseProvider.setPicShowType
                            (MenuActionCloseProvider.getPicShowType() == ListType.grid$3 ? ListType.column$1
                                    : ListType.grid$3);

                    mClassficationbean.column = MenuActionCloseProvider.getPicShowType();
                    changeListType();
                }

            });
        }


    }

    public boolean onOptionsItemChildSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void changeListType() {
        // initRV rebuilds the list, so the current rows and the load-more state are captured
        // first. Edit mode is then cleared and the rows are put back. Load-more is re-attached
        // only if it was enabled, so paging continues from the same adapter count.
        List<BaseFileSection> list2 = mAdapter.getData();
        boolean enableLoadMore = mAdapter.isLoadMoreEnable();
        initRV();

        mAdapter.isEdited = false;

        mAdapter.setNewData(list2);

        if (enableLoadMore) {
            mAdapter.setOnLoadMoreListener(this, mRecyclerView);
            mAdapter.setEnableLoadMore(true);
        }

    }

    @Override
    protected void showSelectedNum(int totalSelectedNum) {
        super.showSelectedNum(totalSelectedNum);
        // For pictures the row at headViewPos, the header currently shown as sticky, is redrawn
        // after a selection change; the bounds check skips a position left stale after the list
        // shrank.
        if (mClassficationbean.getClassficationType() == Constants.CFileType.PICTURE) {
            if (headViewPos >= 0 && headViewPos < mAdapter.getData().size()) {
                mAdapter.refreshNotifyItemChanged(headViewPos);
            }
        }

    }


    @Override
    public boolean usedStickyHead() {
        // The sticky header is used only for the picture type.
        return mClassficationbean.getClassficationType() == Constants.CFileType.PICTURE;
    }

    @ViewInject(R.id.shc)
    StickyHeadContainer container;

    @Override
    public void initStickyHead() {
        // The container is injected by xUtils; when it is absent, no sticky header is set up.
        if (container != null) {
            TextView txt_time = container.findViewById(R.id.txt_time);
            TextView txt_time2 = container.findViewById(R.id.txt_time2);

            ImageView cb_head_selected = container.findViewById(R.id.cb_head_selected);
            // The checkbox selects every file in the section currently shown as sticky (held in
            // item), and does nothing before the first position callback has run.
            cb_head_selected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item != null) {
                        setSelectedAll(item.sectionId);
                    }

                }
            });
            // On each sticky position change, the position and its row are stored in headViewPos
            // and item. The header is then split at spaces: exactly two parts go to the two
            // TextViews, so "X Y" becomes "X" and "Y"; any other header goes whole into txt_time.
            // Errors while updating are printed and ignored.
            new CMStickyHeadHelper(container).init(mRecyclerView, mAdapter, null, pos -> {
                headViewPos = pos;
                Object data = mAdapter.getData().get(pos);
                if (data instanceof BaseFileSection) {
                    try {
                        item = (BaseFileSection) data;

                        String sss = "" + item.header;
                        String[] split = sss.split(" ");
                        if (split.length == 2) {
                            txt_time.setText(split[0]);
                            txt_time2.setText(split[1]);
                        } else {
                            txt_time.setText("" + sss);
                        }

                        // The checkbox is visible only in edit mode and is checked when every file
                        // in the section is selected.
                        MethodUtils.setVisible(cb_head_selected, mAdapter.isEdited);
                        cb_head_selected.setSelected(mAdapter.isSelectedAll(item.sectionId));
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBrowserLoadDatasEvent(BrowserLoadDatasEvent event) {
        // Each event carries a TAG_TIME, and events whose value differs from this fragment's
        // TAG_TIME are ignored.
        if(event.getTAG_TIME()!=TAG_TIME){
            return;
        }
        if (!event.getCmFiles().isEmpty()) {
            // Conversion runs as a background task on the same grouping fields used by paging, so
            // new files continue the last date header. The rows are appended in onSuccess, and
            // errors are dropped.
            x.task().start(new AbsTask<Object>() {
                List<BaseFileSection> fileSections = new ArrayList<>();

                @Override
                protected Object doBackground() throws Throwable {
                    fileSections.addAll(convertDatas(event.getCmFiles()));
                    return null;
                }

                @Override
                protected void onSuccess(Object o) {
                    mAdapter.addData(fileSections);
                }

                @Override
                protected void onError(Throwable ex, boolean isCallbackError) {

                }
            });
        }
        // Scrolls to the displayIndex-th file, counting only non-header rows: with rows [H, f, f,
        // H, f], displayIndex 2 scrolls to position 4. This runs before the background conversion
        // finishes, so only rows already in the adapter are counted, and the bound check compares
        // against the total row count including headers.
        if (event.getDisplayIndex() != -1 && event.getDisplayIndex() <
                mAdapter.getData().size()) {
            int index = 0;
            for (int i = 0; i < mAdapter.getData().size(); i++) {
                BaseFileSection section = mAdapter.getData().get(i);
                if (!section.isHeader) {
                    if (index == event.getDisplayIndex()) {
                        mRecyclerView.scrollToPosition(i);
                        break;
                    } else {
                        index++;
                    }
                }
            }
        }

    }



    @Override
    protected StartFileBrowseStickyEvent createStartFileBrowseStickyEvent(List<BaseFileItem> list,
                                                                          BaseFileItem item) {
        // Marks the event with this fragment's class name in mFromDataFm.
        StartFileBrowseStickyEvent event = super.createStartFileBrowseStickyEvent(list, item);
        event.mFromDataFm = GetFileFromClassForDateV3Fragment.class.getName();
        return event;
    }


    @Override
    protected boolean showlistEndFlootview() {
        return true;
    }


    @Override
    public boolean isAlaways() {
        return true;
    }

    @Override
    protected boolean addTotalHeaderView() {
        return false;
    }

    /**
     * The sticky callback writes these two fields; the checkbox click reads item, and
     * showSelectedNum reads headViewPos.
     */
    BaseFileSection item;
    int headViewPos = 0;

}
