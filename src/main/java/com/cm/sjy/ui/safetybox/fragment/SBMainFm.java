/*
 * File list page for the safety box, reused in two modes chosen by the ClassficationBean type in
 * its arguments. One mode lists the box's contents through SafetyBoxService.getSafetyBoxList. The
 * other lists device directories through the DeviceCmdAgent command getDirPath, and both requests
 * report to the base class's getHttpDataCallback. Opening a folder pushes a new instance with a
 * cloned bean, and back presses leave edit mode or pop child pages before the base class acts.
 * Moving files out opens a bottom-sheet chooser whose choice returns through a DiskAndDirChoose
 * callback keyed by this fragment's hashCode.
 */
package com.cm.sjy.ui.safetybox.fragment;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import com.cm.sjy.adapter.BaseFileESAdapter;
import com.cm.sjy.base.BaseFileFragment;
import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.base.EditSectionAdapter;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.BottomMenuBean;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.bean.section.BaseFileSection;
import com.cm.sjy.dialog.bottomsheet.BottomSheetActivity;
import com.cm.sjy.event.EditToolbarVisibleEvent;
import com.cm.sjy.event.SMoveEvent;
import com.cm.sjy.event.TabFileDirChangeEvent;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.protocol.request.GetDateOfFileListReq;
import com.cm.sjy.protocol.request.GetDirPathReq;
import com.cm.sjy.protocol.response.GetDateOfFileListResp;
import com.cm.sjy.ui.home.logic.HomePointLogic;
import com.cm.sjy.ui.remote.action.DiskAndDirChoose;
import com.cm.sjy.ui.remote.search.SearchActivity;
import com.cm.sjy.ui.remote.search.SearchBean;
import com.cm.sjy.ui.safetybox.SafetyBoxActivity;
import com.cm.sjy.ui.safetybox.SafetyBoxService;
import com.cm.sjy.ui.safetybox.logic.SafetyAddLogic;
import com.cm.sjy.ui.safetybox.req.ReqGetSafetyBoxList;
import com.cm.sjy.ui.transfers.TransferActivity;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.CheckUtils;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.SortTypeUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import java.util.List;

import me.yokeyword.fragmentation.anim.DefaultNoAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ViewInject;

public class SBMainFm extends BaseFileFragment<BaseFileSection, GetDateOfFileListResp, BaseFileESAdapter> {

    @ViewInject( R.id.fab )
    ImageButton fab;
    HomePointLogic mHomePointLogic = null;
    View headView;
    String diskSerial;

    public boolean toOpenSafetyPlusAdd = false;

    public SBMainFm() {
    }

    /**
     * The bean must be non-null, as checked by CheckUtils.checkNotNull; diskSerial is stored as
     * given and may be null, and homeTab is always false here.
     */
    public static SBMainFm newInstance(ClassficationBean classficationbean, String diskSerial) {
        Bundle args = new Bundle();
        CheckUtils.checkNotNull(classficationbean);
        args.putSerializable("getFileListFromClassType", classficationbean);
        args.putString("diskSerial", diskSerial);
        args.putBoolean("homeTab", false);
        SBMainFm fragment = new SBMainFm();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Static, so all instances share it: it holds, as text, the dirId of whichever instance most
     * recently became visible.
     */
    public static String dirId;

    @Override
    protected void initView() {
        super.initView();
        Bundle arguments = getArguments();

        // The flag is read once and cleared straight away, so only the first page set up after it
        // was stored opens the add action automatically.
        toOpenSafetyPlusAdd = WorkApp.getShare().getBoolean("toOpenSafetyPlusAdd", false);
        WorkApp.getShare().put("toOpenSafetyPlusAdd", false);

        if (arguments.containsKey("diskSerial")) {
            diskSerial = arguments.getString("diskSerial");
        }

        // Only a non-search page for which isSafetyBoxMain holds gets the search header; every
        // other page gets an empty header, so showTotalFromJson always has a view to install.
        if (isSafetyBoxMain() && !mClassficationbean.isSearch) {
            headView = inflate(R.layout.item_satefybox_main_headview_search);

            headView.findViewById(R.id.satefybox_title_search).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ViewClickUtil.isFastDoubleClick(view.getId()))
                        return;

                    try {
                        // Cloning keeps this page's own bean unchanged while the copy switches to
                        // search mode and carries this page's diskSerial into SearchActivity.
                        ClassficationBean clf = mClassficationbean.clone();
                        clf.isSearch = true;
                        clf.mSearchBean = new SearchBean();
                        clf.mSearchBean.diskSerial = diskSerial;
                        clf.mSearchBean.findFileType = 7;
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("DATA", clf);
                        startActivity(SearchActivity.class, bundle);

                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });

        } else {
            headView = inflate(R.layout.item_satefybox_main_headview_empty);
        }

