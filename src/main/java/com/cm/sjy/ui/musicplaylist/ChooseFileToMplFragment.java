/*
 * Shows the device's music files grouped under date headers so the user can pick some and add them
 * to the playlist passed in by newInstance. getHttpData requests files in pages of 60,
 * convertDatas turns each page into header and item sections, and checkTotalPages decides whether
 * another page may follow. The header fields persist between pages, so a page that continues the
 * last page's date adds no second header. Edit mode is switched on after the first page loads, and
 * the bottom submit button sends the selection through ActionRemoteDS and then closes the hosting
 * activity.
 */
package com.cm.sjy.ui.musicplaylist;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cm.sjy.adapter.BaseFileESAdapter;
import com.cm.sjy.base.BaseFileFragment;
import com.cm.sjy.bean.BottomMenuBean;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.bean.section.BaseFileSection;
import com.cm.sjy.data.source.remote.ActionRemoteDS;
import com.cm.sjy.event.EditToolbarVisibleEvent;
import com.cm.sjy.event.SelectedNumChangeEvent;
import com.cm.sjy.event.action.MenuExitEditStatusEvent;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.protocol.CMFile;
import com.cm.sjy.protocol.request.GetFileFromClassForDateReq;
import com.cm.sjy.protocol.response.GetFileFromClassForDateV3Resp;
import com.cm.sjy.ui.device.manager.dm.DMBaseBottomActivity;
import com.cm.sjy.ui.musicplaylist.model.MusicPlayListModel;
import com.cm.sjy.ui.photoalbum.utils.DataUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.widget.NoBugGridLayoutManager;
import com.cm.sjy.utils.Constants;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 选择文件添加到歌单
 */
