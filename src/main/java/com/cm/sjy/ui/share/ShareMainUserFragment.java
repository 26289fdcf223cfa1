/*
 * Lists the user's shared files as a grid or list on top of BaseFileFragment's paging. getHttpData
 * asks for a page either by keyword search or through ShareDatasHelper.
 * convertResponse2ListPathEntity turns each returned CMFile into a ShareFileSection. On page 1,
 * loadFinish builds or refreshes a header view and may open the user help guide. A floating sort
 * bar, item_sort_view, appears once the header's sort row scrolls to or above the header's first
 * on-screen top, recorded in headViewTop. Search mode skips the header, the floating sort bar and
 * the empty-state help button.
 */
package com.cm.sjy.ui.share;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cm.sjy.adapter.ShareFileESAdapter;
import com.cm.sjy.base.BaseFileFragment;
import com.cm.sjy.base.EditSectionAdapter;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.BottomMenuBean;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.bean.item.ShareFileItem;
import com.cm.sjy.bean.section.ShareFileSection;
import com.cm.sjy.data.source.MemberRepository;
import com.cm.sjy.event.StartFileBrowseStickyEvent;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.protocol.CMFile;
import com.cm.sjy.protocol.Member;
import com.cm.sjy.protocol.request.Share.ShareSearchReq;
import com.cm.sjy.protocol.response.GetShareFileResp;
import com.cm.sjy.ui.home.logic.HomePointLogic;
import com.cm.sjy.ui.remote.RemoteFileActivity;
import com.cm.sjy.ui.share.logic.ShareDatasHelper;
import com.cm.sjy.ui.share.logic.ShareFileListSortView;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.CheckUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.config.ListType;
import com.cm.sjy.utils.Constants;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ViewInject;

import yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

/**
 * 共享-用户文件
 */
public class ShareMainUserFragment extends BaseFileFragment<ShareFileSection, GetShareFileResp, ShareFileESAdapter> implements ShareFileListSortView.ShowTypeChangeClick {
    @ViewInject(R.id.item_sort_view)
    public ShareFileListSortView item_sort_view;
    GridLayoutManager gridLayoutManager;
    /********************************************* 点位检查相关 ***************************************************************************/
    //点位检查业务逻辑
    HomePointLogic mHomePointLogic = null;
    private ShareNewContentHeadView ShareNewContentHeadView;
    int headViewTop = 0;

