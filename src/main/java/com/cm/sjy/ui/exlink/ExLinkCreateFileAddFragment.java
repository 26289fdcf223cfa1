/*
 * Lists one directory of a device disk, lets the user select entries and hands them to the
 * link-creation screen. Each directory level is its own instance, built by newInstance from a
 * ClassficationBean and an optional disk serial. Tapping a folder clones the bean and pushes a
 * deeper instance with the same serial. When shown, an instance writes its directory id into the
 * static dirId and posts a TabFileDirChangeEvent. The bottom Add action posts the selected items
 * as an AddFileToExLinkEvent and closes the activity.
 */
package com.cm.sjy.ui.exlink;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.cm.sjy.adapter.BaseFileESAdapter;
import com.cm.sjy.base.BaseFileFragment;
import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.base.EditSectionAdapter;
import com.cm.sjy.bean.BottomMenuBean;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.bean.section.BaseFileSection;
import com.cm.sjy.event.TabFileDirChangeEvent;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.protocol.request.GetDirPathReq;
import com.cm.sjy.protocol.response.GetDateOfFileListResp;
import com.cm.sjy.utils.CheckUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.weixiangji.R;

import java.util.List;

import me.yokeyword.fragmentation.anim.DefaultNoAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

import org.greenrobot.eventbus.EventBus;

public class ExLinkCreateFileAddFragment extends BaseFileFragment<BaseFileSection, GetDateOfFileListResp, BaseFileESAdapter> {

    public static ExLinkCreateFileAddFragment newInstance(ClassficationBean classficationbean, String diskSerial) {
        Bundle args = new Bundle();
        CheckUtils.checkNotNull(classficationbean);
        args.putSerializable("getFileListFromClassType", classficationbean);
        args.putString("diskSerial",diskSerial);
        args.putBoolean("homeTab", false);
        ExLinkCreateFileAddFragment fragment = new ExLinkCreateFileAddFragment();
        fragment.setArguments(args);
        return fragment;
    }

    String diskSerial;
    @Override
    protected void initView() {
        super.initView();
        Bundle bundle = getArguments();
        // diskSerial stays null when the caller passed none, and getHttpData then sends the
        // request without a serial.
        diskSerial = bundle.containsKey("diskSerial")  ? bundle.getString("diskSerial") : null;

        headView = inflate(R.layout.item_satefybox_main_headview_empty);
    }


    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        if (mClassficationbean != null) {
            // dirId is static, so it holds the id of whichever level was shown last, not
            // necessarily this instance's.
            dirId = mClassficationbean.dirId + "";
            EventBus.getDefault().post(new TabFileDirChangeEvent(mClassficationbean.getClassficationName(), dirId));
        }
    }

    @Override
    protected List<BottomMenuBean> getBottomMenuBean(List<BottomMenuBean> bottomMenuBeanList) {
        bottomMenuBeanList.add(new BottomMenuBean(R.id.cmbottombar_file_to_exlink,R.color.white, MethodUtils.getString(R.string.string_add)).setBackColor(R.color.base_blue));
        return bottomMenuBeanList;
    }

    @Override
    protected void bottomMenuAction(BottomMenuBean bottomMenuBean) {
        // Only one bottom action is offered, so no check is made on which item was tapped.
        addToExlinkAction();
    }

    @Override
    protected void getHttpData() {
        postDelayed(() -> {
            // Pages through the current directory, with pageNo from the base class and dirId from
            // this level's bean; samba is always sent as false.
            GetDirPathReq getDirPathReq = new GetDirPathReq(pageNo, mClassficationbean.dirId);
            if(!StringUtils.isEmptyOrNull(diskSerial)) getDirPathReq.diskSerial = diskSerial;
            getDirPathReq.samba = false;
            DeviceCmdAgent.postDevice(getDirPathReq, "getDirPath", getHttpDataCallback);
        });
    }

    static public String dirId;

    public int getDirId() {
        return mClassficationbean.dirId;
    }

    public String getDirName() {
        return mClassficationbean.classficationNamelist();
    }

    View headView;

    @Override
    protected void showTotalFromJson(GetDateOfFileListResp resp) {
        // The empty header is set before the base class renders the response, and showTotalNum
        // then shows the response's file count.
        if (headView != null) setOtherHeadView(headView);
        super.showTotalFromJson(resp);
        showTotalNum(resp.fileNum);
    }

    @Override
    protected List<BaseFileSection> convertResponse2ListPathEntity(GetDateOfFileListResp response) {
        return getBaseFileSections(response.listPath);
    }

    @Override
    protected BaseFileESAdapter initAdapter() {
        return new BaseFileESAdapter(null);
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultNoAnimator();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_edit_rv;
    }

    public void onPrepareOptionsChildMenu(Menu menu) {
        refreshMenu(menu);
    }

    public int getChildMenuLayoutResId() {
        return R.menu.menu_base;
    }

    public boolean onOptionsItemChildSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onBackPressedSupport() {
        // Back first leaves multi-select. Otherwise it pops one directory level while the parent's
        // child stack holds more than one entry, and only at the first level falls through to the
        // default handling.
        if (mAdapter.isEdited) {
            setEditStatus(false);
            return true;
        } else if (getParentFragment().getChildFragmentManager().getBackStackEntryCount() > 1) {
            ((BaseSupportFragment) getParentFragment()).popChild();
            return true;
        } else {

            return super.onBackPressedSupport();
        }

    }


    @Override
    protected void onDirItemClick(EditSectionAdapter<BaseFileSection> adapter, View view, int position, BaseFileItem fileItem) {
        try {
            // The bean is cloned so the child level gets its own dirId and name path while this
            // level's bean stays as it was.
            ClassficationBean classficationBean = mClassficationbean.clone();
            classficationBean.dirId = fileItem.id;
            classficationBean.addClassFicationName(fileItem.name);
            classficationBean.setClassficationName(fileItem.name);
            // The serial is read again from the arguments so every nested level queries the same
            // disk.
            start(newInstance(classficationBean, getArguments().getString("diskSerial")));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }

    @Override
    protected boolean showlistEndFlootview() {
        return true;
    }

    @Override
    public boolean isAlaways() {
        return true;
    }

    protected void addToExlinkAction() {
        List<BaseFileItem> fileItems = getSelectFileItem();
        // ExLinkCreateFragment's subscriber merges these items into its draft, skipping ones it
        // already holds, and the picker activity closes right after posting.
        EventBus.getDefault().post(new ExLinkCreateFragment.AddFileToExLinkEvent(fileItems));
        finishActivity();
    }
}
