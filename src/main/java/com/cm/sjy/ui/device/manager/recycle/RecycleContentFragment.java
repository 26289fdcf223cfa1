/*
 * Lists the recycle bin's files page by page and lets the user restore or delete them, or empty
 * the whole bin. Each page is requested with the base class's pageNo, and the entries are
 * converted into sections. Deletion time stands in for both creation and modification time.
 * Selected items are restored or deleted through ActionRemoteDS from the bottom bar, and tapping a
 * single item offers to restore it. Emptying the bin goes from the options menu through a posted
 * ClearRbEvent to onClearRbEvent. Deleting and clearing both reset RecycleActivity's clear
 * timestamp.
 */
package com.cm.sjy.ui.device.manager.recycle;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.cm.sjy.adapter.BaseFileESAdapter;
import com.cm.sjy.base.BaseFileFragment;
import com.cm.sjy.base.EditSectionAdapter;
import com.cm.sjy.base.RemoteESRVFragment;
import com.cm.sjy.bean.BottomMenuBean;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.bean.section.BaseFileSection;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.data.source.remote.ActionRemoteDS;
import com.cm.sjy.dialog.NormalListDialog;
import com.cm.sjy.event.action.ClearRbEvent;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.protocol.CMFile;
import com.cm.sjy.protocol.request.BaseReq;
import com.cm.sjy.protocol.response.GetDateOfFileListResp;
import com.cm.sjy.ui.safetybox.OnSuccessListener;
import com.cm.sjy.ui.safetybox.SafetyBoxService;
import com.cm.sjy.utils.CheckUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.config.PublicType;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecycleContentFragment extends BaseFileFragment<BaseFileSection, GetDateOfFileListResp, BaseFileESAdapter> {

    public static RecycleContentFragment newInstance(ClassficationBean classificationBean) {
        Bundle args = new Bundle();
        // The bean is checked before it is stored as a Serializable under
        // "getFileListFromClassType".
        CheckUtils.checkNotNull(classificationBean);
        args.putSerializable("getFileListFromClassType", classificationBean);
        RecycleContentFragment fragment = new RecycleContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(R.string.rb_title);
    }

    @Override
    protected void getHttpData() {
        // Results come back through getHttpDataCallback, which the base class supplies.
        BaseReq req = new BaseReq(pageNo);
        DeviceCmdAgent.getInstance().getRecycleList(req, getHttpDataCallback);
    }

    @Override
    protected void showTotalFromJson(GetDateOfFileListResp resp) {
        super.showTotalFromJson(resp);
        // The header total is the server's fileNum.
        showTotalNum(resp.fileNum);
    }

    @Override
    protected List<BaseFileSection> convertResponse2ListPathEntity(GetDateOfFileListResp response) {
        return getBaseFileSections(response.listPath);
    }

    @Override
    protected void loadFinish() {
        super.loadFinish();
        // Rebuilds the options menu after each load, because getMenuLayoutResId picks the menu
        // based on whether data has been loaded.
        context.invalidateOptionsMenu();
    }

    @Override
    protected void convert2LocalFileItem(CMFile cmFile, BaseFileItem item) {
        //RB 中没有创建时间和访问时间, 逻辑给删除时间,
        cmFile.createTime = cmFile.deleteTime;
        // These are set before the super call so that the conversion reads the deletion time.
        cmFile.lastModified = cmFile.deleteTime;
        super.convert2LocalFileItem(cmFile, item);

        // The sharing type, label and favourite flag are cleared after conversion, so items in the
        // bin show none of them.
        item.publicType = PublicType.NONE;
        item.labelId = 0;
        item.isCollect = false;
    }

    @Override
    protected BaseFileESAdapter initAdapter() {
        return new BaseFileESAdapter(null);
    }

    @Override
    protected List<BottomMenuBean> getBottomMenuBean(List<BottomMenuBean> menuBeanList) {
        menuBeanList.add(new BottomMenuBean(R.id.cmbottombar_recover, R.drawable.toolbar_recover, getStr(R.string.recover)));
        menuBeanList.add(new BottomMenuBean(R.id.cmbottombar_delete, R.drawable.cmtoolbar_delete, getStr(R.string.delete)));
        return menuBeanList;
    }

    @Override
    protected void onBottomClick(View v, int position) {
        // Only the recover and delete ids added in getBottomMenuBean are acted on.
        onBottomClickToBottomMenuBean(v, (BottomMenuBean bean) -> {
            if (bean.id == R.id.cmbottombar_recover) {
                recoveryRb();
            } else if (bean.id == R.id.cmbottombar_delete) {
                MethodUtils.onUMengEvent(getContext(), "EVENT_355");
                deleteRb();
            }
        });
    }

    /*恢复RB*/
    private void recoveryRb() {
        recoveryRb(getSelectFileItem());
    }

    private void recoveryRb(List<BaseFileItem> selectFileItemList) {
        MethodUtils.onUMengEvent(context, "EVENT_354");
        // On success, the returned source list and the idFileMap are handed to
        // SafetyBoxService.recoveryRbResult.
        ActionRemoteDS.getInstance().recoveryFiles(selectFileItemList, new RemoteESRVFragment.CommonGroupActionUICallback(true), new OnSuccessListener() {
            @Override
            public void onResult(int reason, String msg, List<String> source) {
                SafetyBoxService.getInstance().recoveryRbResult(context, source, idFileMap);
            }
        });
    }


    /*删除RB*/
    private void deleteRb() {
        // The selection is captured before the dialog opens, so the count shown in the title and
        // the files deleted come from the same list.
        List<BaseFileItem> selectFileItemList = getSelectFileItem();
        new NormalListDialog(context, new NormalListDialog.OnDialogListener() {
            @Override
            public void onItemClick(int position) {
                // The timestamp is reset before the delete request is sent, whatever the request's
                // outcome.
                RecycleActivity.setClearRbTime();
                ActionRemoteDS.getInstance().deleteRecycleFile(selectFileItemList, new CommonGroupActionUICallback(true));
            }

            @Override
            public NormalListDialog.BottomActionPopBean title() {
                // The selection size fills the format string; with three items selected, 3 is
                // substituted.
                String msg = String.format(getStr(R.string.delete_rb_file), selectFileItemList.size());
                return new NormalListDialog.BottomActionPopBean(getStr(R.string.string_delete), msg);
            }

            @Override
            public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> bottomList) {
                bottomList.add(new NormalListDialog.BottomActionPopBean(getStr(R.string.ok_string)).setActionNameColor(R.color.red));
                return super.datas(bottomList);
            }
        }).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClearRbEvent(ClearRbEvent clearRbEvent) {
        // Runs on the main thread after the confirmation in onOptionsItemSelected posts the event;
        // the fragment must be registered with EventBus to receive it. Any exception raised while
        // starting the request is logged rather than thrown.
        try {
            RecycleActivity.setClearRbTime();
            ActionRemoteDS.getInstance().clearRb(new RemoteESRVFragment.CommonGroupActionUICallback(true));
            LogUtils.i(clearRbEvent.toString());
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    @Override
    public boolean bottomBarGeneralBuryingPoint() {
        return false;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_edit_rv_toolbar;
    }

    @Override
    protected boolean addTotalHeaderView() {
        return false;
    }

    @Override
    protected boolean showlistEndFlootview() {
        return true;
    }

    @Override
    public void onItemClick(EditSectionAdapter<BaseFileSection> adapter, View view, int position, BaseFileSection cmFile) {
        // Repeated fast taps on the same view id are ignored, so only one dialog opens.
        if (ViewClickUtil.isFastDoubleClick(view.getId())) {
            return;
        }

        new NormalListDialog(context, new NormalListDialog.OnDialogListener() {
            @Override
            public void onItemClick(int position) {
                // A single tapped item is wrapped in a one-element list so that it follows the
                // same restore path as a batch.
                List<BaseFileItem> recoveryList = new ArrayList<>();
                recoveryList.add(cmFile.t);
                recoveryRb(recoveryList);
            }

            @Override
            public NormalListDialog.BottomActionPopBean title() {
                return new NormalListDialog.BottomActionPopBean(getStr(R.string.string_hint), getStr(R.string.rb_click_title));
            }

            @Override
            public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> bottomList) {
                bottomList.add(new NormalListDialog.BottomActionPopBean(getStr(R.string.recover), ""));
                return super.datas(bottomList);
            }
        }).show();
    }

    @Override
    protected int getMenuLayoutResId() {
        //没有数据没有menu
        if (null == mAdapter || mAdapter.getData().isEmpty()) {
            return R.menu.menu_base;
        } else {
            return R.menu.menu_rb_fragment;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only clear_rb is handled here. It posts a ClearRbEvent after confirmation instead of
        // clearing directly, and every other item falls through to the base class.
        if (item.getItemId() == R.id.clear_rb) {
            MethodUtils.onUMengEvent(context, "EVENT_356");
            MethodUtils.showConfirmDialog(context, R.string.clear_rb_file, new UpdateData() {
                @Override
                public void update() {
                    EventBus.getDefault().post(new ClearRbEvent());
                }

                @Override
                public void cancel() {
                }
            });
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