    public static ShareMainUserFragment newInstance(ClassficationBean putDirInfo) {
        Bundle args = new Bundle();
        // Fails early on a null bean, because initView and every request later read it.
        CheckUtils.checkNotNull(putDirInfo);
        args.putSerializable("getFileListFromClassType", putDirInfo);
        ShareMainUserFragment fragment = new ShareMainUserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean addTotalHeaderView() {
        return false;
    }

    @Override
    protected void initView() {
        super.initView();
        // The flag is set on the shared bean, so the clones made in onDirItemClick carry it too.
        mClassficationbean.formSharePage = true;
        mRecyclerView.setBackgroundColor(getColor(R.color.white));
        multiStateView.setBackgroundRes(R.color.white);
        multiStateView.setEmptyViewContent(getStr(R.string.share_file_empty));
        // Search mode stops here. No help button, no scroll listener and no sort-bar wiring are
        // set up, and item_sort_view stays unconfigured.
        if (mClassficationbean.isSearch) return;
        multiStateView.setEmptyViewClickContent(getStr(R.string.share_help_user), R.dimen.ts16, R.color.v3_color_ff282828, R.drawable.btn_gayline_whitebg_selector, R.dimen.dp60, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareMainActivity.startActivityToHelp(context, ShareMainActivity.HELP_USER);
            }
        });
        mRecyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The header is null before the first non-empty page and after an empty one, so
                // nothing is toggled then.
                if (ShareNewContentHeadView != null) {
                    View sort_layout = ShareNewContentHeadView.getSort_layout();
                    if (sort_layout != null) {
                        //判断要吸附的view位置
                        int[] location = new int[2];
                        sort_layout.getLocationOnScreen(location);
                        // Compares screen y positions. For example, with headViewTop 300, a sort
                        // row scrolled up to y 250 shows the floating bar, and at y 420 it hides
                        // it.
                        MethodUtils.setVisible(item_sort_view, location[1] <= headViewTop);
                    }
                }
            }
        });
        item_sort_view.setFragment(this);
        item_sort_view.setChangeClick(this);
        item_sort_view.setHeadViewSortMessage();
    }

    @Override
    public void onPageRefresh(boolean isList) {
        // Called back from both sort views through ShowTypeChangeClick. It relies on
        // gridLayoutManager having been created in initLayoutManager.
        mClassficationbean.column = isList ? ListType.column$1 : ListType.grid$3;
        gridLayoutManager.setSpanCount(mClassficationbean.column);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Set by loadFinish when the first page arrives while the fragment is hidden, so the help
     * guide opens on the next onSupportVisible instead.
     */
    boolean mSupportVisibleToShowHelp = false;

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        if (mHomePointLogic != null) {
            mHomePointLogic.checkPoint();
        }
        if(mSupportVisibleToShowHelp){
            // Cleared before opening, so the deferred guide opens once only.
            mSupportVisibleToShowHelp = false;
            ShareMainActivity.startActivityToHelp(context, ShareMainActivity.HELP_USER);
        }
    }

    /**
     * 获取服务数据
     */
    @Override
    protected void getHttpData() {
        if (mClassficationbean.isSearch) {
            // The adapter gets the keyword too, and the request asks for a fixed file type of 2.
            mAdapter.keyValue = mClassficationbean.mSearchBean.keyValue;
            ShareSearchReq req = new ShareSearchReq(pageNo, mClassficationbean.mSearchBean.keyValue);
            req.setFileType(2);
            DeviceCmdAgent.getInstance().findShareFile(req, getHttpDataCallback);
        } else {
            // The helper receives both the page number and the number of items already loaded.
            ShareDatasHelper.getInstance().loadDatas(pageNo, mAdapter.getData().size(), getHttpDataCallback);
        }
    }

    private void initHeadView() {
        if (mClassficationbean.isSearch) {
            return;
        }
        // An empty first page drops the header and nulls it, so the next non-empty load builds a
        // fresh one and the scroll listener stops toggling.
        if (mAdapter.getData().isEmpty()) {
            mAdapter.removeAllHeaderView();
            mAdapter.notifyDataSetChanged();
            ShareNewContentHeadView = null;
        } else {
            if (ShareNewContentHeadView == null) {
                ShareNewContentHeadView = new ShareNewContentHeadView(context);
                ShareNewContentHeadView.setFragment(this);
                ShareNewContentHeadView.setChangeClick(this);
                mAdapter.addHeaderView(ShareNewContentHeadView);
                mAdapter.notifyDataSetChanged();
                // Posted so the header has been laid out before its screen position is read.
                // headViewTop becomes the threshold the scroll listener compares against.
                ShareNewContentHeadView.post(new Runnable() {
                    @Override
                    public void run() {
                        ShareNewContentHeadView.setTopShareFileListSortView(item_sort_view);
                        item_sort_view.setTopShareFileListSortView(ShareNewContentHeadView.getSort_layout());
                        //判断要吸附的view位置
                        int[] location = new int[2];
                        ShareNewContentHeadView.getLocationOnScreen(location);
                        headViewTop = location[1];
                    }
                });
            } else {
                // An existing header only reloads its own content; headViewTop is not measured
                // again.
                ShareNewContentHeadView.loadDatas();
            }
        }
    }

    @Override
    protected List<ShareFileSection> convertResponse2ListPathEntity(GetShareFileResp result) {
        // The response's users are stored before the files are converted.
        MemberRepository.getInstance().saveOrUpdateMember(result.userList);
        List<ShareFileSection> mlist = new ArrayList<>();
        for (CMFile file : result.fileList) {
            ShareFileItem localItem = new ShareFileItem();
            convert2LocalFileItem(file, localItem);
            // The owner id is turned into a string to compare with the current user's access id. A
            // match marks the item as the user's own share.
            if(("" + file.ower).equals(WorkApp.getUserMe().getAccessId())) {
                localItem.isShare = true;
            }
            // Every item goes in as its own section with a second argument of 0.
            mlist.add(new ShareFileSection(localItem, 0));
        }
        return mlist;
    }

    @Override
    protected void loadFinish() {
        // Only the first page rebuilds the header and may trigger the guide; later pages only
        // append.
        if(pageNo == 1){
            initHeadView();
            // The guide opens only while the user tip is still unseen and the list has items.
            // ShareMainHelpFragment sets that flag when it shows the user pages.
            if (!ShareMainHelpFragment.isShowUserShareTipsOnce() && !mAdapter.getData().isEmpty()) {
                if (isSupportVisible()) {
                    ShareMainActivity.startActivityToHelp(context, ShareMainActivity.HELP_USER);
                } else {
                    mSupportVisibleToShowHelp = true;
                }
            }
        }
    }

    @Override
    protected boolean showlistEndFlootview() {
        return true;
    }

    @Override
    protected void showTotalNum(int fileTotal, int total) {
        //共享暂不显示
    }

    @Override
    public boolean isAlaways() {
        return true;
    }

    @Override
    protected List<BottomMenuBean> getBottomMenuBean(List<BottomMenuBean> bottomBarItemBeans) {
        // Menu order is download, export (left out when CMDeviceUtils.isCMM() is true), then set
        // private. showSelectedNum later toggles these ids.
        bottomBarItemBeans.add(new BottomMenuBean(R.id.cmbottombar_download, R.drawable.cmtoolbar_down, getStr(R.string.download)));
        if (!CMDeviceUtils.isCMM()) {
            bottomBarItemBeans.add(new BottomMenuBean(R.id.cmbottombar_copy_to, R.drawable.cmtoolbar_copy_to, getStr(R.string.export)));
        }
        bottomBarItemBeans.add(new BottomMenuBean(R.id.cmbottombar_share, R.drawable.toolbar_public_selector, MethodUtils.getString(R.string.set_private)));
        return bottomBarItemBeans;
    }

    @Override
    public boolean onDataSourceChangeEventToRefresh() {
        return true;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_edit_rv_share_tab;
    }

    @Override
    protected ShareFileESAdapter initAdapter() {
        ShareFileESAdapter myfileESAdapter = new ShareFileESAdapter(null);
        if (mClassficationbean.isSearch) {
            myfileESAdapter.keyValue = mClassficationbean.mSearchBean.keyValue;
        }
        return myfileESAdapter;
    }

    @Override
    protected RecyclerView.LayoutManager initLayoutManager() {
        // Search results always use one column. Otherwise the column count follows the saved show
        // type from ShareFileListSortView.
        if (mClassficationbean.isSearch) {//搜索模式
            gridLayoutManager = new GridLayoutManager(context, 1);
        } else {
            mClassficationbean.column = ShareFileListSortView.showTypeIsList() ? ListType.column$1 : ListType.grid$3;
            gridLayoutManager = new GridLayoutManager(context, mClassficationbean.column);
        }
        return gridLayoutManager;
    }

    @Override
    protected boolean getShowNoDiskContent() {
        return false;
    }

    @Override
    protected void postStartFileBrowseEvent(List<BaseFileItem> onlyFiles, BaseFileItem targetItem) {
        // The event is sticky, so the browser started next can still receive the files after it
        // subscribes.
        EventBus.getDefault().postSticky(new StartFileBrowseStickyEvent(onlyFiles, targetItem));
        startFileBrowser();
    }

    @Override
    protected void onDirItemClick(EditSectionAdapter<ShareFileSection> adapter, View view, int position, BaseFileItem pathEntity) {
        try {
            // Search results open under a new public-file classification. Otherwise this
            // fragment's bean is cloned, because toShareDir changes the bean it receives.
            ClassficationBean tarBean = mClassficationbean.isSearch ? new ClassficationBean(Constants.CFileType.PUBLIC_FILE_FULL, R.drawable.public_file, MethodUtils.getString(R.string.string_public)) : mClassficationbean.clone();
            // The owner id passed on is the clicked section item's read-owner id.
            startActivity(RemoteFileActivity.class, toShareDir(tarBean, pathEntity, adapter.getData().get(position).t.getReadOwnerId()));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }

    /**
     * 跳转共享界面相应文件夹
     */
    public static Bundle toShareDir(ClassficationBean tarBean, BaseFileItem pathEntity, String accessId) {
        Bundle bundle = new Bundle();
        // Mutates tarBean in place and stores it, together with a Member whose accessId is the
        // item's owerId, in the returned bundle.
        tarBean.dateType = 9;
        tarBean.isSomeDay = true;
        tarBean.isSearch = false;
        tarBean.isShare = true;
        tarBean.dirId = pathEntity.id;
        tarBean.hiddenSearch = true;
        tarBean.formSharePage = true;
        // True only when the folder's owner id equals the current WorkApp.accessId.
        tarBean.formSharePageInDir = pathEntity.getOwnerId().equals(WorkApp.accessId);
        tarBean.accessId = accessId;
        tarBean.setClassficationName(pathEntity.name);
        Member member = new Member();
        member.accessId = pathEntity.owerId;
        bundle.putSerializable("DATA", member);
        bundle.putSerializable("getFileListFromClassType", tarBean);
        return bundle;
    }

    @Override
    protected boolean isOwner() {
        return true;
    }

    @Override
    protected void showSelectedNum(int size) {
        super.showSelectedNum(size);
        // With states[0] true and states[1] false, only set private stays visible. In every other
        // case set private is hidden, download is shown, and export is shown only when states[0]
        // is false.
        boolean[] states = mAdapter.selectItemState();
        if (states[0] && !states[1]) {//只选择文件夹时底栏只显示取消公开
            mBottomBar.setMenuVisable(R.id.cmbottombar_download, false);
            mBottomBar.setMenuVisable(R.id.cmbottombar_copy_to, false);
            mBottomBar.setMenuVisable(R.id.cmbottombar_share, true);
        } else {
            mBottomBar.setMenuVisable(R.id.cmbottombar_share, false);
            mBottomBar.setMenuVisable(R.id.cmbottombar_download, true);
            mBottomBar.setMenuVisable(R.id.cmbottombar_copy_to, !states[0]);
        }
        // Without personal-file permission, export is hidden whatever the selection is.
        if (!CMDeviceUtils.checkCanUsedPersonalFilePermission(false)) {
            mBottomBar.setMenuVisable(R.id.cmbottombar_copy_to, false);
        }
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultHorizontalAnimator();
    }

    @Override
    protected RecyclerView.ItemDecoration initItemDecoration() {
        // Dividers have zero size and a transparent colour, so items sit flush with no visible
        // line.
        return new HorizontalDividerItemDecoration.Builder(context)
                .sizeProvider((position,parent) -> {
                    return 0;
                })
                .colorProvider((position, parent) -> MethodUtils.getColor(R.color.transparent)) // 透明色的分隔线
                .build();
    }
}