public class ChooseFileToMplFragment extends BaseFileFragment<BaseFileSection, GetFileFromClassForDateV3Resp,
    BaseFileESAdapter> {

    /**
     * The classification bean under "getFileListFromClassType" fixes the file class to music, and
     * the playlist under "DATA" is read back in onBottomClick to get the target playlist id.
     */
    public static ChooseFileToMplFragment newInstance(MusicPlayListModel model) {
        Bundle args = new Bundle();
        args.putSerializable("getFileListFromClassType", new ClassficationBean(Constants.CFileType.MUSIC));
        args.putSerializable("DATA", model);
        ChooseFileToMplFragment fragment = new ChooseFileToMplFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens the picker as a new page without a title toolbar, hosted by DMBaseBottomActivity with
     * the fragment built by newInstance.
     */
    public static void start(SupportActivity context, MusicPlayListModel model) {
        DMBaseBottomActivity.OpenDialogEvent event =
            new DMBaseBottomActivity.OpenDialogEvent(ChooseFileToMplFragment.class.getName(), new Bundle());
        event.isNewPage = true;
        event.showNoTitleToobar = true;
        event.supportFragment = ChooseFileToMplFragment.newInstance(model);
        DMBaseBottomActivity.startActivity(context, event, true);
    }

    /**
     * Used both as the request page size and as the full-page threshold in checkTotalPages, so the
     * two must stay equal.
     */
    private final int PAGE_SIZE = 60;
    /**
     * Grouping state carried from one page to the next: the current header, the last header id and
     * the title of the last date seen.
     */
    BaseFileSection section;
    int sectionId = -1;
    int index = -1;
    private String sectionTitle;
    int itemShowTypeIndex = 0;

    /**
     * Asks for the edit toolbar at once, before any data has loaded.
     */
    @Override
    protected void initView() {
        super.initView();
        EventBus.getDefault().post(new EditToolbarVisibleEvent(true));
    }

    @Override
    protected void getHttpData() {
        postDelayed(() -> {
            // Runs deferred via postDelayed; mCountNum stays 0 for the first page and otherwise
            // becomes the request offset.
            int mCountNum = 0;
            // A first-page load, such as a refresh, clears the grouping state so header ids
            // restart at 1 and the first file always opens a new header.
            if (pageNo == 1) {
                sectionTitle = null;
                section = null;
                sectionId = 0;
                index = -1;
            } else {
                // Later pages start after what the adapter already holds, taking the offset from
                // the adapter's getAllObjectNum.
                mCountNum = mAdapter.getAllObjectNum();
            }
            GetFileFromClassForDateReq req =
                new GetFileFromClassForDateReq("\u97f3\u4e50", pageNo);
            req.offset = mCountNum;
            req.pageSize = PAGE_SIZE;
            DeviceCmdAgent.getInstance().getFileFromClassForDate3(req, getHttpDataCallback);
        });

    }

    @Override
    protected void loadFinish() {
        super.loadFinish();
        // Only after the first page: enables selection mode, drops any earlier selection and posts
        // a count of 0 so the selection UI starts empty.
        if (pageNo == 1) {
            EventBus.getDefault().post(new EditToolbarVisibleEvent(true));
            mAdapter.setEdited(true);
            mAdapter.clearAllSelected();
            EventBus.getDefault().post(new SelectedNumChangeEvent(0));
        }

    }

    /**
     * Leaving edit mode closes the whole screen, since the screen exists only for selecting.
     */
    @Override
    public void onMenuExitEditStatusEvent(MenuExitEditStatusEvent event) {
        finishActivity();
    }

    @Override
    protected void initEmptyContent() {
        super.initEmptyContent();
        multiStateView.setEmptyViewImg(R.drawable.photo_album_data_empty);
        multiStateView.setEmptyViewContent(getStr(R.string.mpl_info_all_file_empty_toAdd));
    }

    @Override
    public boolean openCheckIsEidtStatusClose() {
        return false;
    }

    @Override
    protected void checkTotalPages(int mRealLoadSuccessNum) {
        // A full page means more may exist, so one more page is allowed; e.g. page 2 returning 60
        // files sets totalPages to 3, while 45 files leaves it unchanged and paging stops.
        if (mRealLoadSuccessNum >= PAGE_SIZE) {
            totalPages = pageNo + 1;
        }
    }

    /**
     * Back closes the host activity directly; checkActionInBack returning true enables this path.
     */
    @Override
    protected void actionInBack() {
        _mActivity.finish();
    }

    @Override
    protected boolean checkActionInBack() {
        return true;
    }

    @Override
    protected void showTotalFromJson(GetFileFromClassForDateV3Resp resp) {
        super.showTotalFromJson(resp);
        // The total is shown only when the response reports at least one file.
        if (resp.getFileNum() > 0) {
            showTotalNum(resp.getFileNum());
        }
    }

    @Override
    protected List<BaseFileSection> convertResponse2ListPathEntity(GetFileFromClassForDateV3Resp resp) {
        return convertDatas(resp.listPath);
    }

    /**
     * Walks the files in response order and starts a new header whenever the formatted time
     * differs from the previous file's; e.g. dates A, A, B give header A (id 1), two items, header
     * B (id 2), one item.
     */
    private List<BaseFileSection> convertDatas(List<CMFile> listPath) {
        List<BaseFileSection> datas = new ArrayList<>();
        for (CMFile file : listPath) {
            String currentTime = DataUtils.formatPhotoAndVideoTime(getTime(file));
            if (sectionTitle == null || !sectionTitle.equals(currentTime)) {
                sectionTitle = currentTime;
                // The pre-increment gives the first header id 1, because getHttpData resets
                // sectionId to 0.
                section = new BaseFileSection(true, currentTime, ++sectionId);
                section.fileNum = 0;
                section.showNum = false;
                section.time = getTime(file);
                index = -1;
                datas.add(section);
                itemShowTypeIndex = 0;
            }
            BaseFileItem header = new BaseFileItem();
            convert2LocalFileItem(file, header);
            // Each file becomes its own section tied to the current header id and carrying that
            // header's time, so items stay with their date group.
            BaseFileSection baseFileSection = new BaseFileSection(header, sectionId);
            baseFileSection.itemShowType = 1200127;
            baseFileSection.time = section.time;
            datas.add(baseFileSection);
        }
        return datas;
    }

    @Override
    protected BaseFileESAdapter initAdapter() {
        // Starts with no data; rows arrive through the base class once responses are converted.
        BaseFileESAdapter adapter = new BaseFileESAdapter(null, R.layout.item_section_base_file_empty);
        adapter.mClassficationType = mClassficationbean.getClassficationType();
        return adapter;
    }

    @Override
    protected RecyclerView.LayoutManager initLayoutManager() {
        // A grid with a span of 1, so every row takes the full width.
        return new NoBugGridLayoutManager(context, 1);
    }

    @Override
    protected List<BottomMenuBean> getBottomMenuBean(List<BottomMenuBean> bottombar_public_selector) {
        // Adds the submit button; its visibility is driven by showSelectedNum.
        bottombar_public_selector.add(
            new BottomMenuBean(R.id.cmbottombar_ok_string, R.drawable.toolbar_public_selector,
                MethodUtils.getString(R.string.mpl_info_all_file_submit))
                .setBackColor(R.drawable.common_translucent_selector)
                .setTextColor(MethodUtils.getColor(R.color.base_blue)));
        return bottombar_public_selector;
    }

    @Override
    protected void showSelectedNum(int num) {
        super.showSelectedNum(num);
        // The bottom bar shows only while at least one file is selected.
        MethodUtils.setVisible(mBottomBar, num != 0);
    }

    @Override
    protected void onBottomClick(View view, int res) {
        super.onBottomClick(view, res);
        // Taps on the same button within 1300 ms are ignored so the add request is not sent twice.
        if (ViewClickUtil.isFastDoubleClick(res, 1300)) {
            return;
        }
        List<BaseFileItem> fileItems = getSelectFileItem();
        if (fileItems.isEmpty()) {
            MethodUtils.showToast(context, R.string.please_choose);
            return;
        }

        // The target playlist comes from the arguments set in newInstance, and its id is wrapped
        // in a one-element list as addMusicToMPl expects.
        MusicPlayListModel model = (MusicPlayListModel) getArguments().getSerializable("DATA");
        List<Integer> ids = new ArrayList<>();
        ids.add(model.getId());
        // The screen closes on finish whether the add succeeded or failed; result handling is left
        // to the superclass callback.
        ActionRemoteDS.getInstance().addMusicToMPl(fileItems, ids,new CommonGroupActionUICallback(false, false){
            @Override
            public void onFinish(boolean success, String error) {
                super.onFinish(success, error);
                finishActivity();
            }
        });

    }

    @Override
    protected boolean addTotalHeaderView() {
        return false;
    }

    @Override
    protected boolean getShowNoDiskContent() {
        return true;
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
    protected int getContentView() {
        return R.layout.fragment_mpl_info_add_file;
    }
}
