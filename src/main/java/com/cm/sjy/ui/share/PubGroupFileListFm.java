/*
 * Shows the files and folders of one public group as a paged grid or list, and offers the actions
 * a member may take on them. The group model comes from the fragment arguments, and initView
 * copies its id, name and disk serial onto the shared mClassficationbean. getHttpData builds each
 * page request from that bean and the header's sort settings, and convertResponse2ListPathEntity
 * turns the response into sections for the base class. loadPubGroupInfo refreshes the group
 * detail, writes it back into the arguments and tells other screens. Opening a folder starts a new
 * instance with a cloned bean. Sticky EventBus events for new folders and finished uploads trigger
 * a refresh.
 */
package com.cm.sjy.ui.share;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cm.sjy.base.BaseFileFragment;
import com.cm.sjy.base.EditSectionAdapter;
import com.cm.sjy.bean.BottomMenuBean;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.bean.section.BaseFileSection;
import com.cm.sjy.data.http.ActionWithCodeCallBack;
import com.cm.sjy.data.source.remote.upload.UserUploadTasks;
import com.cm.sjy.dialog.EditFileNameDialog;
import com.cm.sjy.event.action.MenuSelectAllEvent;
import com.cm.sjy.event.sticky.AddDirSuccessEvent;
import com.cm.sjy.protocol.request.CreateDirReq;
import com.cm.sjy.ui.dynamic.service.DynamicService;
import com.cm.sjy.ui.home.logic.HomePointLogic;
import com.cm.sjy.ui.remote.adapter.FileTabBaseFileESAdapter;
import com.cm.sjy.ui.remote.external.copy.CopyFileWindowView;
import com.cm.sjy.ui.remote.search.SearchBean;
import com.cm.sjy.ui.remote.search.SearchFragment;
import com.cm.sjy.ui.share.logic.GroupFileAddBtnLogic;
import com.cm.sjy.ui.share.logic.PubGroupFileListHeadView;
import com.cm.sjy.ui.share.logic.PubGroupFileListMenu;
import com.cm.sjy.ui.share.logic.ShareDatasHelper;
import com.cm.sjy.ui.share.model.PubGroupListModel;
import com.cm.sjy.ui.share.request.PubGroupFileListReq;
import com.cm.sjy.ui.share.request.PubGroupFileListResp;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.gson.GsonUtils;
import com.cm.sjy.config.ListType;
import com.cm.weixiangji.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The type parameters give BaseFileSection as the list entry, PubGroupFileListResp as the page
 * response and FileTabBaseFileESAdapter as the adapter the base class fills.
 */
public class PubGroupFileListFm extends BaseFileFragment<BaseFileSection, PubGroupFileListResp, FileTabBaseFileESAdapter> {


    /**
     * The bean goes under the "getFileListFromClassType" key and the group model under DATA.
     * loadPubGroupInfo and the search-mode folder click write the same two keys, so all three
     * places must agree.
     */
    public static PubGroupFileListFm newInstance(ClassficationBean data, Serializable pubGroupListModel) {
        Bundle args = new Bundle();
        args.putSerializable("getFileListFromClassType", data);
        args.putSerializable(DATA, pubGroupListModel);

        return newInstance(args);
    }

    public static PubGroupFileListFm newInstance(Bundle bundle) {
        PubGroupFileListFm fragment = new PubGroupFileListFm();
        fragment.setArguments(bundle);
        return fragment;
    }

    private final static String DATA = "DATA";

    /**
     * Reads the model from the arguments only on the first call; after that the field is returned.
     * The arguments must hold a PubGroupListModel under DATA, because every caller dereferences
     * the result straight away.
     */
    public PubGroupListModel getGroupListModel() {
        if (pubGroupListModel == null) {
            pubGroupListModel = (PubGroupListModel) getArguments().getSerializable(DATA);
        }
        return pubGroupListModel;
    }

    PubGroupListModel pubGroupListModel;

