/*
 * Shows the remote files of one classification grouped by date, one page at a time. getHttpData
 * schedules loadData, which picks one of three DeviceCmdAgent commands by classification type and
 * passes the reply to getHttpDataCallback. Each response then goes through
 * convertResponse2ListPathEntity, which flattens every date group into a header row followed by
 * its file rows. For some class names a group of 16 files ends in an entry that opens the whole
 * day in RemoteFileActivity. changeListType adds or removes that entry when the layout switches
 * between list and grid, and the flags set in loadData steer both convertDatas and onItemClick.
 */
package com.cm.sjy.ui.remote.classification;

import android.os.Bundle;
import android.view.View;

import com.cm.sjy.adapter.BaseFileESAdapter;
import com.cm.sjy.base.BaseFileFragment;
import com.cm.sjy.base.EditSectionAdapter;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.bean.section.BaseFileSection;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.protocol.CMFile;
import com.cm.sjy.protocol.request.GetFileFromClassForDateReq;
import com.cm.sjy.protocol.request.GetSourceListPathForDateReq;
import com.cm.sjy.protocol.response.GetFileFromClassForDateResp;
import com.cm.sjy.ui.remote.RemoteFileActivity;
import com.cm.sjy.utils.CheckUtils;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.config.ListType;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class GetFileFromClassForDateFragment extends
        BaseFileFragment<BaseFileSection, GetFileFromClassForDateResp, BaseFileESAdapter> {


    /**
     * These flags are only ever set to true and never cleared here: addMore turns on per-item
     * indices and the day entry in convertDatas and onItemClick, and isToMorePage records whether
     * the last tap opened a day page.
     */
    boolean isPhoto = false;
    boolean addMore = false;
    boolean isToMorePage = false;

    /**
     * Stores the bean under "getFileListFromClassType", the same key onItemClick uses when it
     * builds the extras for a day page; CheckUtils checks the bean before the Bundle is filled.
     */
    public static GetFileFromClassForDateFragment newInstance(
            ClassficationBean bean) {
        Bundle bundle = new Bundle();
        CheckUtils.checkNotNull(bean);
        bundle.putSerializable("getFileListFromClassType", bean);
        GetFileFromClassForDateFragment fragment = new GetFileFromClassForDateFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected void getHttpData() {
        // Defers loadData by 100 ms on the xUtils task handler instead of sending the request at
        // once.
        x.task().postDelayed(() -> {
            loadData();
        }, 100);

    }

    protected void loadData() {
        // Prefixing "" turns a null class name into the text "null", so the equals checks below
        // cannot throw; the request itself still receives the raw name.
        String mClassName = "" + mClassficationbean.getClassName();

        GetFileFromClassForDateReq request = new GetFileFromClassForDateReq(mClassficationbean.getClassName(), pageNo);
        request.condition = mClassficationbean.condition;
        request.isCount = true;


        // Once set, these flags stay true for the life of the fragment, even if a later load uses
        // another class name.
        if (mClassName.equals(Constants.ClassName.PHOTO)) {
            isPhoto = true;
        }
        if (mClassName.equals(Constants.ClassName.PHOTO)
                || mClassName.equals(Constants.ClassName.VIDEO)
                || mClassName.equals(Constants.ClassName.MUSIC)
                || mClassName.equals("音乐")
                || mClassName.equals(Constants.ClassName.FAVORITE)) {
            addMore = true;
        }

        // SDCARD sends a separate request built only from pageNo, so the class name, condition and
        // isCount set above are not sent; ALL_TYPE and every other type send the prepared request
        // to different commands. All three replies go to getHttpDataCallback.
        switch (mClassficationbean.getClassficationType()) {
            case Constants.CFileType.SDCARD:
                GetSourceListPathForDateReq request2 = new GetSourceListPathForDateReq(pageNo);
                DeviceCmdAgent.getInstance().getSourceListPathForDate(request2,
                        getHttpDataCallback);
                break;
            case Constants.CFileType.ALL_TYPE:
                DeviceCmdAgent.getInstance().getListPathForDate(request,
                        getHttpDataCallback);
                break;
            default:
                DeviceCmdAgent.getInstance().getFileFromClassForDate(request,
                        getHttpDataCallback);
                break;

        }

    }

    @Override
    protected boolean getShowNoDiskContent() {
        // Only the favorite type turns off the no-disk content.
        return mClassficationbean.getClassficationType() != Constants.CFileType.FAVORITE;
    }

    @Override
    protected void showTotalFromJson(GetFileFromClassForDateResp resp) {
        super.showTotalFromJson(resp);
        // A count of zero or less leaves the total exactly as the base class showed it.
        if (resp.fileNum > 0) {
            showTotalNum(resp.fileNum);
        }
    }

    @Override
    protected void showTotalNum(int totalNum) {
        // All-type and SD-card listings show a plain file count, while every other type formats
        // the count with the total_group string.
        if (mClassficationbean.getClassficationType() == Constants.CFileType.ALL_TYPE ||
                mClassficationbean.getClassficationType() == Constants.CFileType.SDCARD) {
            super.showTotalNum(totalNum);
        } else {
            super.showTotalNum(R.string.total_group, totalNum);
        }

    }

    @Override
    protected List<BaseFileSection> convertResponse2ListPathEntity(
            GetFileFromClassForDateResp resp) {
        return convertDatas(resp);
    }

    /**
     * Each Level0 group produces a header row and then one row per file, all sharing headId, which
     * starts at 0 and goes up by one per group. Every group must hold at least one file, because
     * the header's date and time come from list.get(0); an empty group throws.
     */
    private List<BaseFileSection> convertDatas(
            GetFileFromClassForDateResp resp) {

        List<BaseFileSection> mdatas = new ArrayList<>();
        int headId = 0;
        String time;

        for (GetFileFromClassForDateResp.Level0 childFile0 : resp.listPath) {
            time = MethodUtils.formatPhotoAndVideoTime(getTime(childFile0.list.get(0)));
            BaseFileSection fileLevel0 = new BaseFileSection(true, time, headId);
            fileLevel0.fileNum = childFile0.list.size();
            fileLevel0.showNum = false;
            long section0Time = getTime(childFile0.list.get(0));
            fileLevel0.time = section0Time;
            mdatas.add(fileLevel0);

            // itemId is pre-incremented from -1, so with addMore the files get indices 0 to n-1. A
            // 16-file group gets 0 to 15, and the day entry below takes 16.
            int itemId = -1;
            for (CMFile childFile : childFile0.list) {
                BaseFileItem item = new BaseFileItem();
                convert2LocalFileItem(childFile, item);
                BaseFileSection fileSection;
                if (addMore) {
                    fileSection = new BaseFileSection(item, headId, ++itemId, time);
                } else {
                    fileSection = new BaseFileSection(item, headId);
                }
                // Each file row carries its group's first-file time, which onItemClick copies into
                // the day page's bean.
                fileSection.time = section0Time;
                mdatas.add(fileSection);
            }
            // A full group in list mode gets an extra entry that opens the whole day
            if (fileLevel0.fileNum == 16
                    && getClassBean().column == ListType.column$1
                    && addMore) {
                // The null item marks this row as the day link. onItemClick recognises it by index
                // 16 in list mode, and changeListType removes it in grid mode.
                BaseFileSection fileSectionLastItem = new BaseFileSection(null, headId, 16,
                        time);
                fileSectionLastItem.header = time;
                fileSectionLastItem.time = section0Time;
                mdatas.add(fileSectionLastItem);
            }
            headId++;

        }

        return mdatas;
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected BaseFileESAdapter initAdapter() {
        return new BaseFileESAdapter(null);
    }

    @Override
    public void onItemHeaderClick(EditSectionAdapter<BaseFileSection> helper, View view, int position, BaseFileSection item) {
        super.onItemHeaderClick(helper, view, position, item);
    }

    @Override
    protected int getMenuLayoutResId() {
        // Only the picture type swaps in its own menu.
        if (mClassficationbean.getClassficationType() == Constants.CFileType.PICTURE) {
            return R.menu.menu_pic_file_fragment;
        }
        return super.getMenuLayoutResId();
    }

    @Override
    public void onItemClick(EditSectionAdapter<BaseFileSection> helper, View view, int position, BaseFileSection item) {
        // Repeated fast taps on the same position are dropped.
        if (ViewClickUtil.isFastDoubleClick(position)) {
            return;
        }
        isToMorePage = false;

        // In grid layout the 16th file itself (index 15) opens the day. For example, tapping an
        // index-15 row with time T and header H starts RemoteFileActivity with a cloned bean dated
        // T, named H and marked isSomeDay. isToMorePage is set even when clone or start throws,
        // because the catch only logs.
        if (getClassBean().column == ListType.grid$3 && item.sectionIndex == 15) {
            try {
                BaseFileSection fileLevel1 = helper.getItem(position);
                ClassficationBean nextClassbean = mClassficationbean.clone();
                nextClassbean.setDate(fileLevel1.time);
                nextClassbean.setClassficationName(fileLevel1.header);
                nextClassbean.isSomeDay = true;

                Bundle extras = new Bundle();
                extras.putSerializable("getFileListFromClassType",
                        nextClassbean);

                startActivity(RemoteFileActivity.class, extras);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e(e.toString());
            }
            isToMorePage = true;
            return;
        }
        // In list layout the extra index-16 entry does the same. Any other row falls through to
        // the base click handling.
        if (getClassBean().column == ListType.column$1 && item.sectionIndex == 16
                && addMore) {
            try {
                BaseFileSection fileLevel1 = helper.getItem(position);
                ClassficationBean nextClassbean = mClassficationbean.clone();
                nextClassbean.setDate(fileLevel1.time);
                nextClassbean.setClassficationName(fileLevel1.header);
                nextClassbean.isSomeDay = true;

                Bundle extras = new Bundle();
                extras.putSerializable("getFileListFromClassType",
                        nextClassbean);

                startActivity(RemoteFileActivity.class, extras);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e(e.toString());
            }
            isToMorePage = true;
            return;
        }

        super.onItemClick(helper, view, position, item);

    }

    @Override
    protected void changeListType() {
        // Edits the adapter's own data list in place before super.changeListType runs. It reads
        // the target layout from mClassficationbean.column, so that field must already hold the
        // new value.
        List<BaseFileSection> list2 = mAdapter.getData();
        int showtype = mClassficationbean.column;
        // Column 3 removes every index-16 day entry; j-- re-checks the slot that the next row has
        // shifted into after the removal.
        if (showtype == 3) {
            for (int j = 0; j < list2.size(); j++) {
                BaseFileSection baseFileSection = list2.get(j);
                if (baseFileSection.sectionIndex == 16) {
                    list2.remove(baseFileSection);
                    j--;
                }
            }

        } else {
            // Otherwise a day entry is inserted after each index-15 row, copying its section id,
            // header and time, so [H, 0..15] becomes [H, 0..15, day]. The loop then visits the
            // inserted row, whose index 16 does not match, so each insert happens only once.
            for (int j = 0; j < list2.size(); j++) {
                BaseFileSection baseFileSection = list2.get(j);
                if (baseFileSection.sectionIndex == 15) {
                    BaseFileSection section = new BaseFileSection(null, baseFileSection.sectionId, 16, baseFileSection.header);
                    section.time = baseFileSection.time;
                    list2.add(j + 1, section);
                }
            }
        }
        super.changeListType();
    }

    @Override
    public boolean isAlaways() {
        return true;
    }

    @Override
    protected boolean addTotalHeaderView() {
        return false;
    }

    @Override
    protected boolean showlistEndFlootview() {
        return true;
    }


}
