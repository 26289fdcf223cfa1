/*
 * Lists the files on a device disk so the user can pick some and copy or move them into the group
 * folder held in the classification bean. In browse mode it pages through one directory with
 * "getDirPath", 60 entries at a time. In search mode it pages through "findFile2" results. Opening
 * a directory pushes a new instance of this fragment with a cloned bean, while samba entries open
 * in the external file list instead. A disk popup and a sort header, both only in browse mode,
 * change the disk or the order and then reload the list. The bottom bar's copy and move actions
 * read the bean's pubGroupDirId, pubGroupId and diskSerial and then finish the host activity.
 */
package com.cm.sjy.ui.share.addfile;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cm.sjy.animations.RotateDown;
import com.cm.sjy.animations.RotateUp;
import com.cm.sjy.base.BaseFileFragment;
import com.cm.sjy.base.BaseSupportActivity;
import com.cm.sjy.base.EditSectionAdapter;
import com.cm.sjy.bean.BottomMenuBean;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.bean.section.BaseFileSection;
import com.cm.sjy.data.source.remote.ActionRemoteDS;
import com.cm.sjy.event.CopyToActionEvent;
import com.cm.sjy.event.SMoveEvent;
import com.cm.sjy.event.StartFileBrowseStickyEvent;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.GetDiskListWXJHttpBaseInter;
import com.cm.sjy.popupwindow.v3.SelectDiskPop;
import com.cm.sjy.protocol.request.BaseSearchReq;
import com.cm.sjy.protocol.request.GetDirPathReq;
import com.cm.sjy.protocol.response.GetDateOfFileListResp;
import com.cm.sjy.ui.remote.BottomActionHelper;
import com.cm.sjy.ui.remote.adapter.FileTabBaseFileESAdapter;
import com.cm.sjy.ui.remote.browser.BaseFileBrowserFragment;
import com.cm.sjy.ui.remote.search.SearchActivity;
import com.cm.sjy.ui.remote.search.SearchBean;
import com.cm.sjy.ui.remote.sort.FileTabSortView;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.CMFileUtils;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.config.ListType;
import com.cm.weixiangji.R;
import com.daimajia.androidanimations.library.YoYo;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.task.AbsTask;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import razerdp.basepopup.BasePopupWindow;

public class AddFromCumeBoxFileListFragment extends BaseFileFragment<BaseFileSection, GetDateOfFileListResp, FileTabBaseFileESAdapter> {

    public static String dirId;
    @ViewInject(R.id.toolbar_add_file)
    View toolbar_add_file;
    @ViewInject(R.id.fragment_header_stub)
    FrameLayout fragment_header_stub;
    @ViewInject(R.id.img_right1)
    ImageView img_right1;

    /**
     * Disk serial for browse requests: read from the arguments, null when they have none, and
     * replaced when a disk is picked in the popup.
     */
    String diskSerial;
    /**
     * Created only in browse mode, so it stays null in search mode and every use checks for null.
     */
    FileTabSortView fileTabSortView;

    /**
     * Wraps the bean under the same argument key that onDirItemClick and the search action use for
     * the beans they clone.
     */
    public static AddFromCumeBoxFileListFragment newInstance(ClassficationBean classficationBean) {
        AddFromCumeBoxFileListFragment fragment = new AddFromCumeBoxFileListFragment();
        Bundle data = new Bundle();
        data.putSerializable("getFileListFromClassType", classficationBean);
        fragment.setArguments(data);
        return fragment;
    }