        if (isSafetyBoxMain() && !mClassficationbean.isSearch) {
            // mHomePointLogic is created only in this mode; other pages keep it null, which
            // onSupportVisible and onPrepareOptionsChildMenu check.
            mHomePointLogic = new HomePointLogic(this);
            MethodUtils.setVisible(fab, true);

            // The instance is not kept; it is given fab to work with.
            new SafetyAddLogic(this, fab);

            // When toOpenSafetyPlusAdd was set before this page opened, a tap on fab is simulated
            // once SafetyAddLogic has been given the button.
            if (toOpenSafetyPlusAdd) {
                fab.performClick();
            }
        }

        // This runs last so that older device versions hide fab even after the setVisible(true)
        // above.
        if (!CMDeviceUtils.isNewDeviceVersion()) {
            MethodUtils.setVisible(fab, false);
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Point checks only run on the main non-search page, the only one that creates this logic.
        if (mHomePointLogic != null) {
            mHomePointLogic.checkPoint();
        }
        if (mClassficationbean != null) {
            // This runs on each return to visibility, not just on creation, so going back from a
            // child folder with dirId 12 to the root re-posts "0" with the root's name.
            dirId = (mClassficationbean.dirId + "");
            EventBus.getDefault().post(
                    new TabFileDirChangeEvent(mClassficationbean.getClassficationName(), dirId + ""));
        }
    }


    @Override
    protected void showSelectedNum(int num) {
        super.showSelectedNum(num);
        // Rename needs exactly one selected item: with 0 or 2 selected it is disabled, and with 1
        // it is enabled.
        mBottomBar.setMenuEnable(R.id.cmbottombar_rename, num == 1);
    }

    @Override
    protected List<BottomMenuBean> getBottomMenuBean(List<BottomMenuBean> list) {

        // Main mode appends download, move (newer devices only), move out, rename and delete in
        // that order; add mode appends one blue-backed move-in button; any other mode returns the
        // list unchanged.
        if (isSafetyBoxMain()) {
            list.add(new BottomMenuBean(R.id.cmbottombar_download
                    , R.drawable.cmtoolbar_down, MethodUtils.getString(R.string.download)));

            if (CMDeviceUtils.isNewDeviceVersion()) {
                list.add(new BottomMenuBean(R.id.cmbottombar_move
                        , R.drawable.cmtoolbar_move, MethodUtils.getString(R.string.move)));
            }

            list.add(new BottomMenuBean(R.id.cmbottombar_moveout_form_safety
                    , R.drawable.cmtoolbar_moveout, MethodUtils.getString(R.string.toolbar_move_out)));

            list.add(new BottomMenuBean(R.id.cmbottombar_rename
                    , R.drawable.cmtoolbar_rename, MethodUtils.getString(R.string.rename)));

            list.add(new BottomMenuBean(R.id.cmbottombar_delete
                    , R.drawable.cmtoolbar_delete, MethodUtils.getString(R.string.delete)));

        } else if (isSafetyBoxAdd()) {
            list.add(
                    new BottomMenuBean(R.id.cmbottombar_to_safetybox, R.color.white
                            , MethodUtils.getString(R.string.SB_list_move_in_content)).setBackColor(R.color.base_blue));
        }

        return list;
    }

    @Override
    protected void bottomMenuAction(BottomMenuBean bottomMenu) {
        // Only move-out is handled here; every other id, and a null menu, goes to the base class.
        if (bottomMenu != null && bottomMenu.id == R.id.cmbottombar_moveout_form_safety) {
            safetyBoxMoveOut();
        } else {
            super.bottomMenuAction(bottomMenu);
        }
    }

