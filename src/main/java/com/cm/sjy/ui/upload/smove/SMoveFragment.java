/*
 * Shows one directory level of the destination picker for a file move. Each instance loads one
 * page of a directory from the device and marks items already chosen for the move by id. Tapping a
 * folder pushes a new instance for that folder, built from a cloned ClassficationBean and the same
 * SMoveEvent. Confirm finishes the host activity and posts a sticky SDirEvent naming the current
 * directory with the event's TAG and safe-box flags. The SMoveEvent reaches every level and the
 * header fragment through Bundle arguments under "DATA".
 */
package com.cm.sjy.ui.upload.smove;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.cm.sjy.adapter.SBaseFileESAdapter;
import com.cm.sjy.base.BaseFileFragment;
import com.cm.sjy.base.EditSectionAdapter;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.BottomMenuBean;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.bean.section.BaseFileSection;
import com.cm.sjy.event.SMoveEvent;
import com.cm.sjy.event.action.AddDirEvent;
import com.cm.sjy.event.sticky.SDirEvent;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.protocol.request.GetDirPathReq;
import com.cm.sjy.protocol.response.GetDateOfFileListResp;
import com.cm.sjy.utils.CMFileUtils;
import com.cm.sjy.utils.CMItemDecUtils;
import com.cm.sjy.utils.CheckUtils;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.config.ListType;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * 文件移动-目录选择
 */

public class SMoveFragment extends BaseFileFragment<BaseFileSection, GetDateOfFileListResp, SBaseFileESAdapter> {

    private SMoveEvent mEvent;

