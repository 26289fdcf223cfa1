/*
 * Folder picker for starting a duplicate scan on one disk. The base file fragment pages through
 * directory listings, which getHttpData requests with the disk serial. This class limits selection
 * to non-header rows and enables the confirm button only while at least one item is selected.
 * Confirm sends a start-scan request listing every selected folder, opens the progress activity
 * and then closes this one with a close result. Cancel returns that same result straight away.
 */
package com.cm.sjy.ui.repeatfile.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.cm.sjy.adapter.CMViewHolder;
import com.cm.sjy.base.BaseFileFragment;
import com.cm.sjy.base.EditSectionAdapter;
import com.cm.sjy.bean.BottomMenuBean;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.bean.repeatfile.AddRepeatFileReq;
import com.cm.sjy.bean.section.BaseFileSection;
import com.cm.sjy.event.SMoveEvent;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.protocol.request.GetDirPathReq;
import com.cm.sjy.protocol.request.v3.StartRepeatTaskRMReq;
import com.cm.sjy.protocol.response.GetDateOfFileListResp;
import com.cm.sjy.ui.repeatfile.RepeatFileSelectDirAdapter;
import com.cm.sjy.utils.CMItemDecUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

import org.json.JSONException;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class RepeatFileSelectDirFragment extends BaseFileFragment<BaseFileSection, GetDateOfFileListResp, RepeatFileSelectDirAdapter> {
    /**
     * Filled in getHttpData from the arguments, and later used as the serial in the start request;
     * it stays null when no serial was given.
     */
    String diskSerial;
    private SMoveEvent mEvent;
    private Button mBtnConfirm;
    int selectType;

    public static RepeatFileSelectDirFragment newInstance(String diskSerial, String diskName, int selectType) {
        Bundle args = new Bundle();
        // The strings are stored with putSerializable, and the getString calls elsewhere read them
        // back under the same keys.
        args.putSerializable("diskSerial", diskSerial);
        args.putSerializable("diskName", diskName);
        args.putInt("selectType", selectType);
        RepeatFileSelectDirFragment fragment = new RepeatFileSelectDirFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_edit_rv_new;
    }

    @Override
    protected void initArguments() {
        super.initArguments();
        // Guarantees a ClassficationBean exists, so getHttpData can read dirId without a null
        // check.
        if (mClassficationbean == null) {
            mClassficationbean = new ClassficationBean();
        }
        // newInstance puts no "DATA" key, so this stays null unless the arguments were built
        // elsewhere; it is only handed to the sticky header.
        mEvent = ((SMoveEvent) getArguments().getSerializable("DATA"));

    }


    @Override
    protected void getHttpData() {
        GetDirPathReq dirPathReq = new GetDirPathReq(pageNo, mClassficationbean.dirId);
        if (getArguments().containsKey("diskSerial") && getArguments().getString("diskSerial") != null) {
            // The serial is copied into both the request and the field only when the key exists
            // with a non-null value.
            dirPathReq.diskSerial = diskSerial = getArguments().getString("diskSerial");
        }
        dirPathReq.samba = false;
        // Read again on each page request; without the key it falls back to REPEAT_DISK.
        selectType = getArguments().getInt("selectType", RepeatFileProcessContentFragment.REPEAT_DISK);
        DeviceCmdAgent.getInstance().getFileDirPath((dirPathReq), getHttpDataCallback);
    }


    @Override
    protected List<BaseFileSection> convertResponse2ListPathEntity(GetDateOfFileListResp resp) {
        ArrayList<Integer> itemsList = new ArrayList<>();
        // Passes an empty list as the second argument of getBaseFileSections on every call.
        return getBaseFileSections(resp.listPath, itemsList);
    }


    @Override
    protected RepeatFileSelectDirAdapter initAdapter() {
        return new RepeatFileSelectDirAdapter(null);
    }


    @Override
    public void onItemClick(EditSectionAdapter<BaseFileSection> adapter, View view, int position, BaseFileSection pathEntity) {
        // A normal tap enters edit mode and selects the tapped row in one step.
        setEditStatus(adapter, position, pathEntity);
    }

    @Override
    public void onItemEditChildClick(EditSectionAdapter<BaseFileSection> adapter, View view, int position, BaseFileSection item) {
        // In edit mode a tap toggles the row: selected rows are cleared and unselected rows are
        // selected.
        CMViewHolder viewHolder = CMViewHolder.getViewHolder(mRecyclerView, position);
        setSelected(mAdapter, position, item, viewHolder, !mAdapter.isSelected(item));
    }

    @Override
    protected void setSelected(EditSectionAdapter<BaseFileSection> adapter, int position, BaseFileSection pathEntity, CMViewHolder viewHolder, boolean isChecked) {
        // Header rows separate the sections and can never be selected.
        if (pathEntity.isHeader) {
            LogUtils.i("是头部,不可以选中");
            return;
        }
        LogUtil.i("position-->" + position + ";" + isChecked);
        adapter.setSelectedRefresh(viewHolder, position, isChecked);
        showSelectedNum(adapter.getSelectedNum());
        showSelectAll(adapter.isSelectedAll());
        // The base class gets the new checked state so it can decide whether edit mode should
        // close.
        checkIsEidtStatusColse(isChecked);
    }


    @Override
    protected void showSelectedNum(int num) {
        super.showSelectedNum(num);
        // The confirm button is enabled only for a count above zero, so mBtnConfirm must already
        // exist, which initStickFooter ensures.
        if (num > 0) {
            mBtnConfirm.setEnabled(true);
        } else {
            mBtnConfirm.setEnabled(false);
        }
    }


    @Override
    protected void setEditStatus(EditSectionAdapter<BaseFileSection> adapter, int position, BaseFileSection pathEntity) {
        if (pathEntity.isHeader) {
            LogUtils.i("是头部,不可进入编辑状态");
            return;
        }
        setEditStatus(true);
        // Passes true, so entering edit mode always selects the row that was tapped.
        setSelected(adapter, position, pathEntity, CMViewHolder.getViewHolder(mRecyclerView, position), true);
    }


    @Override
    protected SupportFragment getStickyHeaderFragment() {
        return RepeatFileSelectHeaderDirFragment.newInstance(mEvent, getArguments().getString("diskName"));
    }

    @Override
    protected View[] initStickFooter() {
        View copyfooter = inflate(R.layout.footer_btn);
        copyfooter.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            Intent i = new Intent();
            // Cancel also reports RESULT_OK with close=true, so the caller gets the same result as
            // after a successful start.
            i.putExtra("close", true);
            context.setResult(Activity.RESULT_OK, i);
            context.finish();
        });
        mBtnConfirm = copyfooter.findViewById(R.id.btn_confirm);
        mBtnConfirm.setText(R.string.ok_string);
        mBtnConfirm.setOnClickListener(v -> {
            if (v.getId() == R.id.btn_confirm) {
                selectRepeatFileFolder();
            }
        });
        return new View[]{copyfooter};
    }

    private void selectRepeatFileFolder() {
        List<BaseFileItem> selectData = mAdapter.getSelectItem();
        // Guards the case where confirm is reached with nothing selected.
        if (selectData == null || selectData.size() == 0) {
            showToast(R.string.please_select_repeat_file_dir);
            return;
        }
        StartRepeatTaskRMReq req = new StartRepeatTaskRMReq();
        req.setSerialNo(diskSerial);
        // The repeat type is fixed at 0, while selectType comes from the arguments.
        req.setRepeatType(0);
        req.setSelectType(selectType);
        List<AddRepeatFileReq> dirs = new ArrayList<>();

        // Each selected item becomes one entry with only its id and name; selecting two folders
        // yields a dirs list of two entries in the order getSelectItem returns them.
        for (BaseFileItem addRepeatFileReq : selectData) {
            AddRepeatFileReq addRepeatFileReq1 = new AddRepeatFileReq();
            addRepeatFileReq1.setId(addRepeatFileReq.id);
            addRepeatFileReq1.setName(addRepeatFileReq.name);
            dirs.add(addRepeatFileReq1);
        }
        req.setDirs(dirs);

        PDialogUtil.startProgress(context);
        DeviceCmdAgent.getInstance().startRepeatTaskRM(req,
                new WXJHttpBaseInter() {
                    @Override
                    public void onFailure(StateException e, String errorMsg) {
                        PDialogUtil.stopProgress();
                        showToast(errorMsg);
                    }

                    @Override
                    public void onHttpBaseSuccess(int code, String msg, String data) throws JSONException {
                        PDialogUtil.stopProgress();
                        // The progress activity is started with 0, REPEAT_FOLDER, and 300 ms later
                        // this activity reports close=true and finishes.
                        RepeatFileProcessActivity.startActivity(context, 0);
                        x.task().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                Intent i = new Intent();
                                i.putExtra("close", true);
                                context.setResult(Activity.RESULT_OK, i);
                                activityFinish();
                            }
                        }, 300);
                    }

                    @Override
                    public void onHttpBaseFinished(int code, String msg, String data) {
                        // A finished reply that is not a success only dismisses the progress
                        // dialog and toasts its message, so the user stays on the picker.
                        super.onHttpBaseFinished(code, msg, data);
                        PDialogUtil.stopProgress();
                        showToast(msg);
                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    @Override
    protected RecyclerView.ItemDecoration initItemDecoration() {
        return CMItemDecUtils.noLineItemDecoration(context);
    }


    @Override
    protected void addStickyFooter(View... views) {
        super.addStickyFooter(views);
        // Hides the base bottom bar after the footer is added, so only the cancel/confirm footer
        // shows.
        MethodUtils.setVisible(mBottomBar, false);
    }

    @Override
    protected List<BottomMenuBean> getBottomMenuBean(List<BottomMenuBean> list) {
        // Returns the base menu list unchanged, adding no entries.
        return list;
    }
}