    PubGroupFileListHeadView pubGroupFileListHeadView;
    @ViewInject(com.cm.weixiangji.R.id.fragment_header_stub)
    FrameLayout fragment_header_stub;
    @ViewInject(com.cm.weixiangji.R.id.bar)
    View bar; //搜索时隐藏
    GridLayoutManager gridLayoutManager;
    /**
     * Set to this in initView so that the empty-view click handler can hand the fragment to
     * GroupFileAddBtnLogic.
     */
    PubGroupFileListFm mPubGroupFileListFm;

    @Override
    protected void initView() {
        super.initView();
        mPubGroupFileListFm = this;
        // Puts the group id and name on the shared bean, so that clones made for subfolders and
        // search carry them. diskSerial takes the group's disk serial.
        mClassficationbean.pubGroupId = getGroupListModel().getId();
        mClassficationbean.pubGroupName = getGroupListModel().getName();
        diskSerial = getGroupListModel().getDiskSerial();
        // In search mode no header view is created, so pubGroupFileListHeadView stays null;
        // loadPubGroupInfo and loadFinish both check for that.
        if (mClassficationbean.isSearch) {
            bar.setVisibility(View.GONE);
        } else {
            pubGroupFileListHeadView = new PubGroupFileListHeadView(context);
            pubGroupFileListHeadView.setGroupFileListFm(this);
            pubGroupFileListHeadView.setHeadViewSortMessage();
            pubGroupFileListHeadView.setPubModel(getGroupListModel(), new ArrayList<>(), mClassficationbean.dirId);
            // The toggle callback maps true to ListType.column$1 and false to ListType.grid$3. It
            // changes the span on the gridLayoutManager built by initLayoutManager, and then
            // rebinds every item so it is drawn in the new layout.
            pubGroupFileListHeadView.setChangeClick(c -> {
                mClassficationbean.column = c ? ListType.column$1 : ListType.grid$3;
                gridLayoutManager.setSpanCount(mClassficationbean.column);
                mAdapter.notifyDataSetChanged();
            });
            fragment_header_stub.addView(pubGroupFileListHeadView);

            mClassficationbean.groupFileModel = getGroupListModel();//保存当前论坛类
            // Only a subfolder (dirId above 0) gets its folder name as the title; the group root
            // keeps its existing title.
            if (mClassficationbean.dirId > 0) {
                setV3Title(mClassficationbean.getClassficationName());
            }
        }
    }

    @Override
    protected int getContentView() {
        return com.cm.weixiangji.R.layout.fragment_groupfile_main_rv;
    }

