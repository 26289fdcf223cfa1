/*
 * Shows the device's labels as a paged, editable list. The class bean's isSearch flag picks the
 * "findLabel" keyword query or the plain "getLabelList2" list, and each CMLabel returned becomes
 * one LabelSection. Tapping a label opens RemoteFileActivity filtered to that label. In edit mode
 * a bottom bar offers rename, move-to-safety-box and delete; showSelectedNum enables those entries
 * and bottomMenuAction carries them out through ActionRemoteDS. Labels typed elsewhere arrive as
 * AddLabelEvent on the event bus and are created on the device here.
 */
package com.cm.sjy.ui.label;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cm.sjy.adapter.LabelESAdapter;
import com.cm.sjy.base.BaseSupportActivity;
import com.cm.sjy.base.EditSectionAdapter;
import com.cm.sjy.base.RemoteESRVFragment;
import com.cm.sjy.bean.BottomMenuBean;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.section.LabelSection;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.data.source.remote.ActionRemoteDS;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.dialog.NormalListDialog;
import com.cm.sjy.event.action.AddLabelEvent;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.listener.OnUpdateListener;
import com.cm.sjy.protocol.CMLabel;
import com.cm.sjy.protocol.request.BaseReq;
import com.cm.sjy.protocol.request.BaseSearchReq;
import com.cm.sjy.protocol.response.GetLabelListResp;
import com.cm.sjy.ui.remote.RemoteFileActivity;
import com.cm.sjy.ui.remote.search.SearchBean;
import com.cm.sjy.ui.safetybox.SafetyBoxActivity;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.CMItemDecUtils;
import com.cm.sjy.utils.CheckUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.DefaultNoAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.x;

public class LabelsContentFragment extends RemoteESRVFragment<LabelSection, GetLabelListResp, LabelESAdapter> {