    private void safetyBoxMoveOut() {
        try {
            Bundle bundle = new Bundle();

            // The event carries the selected count and only the first selected item; the full
            // selection is stored separately by MethodUtils.addSelectItemList under ee.TAG.
            int num = mAdapter.getSelectedNum();
            BaseFileSection ips = mAdapter.getSelectedSection().get(0);
            BaseFileItem baseFileItem = ips.t;
            SMoveEvent ee = new SMoveEvent(num, baseFileItem, mClassficationbean.dirId);
            ee.TAG = hashCode;
            ee.isSafeBoxMoveOut = true;
            // The disk serial is copied only when WorkApp.isNotFirstDevice holds and the arguments
            // have a non-empty value; otherwise ee.diskSerial keeps its default.
            if (WorkApp.isNotFirstDevice() && getArguments().containsKey("diskSerial")
                    && !StringUtils.isEmpty(getArguments().getString("diskSerial"))) {
                ee.diskSerial = getArguments().getString("diskSerial");
            }
            MethodUtils.addSelectItemList(ee.TAG, mAdapter.getSelectItem());

            // The chooser gets a clone reset to dirId 0 with the all-types name, so it starts at
            // the top level rather than inside the current safety box folder.
            ClassficationBean classficationBean = mClassficationbean.clone();
            classficationBean.dirId = 0;
            classficationBean.setClassficationName(Constants.ClassficationShowName.ALL_TYPE);

            bundle.putSerializable("getFileListFromClassType", classficationBean);
            bundle.putSerializable("DATA", ee);
            bundle.putString("diskSerial", ee.diskSerial);

            BottomSheetActivity.startSMove(context, bundle);

            // Registered under hashCode, the same value as ee.TAG, so the chosen destination comes
            // back to this fragment and is passed to moveFilesAction.
            DiskAndDirChoose.getInstance().setCallBack((DiskAndDirChoose.SDirEventChooseCallBack) sDirEvent -> {
                moveFilesAction(sDirEvent);
            }, hashCode);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }

    @Override
    protected void getHttpData() {
        getNormalData();
    }


    public int getDirId() {
        return mClassficationbean.dirId;
    }

    public String getDirName() {
        return mClassficationbean.classficationNamelist();
    }


    private void getNormalData() {
        String date = MethodUtils.formatCurrentTime_yyyy_MM_dd(mClassficationbean.getDate());
        GetDateOfFileListReq getDateOfFileListReq =
                new GetDateOfFileListReq(mClassficationbean.getClassName(), pageNo, date);

        getDateOfFileListReq.dateType = SortTypeUtil.getSortType();

        switch (mClassficationbean.getClassficationType()) {
            // SAFETYBOX_TYPE lists safety box contents; SAFETYBOX_TYPE_ADD lists ordinary device directories, used
            // when choosing files to add. Any other type sends no request.
            case Constants.CFileType.SAFETYBOX_TYPE: {
                ReqGetSafetyBoxList req = new ReqGetSafetyBoxList();
                // pageNo comes from the base class's paging; fileId is the folder being shown, 0
                // at the safety box root.
                req.setPageNo(pageNo);
                req.setFileId(mClassficationbean.dirId);

                SafetyBoxService.getInstance().getSafetyBoxList(req, getHttpDataCallback);
                break;
            }

            case Constants.CFileType.SAFETYBOX_TYPE_ADD: {
                Bundle arguments = getArguments();
                GetDirPathReq dirPathReq = new GetDirPathReq(pageNo, mClassficationbean.dirId);
                // The serial is attached only when non-empty; otherwise the request goes out
                // without one.
                if (!StringUtils.isEmptyOrNull(diskSerial)) {
                    dirPathReq.diskSerial = diskSerial;
                }
                if (isSafetyBoxAdd()) {
                    dirPathReq.samba = false;
                }
                DeviceCmdAgent.postDevice(dirPathReq, "getDirPath", getHttpDataCallback);
            }

        }
    }

    @Override
    protected void showTotalFromJson(GetDateOfFileListResp jsonObj) {
        // The header is installed on every response, before the base class renders it.
        if (headView != null) {
            setOtherHeadView(headView);
        }

        super.showTotalFromJson(jsonObj);

        // The total shown comes from the response's fileNum field.
        showTotalNum(jsonObj.fileNum);

    }

    @Override
    protected List<BaseFileSection> convertResponse2ListPathEntity(GetDateOfFileListResp jsonObj) {
        // The list rows are built only from listPath; other response fields do not become
        // sections.
        return getBaseFileSections(jsonObj.listPath);
    }


    @Override
    protected boolean showlistEndFlootview() {
        return true;
    }


    @Override
    protected BaseFileESAdapter initAdapter() {
        return new BaseFileESAdapter(null);
    }


    @Override
    protected boolean isOwner() {
        // With a member set, ownership is decided by that member's accessId; without one, the base
        // class decides.
        if (mMember == null) {
            return super.isOwner();
        } else {
            return CMDeviceUtils.isOwnerFile(mMember.accessId);
        }
    }


    @Override
    protected void initEmptyContent() {
        super.initEmptyContent();

        // Only safety box listings change the empty state. A subfolder shows the plain no-files
        // text, while the root adds a tappable link that starts choosing files to add.
        if (mClassficationbean.getClassficationType() == Constants.CFileType.SAFETYBOX_TYPE) {

            if (mClassficationbean.dirId != 0) {// not root
                setEmptyImg(R.drawable.empty_page_no_file);
                setEmptyContent(MethodUtils.getString(R.string.emptyFile));
            } else {
                setEmptyImg(R.drawable.empty_page_no_file);
                setEmptyContent(MethodUtils.getString(R.string.SB_list_empty_content));
                setEmptyTextClick(getStr(R.string.SB_page_empty_add), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ViewClickUtil.isFastDoubleClick(v.getId())) {
                            return;
                        }
                        MethodUtils.onUMengEvent(WorkApp.getContext(), "EVENT_323_3");
                        SafetyAddLogic.startChooseFileToSatefyBox(context);
                    }
                });

            }
        }
    }

    @Override
    public void setEditToolbarVisible(EditToolbarVisibleEvent event) {
        super.setEditToolbarVisible(event);
        // fab hides while the edit toolbar is shown and returns when it closes; the device version
        // check runs after this so older devices keep it hidden.
        if (isSafetyBoxMain() && !mClassficationbean.isSearch) {
            MethodUtils.setVisible(fab, !event.isVisible);
        }
        if (!CMDeviceUtils.isNewDeviceVersion()) {
            MethodUtils.setVisible(fab, false);
        }
    }


    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultNoAnimator();
    }

    @Override
    public boolean isAlaways() {
        return true;
    }

    public int getChildMenuLayoutResId () {
        // Search pages and add mode use the base menu, and the main non-search page uses the
        // safety box menu. Anything else falls back to the base class's menu id.
        if (isSafetyBoxMain()) {
            if (mClassficationbean.isSearch) {
                return R.menu.menu_base;
            }
            return R.menu.menu_safetybox_main;
        } else if (isSafetyBoxAdd()) {
            return R.menu.menu_base;
        }
        return super.getMenuLayoutResId();
    }

    public void onPrepareOptionsChildMenu (Menu menu) {
        refreshMenu(menu);
        if (mHomePointLogic != null) {
            // The transfer item's click is routed to onOptionsItemChildSelected, so tapping it
            // acts like selecting that menu item.
            mHomePointLogic.setTranfersItemBlack(menu.findItem(R.id.item_tran_safety), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionsItemChildSelected(menu.findItem(R.id.item_tran_safety));
                }
            });
            mHomePointLogic.checkPoint();
        }
    }

    public boolean onOptionsItemChildSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.item_tran_safety) {
            startActivity(TransferActivity.class);
            return true;
        } else if (itemId == R.id.menu_satefybox_set) {
            SafetyBoxActivity.starActivityToSet(getActivity());
            return true;
        }
        // Items not handled here go to the base onOptionsItemSelected.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onBackPressedSupport() {
        // Back first leaves edit mode. Next, while the parent fragment's child stack has more than
        // one entry, it pops one child page. Only after both does the base class handle it.
        if (mAdapter.isEdited) {
            setEditStatus(false);
            return true;
        } else if (getParentFragment().getChildFragmentManager().getBackStackEntryCount() > 1) {
            ((BaseSupportFragment) getParentFragment()).popChild();
            return true;
        }
        return super.onBackPressedSupport();
    }

    @Override
    protected void onDirItemClick(EditSectionAdapter<BaseFileSection> mAdapter, View view, int position, BaseFileItem baseFileItem) {
        try {
            // The clone gets the tapped folder's id and name, extending the name list that
            // getDirName reads. The new page keeps this page's diskSerial argument.
            ClassficationBean clf = mClassficationbean.clone();
            clf.dirId = baseFileItem.id;
            clf.addClassFicationName(baseFileItem.name);
            clf.setClassficationName(baseFileItem.name);
            SBMainFm fm = newInstance(clf, getArguments().getString("diskSerial"));
            start(fm);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_safety_main_rv;
    }
}