    CopyFileWindowView copyFileWindowView;

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // The copy-file window is looked up in the root view and bound to this fragment here;
        // onSupportVisible starts it again later.
        copyFileWindowView = (CopyFileWindowView) getmRootView().findViewById(R.id.copy_file_dialog);
        copyFileWindowView.setFragment(this);
        copyFileWindowView.start();
        mClassficationbean.setClassficationName(getGroupListModel().getName());
    }

    /**
     * 加载云盘详细数据
     */
    private void loadPubGroupInfo() {
        // On success the body is parsed, and it is accepted only if its id equals the current
        // group's id, so a response for another group changes nothing.
        ShareDatasHelper.getInstance().getPubGroupDetail(getGroupListModel().getId(), new ActionWithCodeCallBack() {

            @Override
            protected void onFinish(int code, String msg, String body) {
                if (isSuccess()) {
                    PubGroupListModel mlist = GsonUtils.createGson().fromJson(body, PubGroupListModel.class);

                    if (mlist != null && mlist.getId() == getGroupListModel().getId()) {
                        pubGroupListModel = mlist;
                        mClassficationbean.pubGroupId = getGroupListModel().getId();
                        mClassficationbean.pubGroupName = getGroupListModel().getName();
                        // Writing the refreshed model and bean back into the arguments means a
                        // recreated fragment starts from the latest group detail rather than from
                        // the original one.
                        getArguments().putSerializable(DATA, pubGroupListModel);
                        mClassficationbean.groupFileModel = pubGroupListModel;
                        getArguments().putSerializable("getFileListFromClassType", mClassficationbean);
                        // Invalidating the options menu runs onPrepareOptionsMenu again, so the
                        // add item follows the refreshed hasAllAuthority. initEmptyContent
                        // likewise rebuilds the empty view's add button.
                        context.invalidateOptionsMenu();
                        initEmptyContent();
                        ShareMainGroupFragment.GroupFileListDataChangeEvent.Change(pubGroupListModel);//更新社区列表的界面
                    }
                } else {
                    // This failure path shows the server message, reloads dynamic data, posts a
                    // delete change for the group and closes the screen. The return skips the
                    // header update below.
                    if (code == 2201) {//文件夹或者文件不存在了。回退到上个界面
                        MethodUtils.showToast(context, msg);
                        DynamicService.ReloadDynamicDataEvent.reload();
                        ShareMainGroupFragment.GroupFileListDataChangeEvent.delele(pubGroupListModel);//更新社区列表的界面
                        _mActivity.onBackPressed();

                        return;
                    }
                }
                // Reached after a success, whether or not the id matched, and after any other
                // failure code. The header then shows whatever model is current, which may be the
                // unchanged one.
                if (pubGroupFileListHeadView != null) {
                    pubGroupFileListHeadView.setPubModel(pubGroupListModel, new ArrayList<>(), mClassficationbean.dirId);
                }
            }
        });
    }

    @Override
    protected SupportFragment getStickyHeaderFragment() {
        return super.getStickyHeaderFragment();
    }

    /**
     * 选中的个数改变
     *
     * @param selectedNum
     */
    @Override
    protected void showSelectedNum(int selectedNum) {
        // Rename, move, export and delete are shown only when the group grants full authority;
        // download is always present. Rename needs exactly one selected item, and the others need
        // at least one. For example, with 3 items selected rename is visible but disabled.
        super.showSelectedNum(selectedNum);
        mBottomBar.setMenuEnable(R.id.cmbottombar_download, selectedNum > 0);
        mBottomBar.setMenuVisable(R.id.cmbottombar_rename, getGroupListModel().hasAllAuthority());
        mBottomBar.setMenuVisable(R.id.cmbottombar_move, getGroupListModel().hasAllAuthority());
        mBottomBar.setMenuVisable(R.id.cmbottombar_copy_to, getGroupListModel().hasAllAuthority());
        mBottomBar.setMenuVisable(R.id.cmbottombar_delete, getGroupListModel().hasAllAuthority());

        mBottomBar.setMenuEnable(R.id.cmbottombar_rename, selectedNum == 1);
        mBottomBar.setMenuEnable(R.id.cmbottombar_move, selectedNum > 0);
        mBottomBar.setMenuEnable(R.id.cmbottombar_copy_to, selectedNum > 0);
        mBottomBar.setMenuEnable(R.id.cmbottombar_delete, selectedNum > 0);
    }

    @Override
    protected List<BottomMenuBean> getBottomMenuBean(List<BottomMenuBean> bottomMenu) {
        // The order of the adds sets the order on the bar: download, move, rename, export
        // (copy_to), delete.
        bottomMenu.add(new BottomMenuBean(R.id.cmbottombar_download, R.drawable.cmtoolbar_down, MethodUtils.getString(R.string.download)));
        bottomMenu.add(new BottomMenuBean(R.id.cmbottombar_move, R.drawable.cmtoolbar_move, MethodUtils.getString(R.string.move)));
        bottomMenu.add(new BottomMenuBean(R.id.cmbottombar_rename, R.drawable.cmtoolbar_rename, MethodUtils.getString(R.string.rename)));
        bottomMenu.add(new BottomMenuBean(R.id.cmbottombar_copy_to, R.drawable.cmtoolbar_copy_to, MethodUtils.getString(R.string.export)));
        mBottomBar.initCopyFileActionMenuDialog(false);
        bottomMenu.add(new BottomMenuBean(R.id.cmbottombar_delete, R.drawable.cmtoolbar_delete, MethodUtils.getString(R.string.delete)));
        return bottomMenu;
    }

    @Override
    public void moveFile(boolean demain, int type) {
        // The type passed in is ignored; this screen always moves with MOVE_GROUP_FILE_TO_GROUP.
        super.moveFile(demain, Constants.MoveEventDiskStatus.MOVE_GROUP_FILE_TO_GROUP);
    }

    @Override
    protected void exportFile(int type) {
        // Each generic copy target is swapped for its group-source counterpart, and any other type
        // passes through unchanged. For example, COPY_FILE_TO_EXTERNAL becomes
        // COPY_GROUP_FILE_TO_EXTERNAL before the base class handles it.
        if (type == Constants.MoveEventDiskStatus.COPY_FILE_TO_USER) {
            type = Constants.MoveEventDiskStatus.COPY_GROUP_FILE_TO_USER;
        }
        if (type == Constants.MoveEventDiskStatus.COPY_FILE_TO_EXTERNAL) {
            type = Constants.MoveEventDiskStatus.COPY_GROUP_FILE_TO_EXTERNAL;
        }
        if (type == Constants.MoveEventDiskStatus.COPY_FILE_TO_GROUP) {
            type = Constants.MoveEventDiskStatus.COPY_GROUP_FILE_TO_GROUP;
        }
        super.exportFile(type);
    }

    @Override
    public boolean isAlaways() {
        return true;
    }


    HomePointLogic mHomePointLogic = null;

    @Override
    protected void getHttpData() {
        // The flag is captured before posting, so it reflects isFirstInit at the time of the call,
        // not when the runnable runs. A later page-1 load, such as a refresh, also reloads the
        // group detail.
        boolean flag = !isFirstInit;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pageNo == 1 && flag) {
                    loadPubGroupInfo();
                }
                // Index 0 of the sort settings becomes the request condition, and index 1 equal to
                // 1 turns sorting on.
                int[] fileSortType = PubGroupFileListHeadView.fileSortType();
                PubGroupFileListReq pubGroupFileListReq = new PubGroupFileListReq(pageNo);
                pubGroupFileListReq.condition = fileSortType[0];
                pubGroupFileListReq.isSort = fileSortType[1] == 1;

                pubGroupFileListReq.pageSize = 60;
                // Page 1 starts at offset 0. Later pages start at the number of entries already in
                // the adapter, so with 60 entries loaded the next request uses offset 60.
                pubGroupFileListReq.offset = pageNo == 1 ? 0 : mAdapter.getData().size();//加如是第一页的话
                pubGroupFileListReq.groupId = getGroupListModel().getId();
                pubGroupFileListReq.fileId = mClassficationbean.dirId;//类型文件夹
                // Sort condition 2 sets the adapter's dateType to 1000, and any other condition
                // sets it to 1001.
                if (fileSortType[0] == 2) {
                    mAdapter.dateType = 1000;
                } else {
                    mAdapter.dateType = 1001;
                }
                // In search mode the request also carries the keyword typed in the search bean.
                if (mClassficationbean.isSearch) {
                    pubGroupFileListReq.keyValue = mClassficationbean.mSearchBean.keyValue;
                }
                // The response goes to the base class's getHttpDataCallback, which later passes it
                // to convertResponse2ListPathEntity.
                ShareDatasHelper.getInstance().getPubFileList(pubGroupFileListReq, getHttpDataCallback);
            }
        });
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // At the group root (dirId 0) the detail is reloaded each time the screen becomes visible.
        // Subfolders get it only through the page-1 reload in getHttpData.
        if (mClassficationbean.dirId == 0) {
            loadPubGroupInfo();//页面显示出来了之后再请求一次
        }
        // After 1000 ms the copy window is started again. The null check covers the case where
        // onLazyInitView has not yet assigned it.
        x.task().postDelayed(() -> {
            if (copyFileWindowView != null) {
                copyFileWindowView.start();
            }
        }, 1000);
    }


    /**
     * 搜索隐藏菜单栏
     */
    @Override
    protected int getMenuLayoutResId() {
        // Search mode keeps the base menu; otherwise the group menu is used.
        if (mClassficationbean.isSearch) {
            return super.getMenuLayoutResId();
        }
        return R.menu.menu_pub_group_list_file;
    }

    @Override
    protected void loadFinish() {
        super.loadFinish();
        // The sort layout is shown only when the adapter holds at least one entry.
        if (pubGroupFileListHeadView != null) { //空白不显示
            //有数据排序布局才显示
            pubGroupFileListHeadView.displaySortLayout(!mAdapter.getData().isEmpty());
        }
    }

    @Override
    protected List<BaseFileSection> convertResponse2ListPathEntity(PubGroupFileListResp data) {
        // Converts listPath into sections, passing null and the group id to the base helper.
        return getBaseFileSections(data.listPath, null, getGroupListModel().getId());
    }

    @Override
    protected boolean showlistEndFlootview() {
        return true;
    }

    @Override
    protected RecyclerView.LayoutManager initLayoutManager() {
        // Search always uses one column. Otherwise the column count comes from the header's stored
        // preference, list giving column$1 and grid giving grid$3, and it is stored in the bean so
        // that the toggle and cloned beans use it too.
        if (mClassficationbean.isSearch) {//搜索矫正为1
            gridLayoutManager = new GridLayoutManager(context, 1);
        } else {
            mClassficationbean.column = !PubGroupFileListHeadView.fileTabShowTypeIsList() ? ListType.grid$3 : ListType.column$1;
            gridLayoutManager = new GridLayoutManager(context, mClassficationbean.column);
        }
        return gridLayoutManager;
    }


    @Override
    protected FileTabBaseFileESAdapter initAdapter() {
        FileTabBaseFileESAdapter baseFileESAdapter = new FileTabBaseFileESAdapter();
        // The search adapter is given the same keyword that the request uses.
        if (mClassficationbean.isSearch) {//搜索
            baseFileESAdapter.keyValue = mClassficationbean.mSearchBean.keyValue;
        }
        return baseFileESAdapter;
    }

    @Override
    protected void initEmptyContent() {
        super.initEmptyContent();
        multiStateView.setEmptyViewImg(R.drawable.empty_page_no_file);
        // A subfolder and the group root each have their own empty text, chosen by whether dirId
        // is 0.
        multiStateView.setEmptyViewContent(getStr(mClassficationbean.dirId != 0 ? R.string.pub_group_dir_file_empty : R.string.pub_group_file_empty));
        // The add button appears only with full authority and outside search; otherwise the click
        // content is cleared. The click re-checks authority because loadPubGroupInfo can replace
        // the model after the view is built.
        if (getGroupListModel().hasAllAuthority() && !mClassficationbean.isSearch)
            multiStateView.setEmptyViewClickContent(getStr(R.string.pub_group_file_empty_to_add), R.dimen.ts16, R.color.v3_color_ff282828, R.drawable.btn_gayline_whitebg_selector, R.dimen.dp60, view -> {
                if (!getGroupListModel().hasAllAuthority()) {
                    MethodUtils.showToast(context, R.string.no_permissions);
                    return;
                }
                new GroupFileAddBtnLogic(mPubGroupFileListFm).onAddClick(mToolbar);
            });
        else
            multiStateView.setEmptyViewClickContent(null, null);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Search mode returns here, so neither the transfer item nor the add item is set up.
        if (mClassficationbean.isSearch) {
            return;
        }
        if (mHomePointLogic == null) {
            mHomePointLogic = new HomePointLogic(this);
        }
        if (mHomePointLogic != null) {
            // A tap on the transfer item's view is routed into onOptionsItemSelected with that
            // same menu item.
            mHomePointLogic.setTranfersItemBlack(menu.findItem(R.id.item_tran), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onOptionsItemSelected(menu.findItem(R.id.item_tran));
                }
            });
            mHomePointLogic.checkPoint();
        }
        // 添加 社区的文件夹 ：查看
        setMenuItemVisible(menu, wspeer.R.id.add, getGroupListModel().hasAllAuthority());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search) {//搜索
            try {
                // The search screen gets a clone with isSearch set, a single column, a fresh
                // SearchBean and the group model, so this list's bean is left unchanged. A failure
                // while cloning is only printed, and the selection still counts as handled.
                ClassficationBean data = mClassficationbean.clone();
                data.isSearch = true;
                data.column = ListType.column$1;
                data.mSearchBean = new SearchBean();
                data.groupFileModel = getGroupListModel();
                start(SearchFragment.newInstance(data, false));
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return true;
        } else if (item.getItemId() == wspeer.R.id.add) {
            new PubGroupFileListMenu(getActivity(), t -> {
                // Choice 0 opens the new-folder dialog and choice 1 starts the add flow anchored
                // to the toolbar; any other value does nothing.
                if (t == 0) {//新建文件夹
                    createNewDir();
                } else if (t == 1) {//上传文件夹
                    new GroupFileAddBtnLogic(this).onAddClick(mToolbar);
                }
            }).show(mToolbar);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDirItemClick(EditSectionAdapter<BaseFileSection> adapter, View view, int position, BaseFileItem data) {
        try {
            // Cloning keeps the parent's dirId and name path intact. The child bean gets the
            // folder id and has the folder name added to its name list.
            ClassficationBean classficationBean = mClassficationbean.clone();
            classficationBean.dirId = data.id;
            classficationBean.addClassFicationName(data.name);//将名称加入进去
            classficationBean.setClassficationName(data.name);
            if (mClassficationbean.isSearch) {
                //如果是搜索点击成文件夹就需要在后期跳转掉本体。目前处理是重新启动这个界面
                Bundle bundle = new Bundle();
                // From search, the folder is opened through ShareMainActivity, with isSearch
                // cleared and the same two keys that newInstance uses. Outside search, a new
                // instance is pushed instead.
                classficationBean.isSearch = false;
                bundle.putSerializable("getFileListFromClassType", classficationBean);
                bundle.putSerializable(DATA, getGroupListModel());
                ShareMainActivity.startActivityToHelp(context, ShareMainActivity.GROUP_FILE_List_SEARCH_DIR_IN, bundle);
            } else {
                start(newInstance(classficationBean, pubGroupListModel));
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }

    public int getDirId() {
        return mClassficationbean.dirId;
    }
    /**
     * Returns the same joined name list as getDirNames.
     */
    public String getDirName() {
        return mClassficationbean.classficationNamelist();
    }

    public String getDirNames() {
        return mClassficationbean.classficationNamelist();
    }

    /**
     * Returns the live bean, so a caller that changes it changes this list's state.
     */
    public ClassficationBean classficationBean() {
        return mClassficationbean;
    }

    /**
     * 新建文件夹
     */
    public void createNewDir() {
        // The dialog callback creates the folder under the current dirId in this group's disk. The
        // progress dialog is stopped on both outcomes. Success refreshes the list, and failure
        // shows the server message.
        EditFileNameDialog editFileNameDialog = new EditFileNameDialog(context, "", name -> {
            PDialogUtil.startProgress(context);
            CreateDirReq dirReq = new CreateDirReq(name, getDirId());
            dirReq.groupId = getGroupListModel().getId();
            dirReq.diskSerial = getGroupListModel().getDiskSerial();
            ShareDatasHelper.getInstance().createPubDir(dirReq, new ActionWithCodeCallBack() {
                @Override
                protected void onFinish(int code, String msg, String body) {
                    PDialogUtil.stopProgress();
                    if (isSuccess()) {
                        showToast(R.string.add_dir_success);
                        onRefresh();
                    } else {
                        showToast(msg);
                    }
                }
            });
        });
        editFileNameDialog.setMyTitle(MethodUtils.getString(R.string.add_dir_title));
        editFileNameDialog.setHint(MethodUtils.getString(R.string.add_dir_hint));
        editFileNameDialog.setNotEmptyTip(MethodUtils.getString(R.string.add_dir_hint));
        editFileNameDialog.show();
    }

    @Override
    public void onMenuSelectAll(MenuSelectAllEvent event) {
        super.onMenuSelectAll(event);
    }

    /**
     * 添加文件夹成功
     *
     * @param event
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onAddDirSuccessEvent(AddDirSuccessEvent event) {
        // The sticky event is removed before the refresh so it is not delivered again when the
        // fragment registers again.
        EventBus.getDefault().removeStickyEvent(event);
        onRefresh();
    }

    /**
     * 完毕上传事件监听
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEndUploadTaskEvent(UserUploadTasks.EndUploadTaskEvent event) {
        // A search list leaves the sticky event in place, so a non-search list can still consume
        // it. The list refreshes only after its first load has finished.
        if (!mClassficationbean.isSearch) {
            EventBus.getDefault().removeStickyEvent(event);
            if (!isFirstInit) {
                onRefresh();
            }
        }
    }

    @Override
    public boolean onDataSourceChangeEventToRefresh() {
        return true;
    }
}