    /**
     * c is checked non-null before any argument is stored.
     */
    public static SMoveFragment newInstance(ClassficationBean c, SMoveEvent event) {
        Bundle args = new Bundle();
        CheckUtils.checkNotNull(c);
        args.putSerializable("getFileListFromClassType", c);
        args.putSerializable("DATA", event);

        SMoveFragment fragment = new SMoveFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Adds diskSerial for non-first devices; a null serial is stored but later ignored by
     * getHttpData and moveFileConfirm.
     */
    public static SMoveFragment newInstance(ClassficationBean c, SMoveEvent event, String diskSerial) {
        Bundle args = new Bundle();
        CheckUtils.checkNotNull(c);
        args.putSerializable("getFileListFromClassType", c);
        args.putSerializable("DATA", event);
        args.putString("diskSerial", diskSerial);
        SMoveFragment fragment = new SMoveFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initArguments() {
        super.initArguments();
        mEvent = (SMoveEvent) getArguments().getSerializable("DATA");
        // Writes the current folder name into the event's parentName, which the header fragment
        // displays.
        mEvent.parentName = mClassficationbean.getClassficationName();
        mClassficationbean.column = ListType.column$1;


    }


    /**
     * Asks for one page of the current directory. diskSerial is sent only when present and not
     * null, and disk statuses MOVE_FILE_TO_USER, COPY_FROM_SAMBA and COPY_FROM_UDISK turn off the
     * samba flag.
     */
    @Override
    protected void getHttpData() {
        dataIsNullShowContent = true;
        // Requests page pageNo of the directory dirId of this level.
        GetDirPathReq req = new GetDirPathReq(pageNo, mClassficationbean.dirId);
        req.isSafeBox = mEvent.isSafeBox;
        if (getArguments().containsKey("diskSerial") && getArguments().getString("diskSerial") != null) {
            req.diskSerial = getArguments().getString("diskSerial");

        }
        // 这些磁盘状态下不走samba接口
        if (mEvent.mEventDiskStatus == Constants.MoveEventDiskStatus.MOVE_FILE_TO_USER || mEvent.mEventDiskStatus == Constants.MoveEventDiskStatus.COPY_FROM_SAMBA
                || mEvent.mEventDiskStatus == Constants.MoveEventDiskStatus.COPY_FROM_UDISK) {
            req.samba = false;
        }
        // The response comes back through the base class's getHttpDataCallback.
        postDelayed(() -> DeviceCmdAgent.getInstance().getFileDirPath(req, getHttpDataCallback));
    }


    @Override
    protected List<BaseFileSection> convertResponse2ListPathEntity(GetDateOfFileListResp res) {
        // Collects ids of the items chosen for the move, looked up by the event's TAG, so the
        // listing can mark them. Selected items with ids 5 and 9 give [5, 9].
        List<Integer> list = new ArrayList<>();
        List<BaseFileItem> listSelect = MethodUtils.getSMoveEventSelectItems(mEvent.TAG);
        for (BaseFileItem item : listSelect) {
            list.add(item.id);
        }
        return getBaseFileSections(res.listPath,list);
    }

    @Override
    protected SBaseFileESAdapter initAdapter() {
        // Starts with no data; rows come from convertResponse2ListPathEntity.
        return new SBaseFileESAdapter(null);
    }


    @Override
    public void onItemClick(EditSectionAdapter<BaseFileSection> adapter, View view, int position, BaseFileSection t) {
        System.out.println("onItemClick");
        // A second tap on the same view id within 1000 ms is ignored, so a double tap cannot push
        // two levels.
        if (ViewClickUtil.isFastDoubleClick(view.getId(), 1000)) {
            return;
        }
        goToNextDir(t);
    }

    @Override
    public void onItemChildClick(EditSectionAdapter<BaseFileSection> adapter, View view, int position, BaseFileSection t) {
        System.out.println("onItemChildClick");
        if (ViewClickUtil.isFastDoubleClick(view.getId(), 1000)) {
            return;
        }
        goToNextDir(t);

    }



    @Override
    protected void addDirSuccess(AddDirEvent event, int position) {
        super.addDirSuccess(event, position);
        // After a folder is created here, the picker moves straight into that new folder.
        goToNextDir(newFloder);
    }


    // 跳转到下一层
    private void goToNextDir(BaseFileSection section) {
        try {
            BaseFileItem item = section.t;
            // Files cannot be a destination, so tapping them does nothing.
            if (item.isFile) {
                return;
            }
            // Cloned so this level's bean keeps its own dirId and name after the child level
            // changes them.
            ClassficationBean c = mClassficationbean.clone();
            c.dirId = item.id;
            c.setClassficationName(item.name);
            // diskSerial is forwarded only on a non-first device, matching the checks in
            // getHttpData and moveFileConfirm.
            if (WorkApp.isNotFirstDevice()) {
                start(newInstance(c, mEvent, getArguments().getString("diskSerial")));
            } else {
                start(newInstance(c, mEvent));
            }
        } catch (Throwable e) {
            // Any failure is logged and the user stays on the current level.
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }

    @Override
    protected SupportFragment getStickyHeaderFragment() {
        return SMoveHeaderFragment.newInstance(mEvent);
    }

    @Override
    protected boolean addTotalHeaderView() {
        return false;
    }


    private Button mBtnConfirm;

    @Override
    protected View[] initStickFooter() {
        final View v = inflate(R.layout.footer_btn);
        v.findViewById(R.id.btn_cancel).setOnClickListener(view -> {
            // Cancel finishes the host activity; on a non-first device it first sets RESULT_OK.
            if (WorkApp.isNotFirstDevice()) {
                context.setResult(Activity.RESULT_OK);
            }
            context.finish();
        });
        mBtnConfirm = v.findViewById(R.id.btn_confirm);
        mBtnConfirm.setText(R.string.move_file_confirm);
        if (WorkApp.isNotFirstDevice()) {
            mBtnConfirm.setEnabled(true);
        } else {
            // On the first device, confirm is disabled when this level is the move's parentId
            // directory. For example, parentId 12 and dirId 12 give a disabled button.
            mBtnConfirm.setEnabled(mEvent.parentId != mClassficationbean.dirId);
        }
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // moveFileConfirm runs only through checkMoveAction's callback.
                CMFileUtils.checkMoveAction(getContext(), () -> moveFileConfirm());

            }
        });
        return new View[]{v};
    }

    @Override
    protected List<BottomMenuBean> getBottomMenuBean(List<BottomMenuBean> list) {
        return list;
    }

    @Override
    protected RecyclerView.ItemDecoration initItemDecoration() {
        return CMItemDecUtils.noLineItemDecoration(context);
    }


    private void moveFileConfirm() {

        if (WorkApp.isNotFirstDevice()) {
            context.setResult(Activity.RESULT_OK);
        }
        // The activity is finished before the event is posted; because the event is sticky, a
        // subscriber that registers later still receives it.
        context.finish();

        // Describes the destination, which is the directory this level shows.
        BaseFileItem item = new BaseFileItem();
        item.id = mClassficationbean.dirId;
        item.name = mClassficationbean.getClassficationName();

        if (WorkApp.isNotFirstDevice()) {
            Bundle arguments = getArguments();
            // The serial is attached only when it was passed and is non-null.
            if (arguments.containsKey("diskSerial") && arguments.getString("diskSerial") != null) {
                item.diskSerial = arguments.getString("diskSerial");
            }
        }

        SDirEvent dir = new SDirEvent(item);
        // TAG matches the one used to look up the selected items, tying this destination to that
        // selection.
        dir.TAG = mEvent.TAG;
        dir.isSafeBox = mEvent.isSafeBox;
        dir.isSafeBoxMoveOut = mEvent.isSafeBoxMoveOut;
        EventBus.getDefault().postSticky(dir);

    }

}