    /**
     * The caller builds the whole argument bundle, as onDirItemClick does with the bean and
     * "diskSerial".
     */
    public static AddFromCumeBoxFileListFragment newInstance(Bundle data) {
        AddFromCumeBoxFileListFragment fragment = new AddFromCumeBoxFileListFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    protected void initToolbar(View root) {
        super.initToolbar(root);
        // Arguments must be read before mClassficationbean is checked below.
        initArguments();
        // Search results are shown without the add-file toolbar.
        if (mClassficationbean.isSearch) {
            MethodUtils.setVisible(toolbar_add_file, false);
        }
        setBack();

    }

    @Override
    protected void initView() {
        Bundle data = getArguments();
        // Read before super.initView() so the disk title below can be resolved from it.
        diskSerial = data.containsKey("diskSerial") ? data.getString("diskSerial") : null;
        super.initView();
        headView = inflate(R.layout.item_satefybox_main_headview_empty);
        // dirId 0 means the disk's top level, so the title is the disk name looked up by serial;
        // deeper levels show the directory name.
        if (mClassficationbean.dirId == 0) {
            setV3CenterTitle(GetDiskListWXJHttpBaseInter.devicePan(diskSerial).name);
        } else {
            setV3CenterTitle(mClassficationbean.getClassficationName());
        }

    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // The sort header and the disk switcher exist only when browsing, not for search results.
        if (!mClassficationbean.isSearch) {
            fileTabSortView = new FileTabSortView(context);
            fileTabSortView.setFragment(this);
            fileTabSortView.setHeadViewSortMessage();
            // Switching view type stores 1 or 3 columns in the bean, changes the span count so the
            // grid reflows, and rebinds every row.
            fileTabSortView.setChangeClick(toList -> {
                mClassficationbean.column = toList ? ListType.column$1 : ListType.grid$3;
                gridLayoutManager.setSpanCount(mClassficationbean.column);
                mAdapter.notifyDataSetChanged();
            });
            fragment_header_stub.addView(fileTabSortView);
            // Kept hidden until loadFinish finds at least one item.
            fileTabSortView.setVisibility(View.GONE);

            // The disk popup and title click are set up only when the device reports one or more
            // disks.
            if (CMDeviceUtils.getDeviceInfo2().getDiskInfo().size() > 0) {
                selectDiskPop = new SelectDiskPop(getActivity(), true, diskSerial);
                selectDiskPop.setOnPopItemClickListener((adapter, v, position) -> {
                    selectDiskPop.setSelectIndex(position);
                    SelectDiskPop.Bean bean = selectDiskPop.getSelectBean();
                    // Picking the disk already shown does nothing, so no reload happens.
                    if (bean.serialNo.equals(diskSerial)) return;
                    diskSerial = bean.serialNo;
                    // The new disk is also written into the arguments, then onRefresh reloads from
                    // the first page on that disk.
                    getArguments().putString("diskSerial", bean.serialNo);
                    getArguments().putString("diskName", bean.name);
                    setV3CenterTitle(bean.name);
                    onRefresh();
                });
                img_right1.setVisibility(View.VISIBLE);
                mLayout_title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        YoYo.with(new RotateUp())
                                .duration(200)//设置动画时常
                                .playOn(img_right1);
                        // On API 24 the popup is shown without an anchor; on other versions it
                        // drops down under the title.
                        if (Build.VERSION.SDK_INT == 24) {//android7.0
                            selectDiskPop.showPopupWindow();
                        } else {
                            selectDiskPop.showAsDropDown(selectDiskPop.getPopupWindow(), mLayout_title, 0, 0);
                        }
                        // The dismiss listener is set again on each open and turns the arrow back
                        // down when the popup closes.
                        selectDiskPop.setOnDismissListener(new BasePopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                YoYo.with(new RotateDown())//翻转180°降下
                                        .duration(200)//设置动画时常
                                        .playOn(img_right1);
                            }
                        });

                        selectDiskPop.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    GridLayoutManager gridLayoutManager;
    SelectDiskPop selectDiskPop;
    View headView;
    @Override
    protected RecyclerView.LayoutManager initLayoutManager() {
        // Search results always use one column; browsing takes 1 or 3 columns from the saved view
        // type and keeps that count in the bean.
        if (mClassficationbean.isSearch) {
            gridLayoutManager = new GridLayoutManager(context, 1);
        } else {
            mClassficationbean.column = FileTabSortView.fileTabShowTypeIsList() ? ListType.column$1 : ListType.grid$3;
            gridLayoutManager = new GridLayoutManager(context, mClassficationbean.column);
        }
        return gridLayoutManager;
    }

    @Override
    protected FileTabBaseFileESAdapter initAdapter() {
        return new FileTabBaseFileESAdapter();
    }

    @Override
    protected void getHttpData() {

        // Both kinds of load are posted 200 ms later through the xUtils task manager.
        if (mClassficationbean.isSearch) {
            x.task().postDelayed(() -> {
                getSearchData();
            }, 200);
        } else {
            x.task().postDelayed(() -> {
                getNormalData();
            }, 200);
        }
    }

    /**
     * Builds a search request for the current page and keyword, and also passes the keyword to the
     * adapter.
     */
    private void getSearchData() {
        SearchBean mSearchBean = mClassficationbean.mSearchBean;
        mAdapter.keyValue = mSearchBean.keyValue;
        BaseSearchReq searchReq = new BaseSearchReq(pageNo, mSearchBean.keyValue);
        // The disk serial is sent only when it is non-empty.
        if (!StringUtils.isEmptyOrNull(mSearchBean.diskSerial)) {
            searchReq.diskSerial = mSearchBean.diskSerial;
        }
        // At the top level no path or dirId is sent; inside a directory its name goes as path and
        // its id as dirId.
        searchReq.path = mClassficationbean.dirId == 0 ? null : mClassficationbean.getClassficationName();
        if (mClassficationbean.dirId > 0) searchReq.dirId = mClassficationbean.dirId;
        DeviceCmdAgent.postDevice(searchReq, "findFile2", getHttpDataCallback, 120000);
    }

    private void getNormalData() {
        GetDirPathReq req = new GetDirPathReq(pageNo, mClassficationbean.dirId);
        // Page 1 starts at offset 0; later pages start after the items already loaded. For
        // example, two pages of 60 give offset 120.
        req.offset = pageNo == 1 ? 0 : mAdapter.getData().size();
        if (!StringUtils.isEmptyOrNull(diskSerial)) {
            req.diskSerial = diskSerial;
        }
        // Recorded in the bean so copy and move later use the disk this listing came from.
        mClassficationbean.diskSerial = diskSerial;
        req.samba = true;
        {
            // Sort settings are applied only in browse mode. Condition 2 sets the adapter's
            // dateType to 1000 and any other condition sets it to 1001. The second value is sent
            // as isSort when it equals 1.
            if (fileTabSortView != null) {
                fileTabSortView.setHeadViewSortMessage();
                int[] camera = FileTabSortView.fileTabSortType();
                if (camera[0] == 2) {
                    mAdapter.dateType = 1000;
                } else {
                    mAdapter.dateType = 1001;
                }
                req.condition = camera[0];
                req.isSort = camera[1] == 1;
            }
        }
        req.pageSize = 60;
        DeviceCmdAgent.postDevice(req, "getDirPath", getHttpDataCallback);
    }


    @Override
    protected void showTotalFromJson(GetDateOfFileListResp perfectReceiveData) {
        // The empty head view is attached before the base class shows the totals, and the file
        // count is then taken from fileNum.
        if (headView != null) setOtherHeadView(headView);
        super.showTotalFromJson(perfectReceiveData);
        showTotalNum(perfectReceiveData.fileNum);
    }

    @Override
    protected List<BaseFileSection> convertResponse2ListPathEntity(GetDateOfFileListResp PerfectReceiveData) {
        // Each entry of listPath becomes a section through the base class helper.
        return getBaseFileSections(PerfectReceiveData.listPath);
    }

    @Override
    protected List<BottomMenuBean> getBottomMenuBean(List<BottomMenuBean> bottomBeans) {
        // Adds copy and move to the entries passed in and returns the same list.
        bottomBeans.add(new BottomMenuBean(R.id.cmbottombar_copy_to_group_file, R.drawable.cmtoolbar_copy_to, getStr(R.string.copy_to_group_file)));
        bottomBeans.add(new BottomMenuBean(R.id.cmbottombar_move_to_group_file, R.drawable.cmtoolbar_move, getStr(R.string.move_to_group_file)));

        return bottomBeans;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_edit_rv_toolbar;
    }

    @Override
    public boolean isAlaways() {
        return true;
    }

    @Override
    protected boolean showlistEndFlootview() {
        return true;
    }

    @Override
    protected void onDirItemClick(EditSectionAdapter<BaseFileSection> adapter, View view, int position, BaseFileItem baseFileItem) {
        try {
            Bundle data = new Bundle();
            // Works on a clone so the child's changes to name, path and dirId leave this
            // fragment's bean as it is.
            ClassficationBean mBean = mClassficationbean.clone();
            // Samba entries open in the external file list with upload dir type 5; it gets a copy
            // of the arguments with the samba bean, so this fragment keeps its own.
            if (baseFileItem.isSamba) {
                mBean.setPathName(baseFileItem.filePath);
                mBean.setClassficationName(baseFileItem.name);
                Bundle args = new Bundle(getArguments());
                args.putInt("uploadDirType", 5);
                args.putSerializable("getFileListFromClassType", mBean);
                start(AddFromExternalFileListFragment.newInstance(args));
                return;
            }
            // Opening a directory from search results clears the keyword, but the clone keeps
            // isSearch, so the child stays in search mode.
            if (mBean.isSearch) {
                mBean.mSearchBean.keyValue = "";
            }
            // The child gets the directory id, the name added to the bean's name path and set as
            // its title, and the current disk serial.
            mBean.dirId = baseFileItem.id;
            mBean.addClassFicationName(baseFileItem.name);
            mBean.setClassficationName(baseFileItem.name);
            data.putSerializable("getFileListFromClassType", mBean);
            data.putString("diskSerial", diskSerial);
            start(AddFromCumeBoxFileListFragment.newInstance(data));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected StartFileBrowseStickyEvent createStartFileBrowseStickyEvent(List<BaseFileItem> itemDataList, BaseFileItem baseFileItem) {
        StartFileBrowseStickyEvent event = super.createStartFileBrowseStickyEvent(itemDataList, baseFileItem);
        // Files opened for viewing from this list get hideBottom set on the event.
        event.hideBottom = true;
        return event;
    }


    @Override
    protected void bottomMenuAction(BottomMenuBean bottomMenu) {
        // A null or disabled menu entry is ignored.
        if (bottomMenu == null || bottomMenu.enable == false) {
            return;
        }
        if (bottomMenu.id == R.id.cmbottombar_copy_to_group_file) {
            // Copy and move run only through the check callbacks in CMFileUtils.
            CMFileUtils.checkCopyAction(getContext(), () -> {
                copyAction();
            });
        } else if (bottomMenu.id == R.id.cmbottombar_move_to_group_file) {
            CMFileUtils.checkMoveAction(getContext(), () -> {
                moveAction();
            });
        }
    }

    /**
     * Shows progress and builds the copy event on a background task, which sets the event field in
     * doBackground before onSuccess reads it. On success it runs copyToAction, then closes the
     * dialog and finishes the activity; on error it closes the dialog and shows a toast.
     */
    private void copyAction() {
        PDialogUtil.startProgress(context);
        x.task().start(new AbsTask<Object>() {

            CopyToActionEvent event = null;

            @Override
            protected Object doBackground() throws Throwable {
                SMoveEvent moveEvent = new SMoveEvent();
                // Copy marks its event with COPY_FILE_TO_GROUP; move uses MOVE_FILE_TO_GROUP.
                moveEvent.mEventDiskStatus = Constants.MoveEventDiskStatus.COPY_FILE_TO_GROUP;
                event = new CopyToActionEvent(new ArrayList<>(),"");
                event.moveEvent = moveEvent;
                // The target comes from the bean: pubGroupDirId as the save folder, pubGroupId as
                // the group and the disk serial recorded by the last browse request, with the
                // selected item ids.
                event.classficationBean = AddFromCumeBoxFileListFragment.this.mClassficationbean;
                event.diskSerial = mClassficationbean.diskSerial;
                event.saveDirId = mClassficationbean.pubGroupDirId;
                event.groupId = mClassficationbean.pubGroupId;
                event.ids = getSelectFileItemIds();
                return null;
            }

            @Override
            protected void onSuccess(Object result) {
                BaseFileBrowserFragment.copyToAction(context, event);
                PDialogUtil.stopProgress();
                ((BaseSupportActivity) context).finish();
            }

            @Override
            protected void onError(Throwable throwable, boolean b) {
                PDialogUtil.stopProgress();
                MethodUtils.showToastDataException(getContext());
            }
        });
    }

    /**
     * Unlike copy, move sends the selected items themselves and not their ids. It takes the same
     * target folder, disk and group from the bean.
     */
    private void moveAction() {
        ActionRemoteDS.MoveFileDatas datas = new ActionRemoteDS.MoveFileDatas();
        datas.moveEvent = new SMoveEvent();
        datas.moveEvent.mEventDiskStatus = Constants.MoveEventDiskStatus.MOVE_FILE_TO_GROUP;
        datas.fileItems = getSelectFileItem();
        datas.targetId = mClassficationbean.pubGroupDirId;
        datas.diskSerial = mClassficationbean.diskSerial;
        datas.pubGroupId = mClassficationbean.pubGroupId;
        ActionRemoteDS.getInstance().moveFiles(datas, new CommonGroupActionUICallback(moveFileonRefresh()) {
            // Shows the result message and finishes the activity whether the move succeeded or
            // failed.
            @Override
            public void onFinish(boolean success, String message) {
                BottomActionHelper.showReNameTips(context, success, message);
                finishActivity();
            }
        });
    }


    @Override
    public void onItemEditClick(EditSectionAdapter<BaseFileSection> adapter, View view, int position, BaseFileSection item) {
        // Samba entries cannot be selected; the base class handles all others.
        if (item.mItem.isSamba) {
            return;
        } else {
            super.onItemEditClick(adapter, view, position, item);
        }
    }

    @Override
    protected void loadFinish() {
        super.loadFinish();
        if (fileTabSortView != null) {
            // The sort header is shown only when the loaded list has items.
            MethodUtils.setVisible(fileTabSortView, !mAdapter.getData().isEmpty());
        }
    }

    @Override
    protected int getMenuLayoutResId() {
        return R.menu.menu_add_file_search;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens SearchActivity with a cloned bean in search mode, a new search bean with
        // findFileType 1 and the current disk, passed under "DATA".
        if (item.getItemId() == R.id.search) {
            try {
                ClassficationBean mBean = mClassficationbean.clone();
                mBean.isSearch = true;
                SearchBean bean = new SearchBean();
                bean.findFileType = 1;
                mBean.mSearchBean = bean;
                mBean.mSearchBean.diskSerial = diskSerial;

                Bundle mBundle = new Bundle();
                mBundle.putSerializable("DATA", mBean);
                Intent intent = new Intent(context, SearchActivity.class);
                intent.putExtras(mBundle);
                context.startActivity(intent);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // Returns true for every item, search or not.
        return true;
    }
}