    /**
     * The bean is required (checkNotNull) and is stored under the same "getFileListFromClassType"
     * key that the other label screens in this package use.
     */
    public static LabelsContentFragment newInstance(ClassficationBean bean) {
        Bundle args = new Bundle();
        CheckUtils.checkNotNull(bean);
        args.putSerializable("getFileListFromClassType", bean);
        LabelsContentFragment fragment = new LabelsContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void getHttpData() {
        // Both requests pass the current pageNo, so paging works the same way for search and list
        // mode; mSearchBean is only read when isSearch is set.
        ClassficationBean bean = getClassBean();
        SearchBean searchBean = bean.mSearchBean;
        if (bean.isSearch) {
            DeviceCmdAgent.postDevice(new BaseSearchReq(pageNo, searchBean.keyValue), "findLabel", getHttpDataCallback);
        } else {
            DeviceCmdAgent.postDevice(new BaseReq(pageNo), "getLabelList2", getHttpDataCallback);
        }
    }

    @Override
    protected void initEmptyContent() {
        super.initEmptyContent();
        setEmptyImg(R.drawable.default_tag);
    }

    @Override
    protected void showTotalFromJson(GetLabelListResp t) {
        super.showTotalFromJson(t);
        // The count shown comes from the response's labelNum field, not from the size of the page
        // just converted.
        showTotalNum(R.string.label_num, t.labelNum);
    }

    @Override
    protected List<LabelSection> convertResponse2ListPathEntity(GetLabelListResp t) {
        List<LabelSection> list = new ArrayList<>();
        // Builds one section per label, in the order the device returned them.
        for (CMLabel tag : t.Labels) {
            list.add(new LabelSection(tag));
        }
        return list;
    }

    @Override
    protected LabelESAdapter initAdapter() {
        // The adapter is created without an initial data list.
        return new LabelESAdapter(null);
    }

    @Override
    protected List<BottomMenuBean> getBottomMenuBean(List<BottomMenuBean> list) {
        // Entries are added in the order rename, safety box, delete. The safety-box entry exists
        // only when isNewDeviceVersion() is true, so the enable calls in showSelectedNum may refer
        // to an entry that is absent.
        list.add(new BottomMenuBean(R.id.cmbottombar_rename, R.drawable.cmtoolbar_rename, getStr(R.string.rename)));
        if (CMDeviceUtils.isNewDeviceVersion())
            list.add(new BottomMenuBean(R.id.cmbottombar_to_safetybox, R.drawable.cmtoolbar_move_to_safebox, getStr(R.string.SB_list_move_in_content)));
        list.add(new BottomMenuBean(R.id.cmbottombar_delete, R.drawable.cmtoolbar_delete_selector, getStr(R.string.delete)));
        return list;
    }

    @Override
    public void onItemChildClick(EditSectionAdapter<LabelSection> adapter, View view, int position, LabelSection section) {
        // A tap on a child view runs the base handling first and then the row's right-hand click
        // action.
        super.onItemChildClick(adapter, view, position, section);
        onItemViewRightClick(adapter, view, position, section);
    }

    @Override
    public void onItemClick(EditSectionAdapter<LabelSection> adapter, View view, int position, LabelSection section) {
        super.onItemClick(adapter, view, position, section);
        try {
            // Works on a clone so that changing the label id, name and flags for the next screen
            // leaves this fragment's own bean untouched. isSearch is cleared so the file screen
            // lists the label's files instead of running a search. If anything throws, the error
            // is logged and no navigation happens.
            ClassficationBean tag = mClassficationbean.clone();
            tag.setLabelId(section.t.id);
            tag.isSomeDay = true;
            tag.isSearch = false;
            tag.setClassficationName(section.t.name);

            Bundle args = new Bundle();
            args.putSerializable("getFileListFromClassType", tag);
            startActivity(RemoteFileActivity.class, args);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddLabelEvent(AddLabelEvent event) {
        try {
            // Asks the device to create a label with the typed name; the shared group-action
            // callback handles the result in the UI.
            ActionRemoteDS.getInstance().createLabel(event.name, new CommonGroupActionUICallback(true));
            LogUtils.i(event.toString());
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    @Override
    protected void showSelectedNum(int selectedCount) {
        super.showSelectedNum(selectedCount);
        //有且只能选择一个才能有权限
        mBottomBar.setMenuEnable(R.id.cmbottombar_rename, selectedCount == 1);
        // The safety-box entry is enabled only with exactly one label selected and only if that
        // label holds files. For example, one label with fileNum 3 enables it, one label with
        // fileNum 0 disables it, and two selected labels always disable it.
        if (selectedCount == 1)
            mBottomBar.setMenuEnable(R.id.cmbottombar_to_safetybox, mAdapter.getSelectedSection().get(0).t.fileNum != 0);
        else
            mBottomBar.setMenuEnable(R.id.cmbottombar_to_safetybox, false);
    }

    @Override
    protected void onBottomClick(View v, int position) {
        // Maps the tapped bottom-bar view back to its BottomMenuBean and hands that bean to
        // bottomMenuAction.
        onBottomClickToBottomMenuBean(v, (bean) -> bottomMenuAction(bean));
    }

    @Override
    protected void bottomMenuAction(BottomMenuBean bean) {
        // Dispatches on drawableId, not on the menu id, so each entry built in getBottomMenuBean
        // needs its own drawable.
        if (bean.drawableId == R.drawable.cmtoolbar_rename) {
            // Uses the first selected label; showSelectedNum leaves rename enabled only when
            // exactly one label is selected.
            CMLabel label = mAdapter.getSelectedSection().get(0).t;
            showRenameLabel(label, new OnUpdateListener() {
                @Override
                public void update(String name) {
                    ActionRemoteDS.getInstance().updateLabel(name, label, new CommonGroupActionUICallback(false));
                }
            });
        } else if (bean.drawableId == R.drawable.cmtoolbar_move_to_safebox) {
            checkSafetyBoxIsOpen();
        } else if (bean.drawableId == R.drawable.cmtoolbar_delete_selector) {
            showDeleteLabel(mAdapter.getSelectedNum(), new UpdateData() {
                @Override
                public void update() {
                    // The selection is gathered when the user confirms, not when the dialog opens,
                    // so every label selected at that moment is deleted in one request.
                    List<CMLabel> labels = new ArrayList<>();
                    for (LabelSection section : mAdapter.getSelectedSection()) {
                        labels.add(section.t);
                    }
                    ActionRemoteDS.getInstance().deleteLabel(labels, new CommonGroupActionUICallback(true));
                }

                @Override
                public void cancel() {
                }
            });
        }
    }

    private void checkSafetyBoxIsOpen() {
        // When the device already has a safety-box code, the user confirms and the move starts.
        // Without one, a dialog only offers to open SafetyBoxActivity.
        if (CMDeviceUtils.getDeviceInfo2().hasSafetyBoxCode) {
            new ConfirmDialog(context, "", MethodUtils.getString(R.string.addToSafetyBox), new UpdateData() {
                @Override
                public void update() {
                    // Moves the files of the single selected label. The host context is cast to
                    // BaseSupportActivity, so this fragment must live inside one.
                    new LabelToSafetyBoxLogic(mAdapter.getSelectedSection().get(0).t, (BaseSupportActivity) context, new LabelToSafetyBoxLogic.LabelToSafetyBoxLogicCallback() {
                        @Override
                        public void callBack(int typeActionSuccess, int size) {
                            setEditStatus(false);
                            // The number of files moved; none moved (-1, or every move refused)
                            // is a failure. Edit mode is left and the list reloaded either way.
                            MethodUtils.showToast(context, typeActionSuccess > 0 ? R.string.operation_success : R.string.operation_fail);
                            onRefresh();
                        }

                        @Override
                        public void onRefreshFileNum(CMLabel label) {
                            // The replacement label is applied through x.task().post, which runs
                            // it on the UI thread where the adapter may be touched. It replaces
                            // the first selected section's label so that its updated file count is
                            // displayed.
                            x.task().post(new Runnable() {
                                @Override
                                public void run() {
                                    mAdapter.getSelectedSection().get(0).t = label;
                                    mAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }).start();
                }

                @Override
                public void cancel() {
                }
            }).show();
        } else {
            new NormalListDialog(context, new NormalListDialog.OnDialogListener() {
                @Override
                public void onItemClick(int position) {
                    // The dialog's only item is the button added in datas, so any item tap opens
                    // the safety-box screen.
                    startActivity(SafetyBoxActivity.class);
                }

                @Override
                public NormalListDialog.BottomActionPopBean title() {
                    return new NormalListDialog.BottomActionPopBean(getString(R.string.SB_dialog_title1), getString(R.string.SB_dialog_tips1));
                }

                @Override
                public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> datas) {
                    datas.add(new NormalListDialog.BottomActionPopBean(getString(R.string.SB_dialog_btn)));
                    // Adds the single action button and then hands the list to the default
                    // implementation.
                    return super.datas(datas);
                }
            }).show();
        }
    }

    @Override
    protected boolean getShowNoDiskContent() {
        // Returning false tells the base class not to show its no-disk content for this list.
        return false;
    }

    @Override
    protected boolean addTotalHeaderView() {
        // No total header row is added to the list.
        return false;
    }

    @Override
    protected RecyclerView.ItemDecoration initItemDecoration() {
        return CMItemDecUtils.noLineItemDecoration(context);
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        // Search results appear without an animation; the normal label list slides in
        // horizontally.
        if (getClassBean().isSearch)
            return new DefaultNoAnimator();
        return new DefaultHorizontalAnimator();
    }
}
