/*
 * Builds a new external share link from a title, an optional four-character extraction code and a
 * list of device files and folders. The chosen items, title and code live in static fields shared
 * across instances; onAddFileToExLinkEvent fills the list when the picker posts its selection.
 * getHttpData turns that static list into adapter sections on a background task instead of
 * querying the device. Submitting validates the header input, sends a CreateELReq through
 * DeviceCmdAgent, opens ExLinkCreateSuccessFragment and clears the static state. Leaving with any
 * input asks for confirmation first.
 */
package com.cm.sjy.ui.exlink;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.sjy.adapter.BaseFileESAdapter;
import com.cm.sjy.base.BaseFileFragment;
import com.cm.sjy.base.EditSectionAdapter;
import com.cm.sjy.bean.BottomMenuBean;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.bean.section.BaseFileSection;
import com.cm.sjy.data.http.ActionWithCodeCallBack;
import com.cm.sjy.dialog.NormalListDialog;
import com.cm.sjy.dialog.bottomsheet.BottomSheetActivity;
import com.cm.sjy.event.action.MenuSelectAllEvent;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.protocol.response.DiskInfoBean;
import com.cm.sjy.protocol.response.GetDateOfFileListResp;
import com.cm.sjy.ui.exlink.adapter.ExLinkFileAdapter;
import com.cm.sjy.ui.exlink.model.CMExLink;
import com.cm.sjy.ui.exlink.request.CreateELReq;
import com.cm.sjy.ui.remote.RemoteFileActivity;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.utils.gson.GsonUtils;
import com.cm.sjy.config.PublicType;
import com.cm.sjy.ui.upload.disk.RemoteFileForDiskContentFragment;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.xutils.common.task.AbsTask;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ExLinkCreateFragment extends BaseFileFragment<BaseFileSection, GetDateOfFileListResp, BaseFileESAdapter> {
    /**
     * These are filled from the header on submit and on back, and emptied by reSetStaticValue.
     */
    public static String exLinkTitle = "";
    public static String exLinkCode = "";
    /**
     * The list order matches the adapter rows, and onItemChildClick relies on this to remove by
     * position.
     */
    public static List<BaseFileItem> fileItems = new ArrayList<>();
    public static ExLinkCreateFragment newInstance(ClassficationBean classficationbean) {
        Bundle args = new Bundle();
        args.putSerializable("getFileListFromClassType", classficationbean);
        ExLinkCreateFragment fragment = new ExLinkCreateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean checkOnlineBygetData() {
        return false;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(R.string.exlink_create_title);
    }

    ExlinkCreateHeadView headView;

    @ViewInject(R.id.fragment_header_stub)
    FrameLayout fragment_header_stub;
    @ViewInject(R.id.exlink_file_list)
    TextView exlink_file_list;

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // The header is rebuilt and swapped into the stub on lazy init; onClick, actionInBack and
        // createExLink read its title and code.
        headView = new ExlinkCreateHeadView(context);
        fragment_header_stub.removeAllViews();
        fragment_header_stub.addView(headView);
        btn_left.setText(R.string.exlink_detalis_btn_add);
        btn_right.setText(R.string.exlink_detalis_btn_submit);
        bottom_layout.setVisibility(View.VISIBLE);
        exlink_file_list.setVisibility(View.VISIBLE);

        setEmptyImg(R.drawable.exlink_create_file_empty);
        multiStateView.setEmptyViewContent(MethodUtils.getString(R.string.exlink_create_file_empty));
        // The empty state has its own add button, so an empty list still opens the same picker as
        // btn_left.
        multiStateView.setEmptyViewClickContent(getStr(R.string.exlink_detalis_btn_add), R.dimen.ts16, R.color.v3_color_ff282828,
                R.drawable.btn_gayline_whitebg_selector, R.dimen.dp20,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addFileToExlink();
                    }
                });

    }

    @Override
    protected List<BottomMenuBean> getBottomMenuBean(List<BottomMenuBean> bottomMenuBeanList) {
        return bottomMenuBeanList;
    }

    @Override
    protected BaseFileESAdapter initAdapter() {
        return new ExLinkFileAdapter(1);
    }

    @Override
    protected boolean showlistEndFlootview() {
        return true;
    }

    @Override
    protected void getHttpData() {
        // No request is sent: each static fileItems entry becomes one section, in order, and the
        // adapter data is replaced on success. An empty list yields an empty adapter.
        x.task().start(new AbsTask<Object>() {
            List<BaseFileSection> fileSections = new ArrayList<>();
            @Override
            protected Object doBackground() throws Throwable {
                for (int i=0;i<fileItems.size();i++){
                    fileSections.add(new BaseFileSection(fileItems.get(i)));
                }
                return null;
            }

            @Override
            protected void onSuccess(Object o) {
                mAdapter.setNewData(fileSections);
                showMultiStateView(false);
            }

            @Override
            protected void onError(Throwable throwable, boolean b) {

            }
        });
    }

    @Override
    protected List<BaseFileSection> convertResponse2ListPathEntity(GetDateOfFileListResp response) {
        // Rows come from fileItems in getHttpData, not from a response, so nothing is converted
        // here.
        return new ArrayList<>();
    }


    @Override
    protected void initFragments(Bundle savedInstanceState) {
        super.initFragments(savedInstanceState);
    }

    @Override
    public void onItemChildClick(EditSectionAdapter<BaseFileSection> adapter, View view, int position, BaseFileSection adapterData) {
        if(view.getId() == R.id.exlink_item_action){
            // Removing the row by the same index in both places keeps fileItems and the adapter in
            // step; when the last item goes, getHttpData rebuilds the now-empty list.
            fileItems.remove(position);
            mAdapter.remove(position);
            if(fileItems.isEmpty()) getHttpData();
        }
    }

    @Override
    public void onMenuSelectAll(MenuSelectAllEvent event) {
        super.onMenuSelectAll(event);
    }

    @Override
    public void onItemLongClick(EditSectionAdapter<BaseFileSection> adapter, View view, int position, BaseFileSection adapterData) {

    }

    @Override
    protected void onDirItemClick(EditSectionAdapter<BaseFileSection> adapter, View view, int position, BaseFileItem fileSection) {
        try {
            System.out.println("isFastDoubleClick--go-" + view.getId());
            Bundle bundle = new Bundle();
            // A clone pointing at the tapped folder, with search turned off, opens that folder's
            // detail view together with a blank CMExLink.
            ClassficationBean classificationBean = mClassficationbean.clone();
            classificationBean.isSearch = false;
            classificationBean.dirId = fileSection.id;
            classificationBean.addClassFicationName(fileSection.name);
            classificationBean.setClassficationName(fileSection.name);

            bundle.putSerializable("getFileListFromClassType", classificationBean);
            start(DeviceExLinkDetailFragment.newInstance(classificationBean, new CMExLink()));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }

    @ViewInject(R.id.btn_left)
    Button btn_left;
    @ViewInject(R.id.btn_right)
    Button btn_right;
    @ViewInject(R.id.bottom_layout)
    LinearLayout bottom_layout;

    @Event({R.id.btn_left, R.id.btn_right})
    private void onClick(View view) {
        // Taps on the same button within 500 ms are dropped.
        if (ViewClickUtil.isFastDoubleClick(view.getId(), 500L)) return;
        if (view.getId() == R.id.btn_left) {
            addFileToExlink();
        } else if (view.getId() == R.id.btn_right) {
            exLinkTitle = headView.getTitle();
            exLinkCode = headView.getCode();
            // The checks run in order, and the first failure shows its hint and stops. The title
            // must be 1 to 32 characters, the code empty or exactly 4, and at least one item
            // chosen. For example, title "Trip" with code "12" fails on the code length.
            if (StringUtils.isEmptyOrNull(exLinkTitle) || exLinkTitle.length() > 32) {
                MethodUtils.showToast(context, R.string.exlink_detalis_info1_hint);
                return;
            }
            if (!StringUtils.isEmptyOrNull(exLinkCode) && exLinkCode.length()!=4) {
                MethodUtils.showToast(context, R.string.exlink_detalis_info4_hint);
                return;
            }
            if(fileItems.isEmpty()){
                MethodUtils.showToast(context, R.string.exlink_detalis_info5_hint);
                return;
            }
            createExLink();
        }
    }

    @Override
    protected boolean checkActionInBack() {
        // Back is intercepted only while this fragment is visible.
        return isSupportVisible();
    }

    @Override
    protected void actionInBack() {
        exLinkTitle = headView.getTitle();
        exLinkCode = headView.getCode();
        // With no title, no code and no files, the activity closes without asking.
        if (StringUtils.isEmptyOrNull(exLinkCode) && StringUtils.isEmptyOrNull(exLinkTitle) && fileItems.isEmpty()){
            finishActivity();
            return;
        }

        new NormalListDialog(context, new NormalListDialog.OnDialogListener() {
            @Override
            public void onItemClick(int postion) {
                // Choosing position 0 clears the static draft and closes the activity; any other
                // choice leaves the screen open.
                if (postion == 0) {
                    reSetStaticValue();
                    finishActivity();
                }
            }

            @Override
            public NormalListDialog.BottomActionPopBean title() {
                return new NormalListDialog.BottomActionPopBean(MethodUtils.getString(R.string.dialog_title_tips), MethodUtils.getString(R.string.exlink_detalis_info6_hint));
            }

            @Override
            public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> list) {
                list.add(new NormalListDialog.BottomActionPopBean(MethodUtils.getString(R.string.string_ok), "").setActionNameColor(R.color.red));
                return super.datas(list);
            }
        }).show();
    }

    public void createExLink() {
        PDialogUtil.startProgress(context);
        CreateELReq createELReq = new CreateELReq();
        // Code and title are read from the header directly, not from the static copies that
        // onClick just filled.
        createELReq.setExtractedCode(headView.getCode());
        createELReq.setTitle(headView.getTitle());
        x.task().start(new AbsTask<Object>() {
            @Override
            protected Object doBackground() throws Throwable {
                // Each chosen item becomes one entry keyed by its id, with type 1 for a file and 2
                // for a folder.
                for (BaseFileItem fileItem : fileItems) {
                    if (fileItem.isFile) {
                        createELReq.addBean(1, fileItem.id);
                    } else {
                        createELReq.addBean(2, fileItem.id);
                    }
                }
                return null;
            }

            @Override
            protected void onSuccess(Object o) {
                // The network call starts only after the background loop has filled the request.
                DeviceCmdAgent.getInstance().externalLinkShare(createELReq, new ActionWithCodeCallBack() {
                    @Override
                    protected void onFinish(int code, String codeString, String data) {
                        PDialogUtil.stopProgress();
                        if (isSuccess()) {
                            CMExLink cmExLink = null;
                            try {
                                // A missing extLinkInfo makes optJSONObject return null and
                                // toString throw; the catch then leaves cmExLink null.
                                String objectJson = new JSONObject(data).optJSONObject("extLinkInfo").toString();
                                cmExLink = GsonUtils.createGson().fromJson(objectJson, CMExLink.class);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            // Without parsed data, a minimal link is built from the static code
                            // and title, which is why reSetStaticValue runs only after this.
                            if(cmExLink==null) {
                                cmExLink = new CMExLink();
                                cmExLink.extracode = exLinkCode;
                                cmExLink.name = exLinkTitle;
                            }

                            start(ExLinkCreateSuccessFragment.newInstance(cmExLink));
                            reSetStaticValue();
                        } else {
                            // On failure the device's message is shown and the draft is kept, so
                            // the same input can be submitted again.
                            MethodUtils.showToast(context, codeString);
                        }
                    }
                });
            }

            @Override
            protected void onError(Throwable throwable, boolean b) {
                // The background step failed before onSuccess, so no request was sent and only the
                // progress dialog is closed.
                PDialogUtil.stopProgress();
            }
        });
    }

    public void addFileToExlink() {
        ClassficationBean classficationBean = new ClassficationBean();
        // This bean and the EXLINK_FILE_IN show type travel in the bundle to whichever picker
        // opens next.
        classficationBean.setClassficationType(50);
        classficationBean.setClassName(MethodUtils.getString(R.string.exlink_detalis_btn_add));
        classficationBean.setClassficationName(MethodUtils.getString(R.string.exlink_detalis_btn_add));
        Bundle bundle = new Bundle();
        bundle.putSerializable("getFileListFromClassType", classficationBean);
        bundle.putInt(RemoteFileForDiskContentFragment.SHOW_TYPE, RemoteFileForDiskContentFragment.EXLINK_FILE_IN);
        // The disk page is skipped only when device info reports one disk, the disk list holds
        // exactly one entry, and that entry has a serial. RemoteFileActivity then opens at the
        // root of that disk.
        if (CMDeviceUtils.getDeviceInfo2() != null && CMDeviceUtils.getDeviceInfo2().diskNum == 1) {//如果只有一个硬盘，直接跳到文件页面，否则弹出选择硬盘页面
            List<DiskInfoBean> bean = CMDeviceUtils.getDeviceInfo2().getDiskInfo();
            if (bean != null && bean.size() == 1) {
                DiskInfoBean diskInfoBean = bean.get(0);
                if (StringUtils.isEmpty(diskInfoBean.getSerialNo())) {//若硬盘序列号为空，则进入选择硬盘页面，否则直接跳到文件页面
                } else {
                    bundle.putString("diskSerial", diskInfoBean.getSerialNo());
                    bundle.putString("diskSn", diskInfoBean.getDiskSn());
                    bundle.putString("diskName", diskInfoBean.getName());
                    Intent intent = new Intent();
                    bundle.putBoolean("root", true);
                    intent.putExtras(bundle);
                    Intent intent2 = new Intent(context, RemoteFileActivity.class);
                    intent2.putExtras(bundle);
                    context.startActivity(intent2);
                    return;
                }
            }
        }

        // Every other case, including missing device info, goes to the disk chooser with the same
        // bundle.
        BottomSheetActivity.startChooseDisk(context, bundle);
    }

    private void reSetStaticValue() {
        exLinkCode = "";
        exLinkTitle = "";
        // A new list replaces the old one, so any reference taken earlier still holds the old
        // items.
        fileItems = new ArrayList<>();
    }

    @Override
    public boolean isAlaways() {
        return true;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_exlink_detali;
    }

    public boolean has(BaseFileItem info){
        // A linear scan on getFileId; onAddFileToExLinkEvent uses it to skip items already in the
        // draft.
        for (BaseFileItem fileItem:fileItems){
            if(info.getFileId()==fileItem.getFileId())
                return true;
        }
        return false;
    }

    /**
     * Runs on the main thread but appends in the background; new files get their label, collect
     * and ownership fields reset and publicType set to PublicType.NONE. The list is rebuilt even on
     * error, so items added before a failure still show.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddFileToExLinkEvent(AddFileToExLinkEvent event) {
        PDialogUtil.startProgress(context);
        x.task().start(new AbsTask<Object>() {
            @Override
            protected Object doBackground() throws Throwable {
                for (BaseFileItem info : event.addFiles) {
                    if(!has(info)) {
                        info.labelName="";
                        info.labelId=0;
                        info.publicType=PublicType.NONE;
                        info.isOwnLabel=false;
                        info.isCollect=false;
                        fileItems.add(info);
                    }
                }
                return null;
            }

            @Override
            protected void onSuccess(Object o) {
                getHttpData();
                PDialogUtil.stopProgress();
            }

            @Override
            protected void onError(Throwable throwable, boolean b) {
                getHttpData();
                PDialogUtil.stopProgress();
            }
        });

    }

    /**
     * Carries the picker's selection to onAddFileToExLinkEvent; ExLinkCreateFileAddFragment posts
     * it from its Add action.
     */
    public static class AddFileToExLinkEvent {
        List<BaseFileItem> addFiles = new ArrayList<>();

        public AddFileToExLinkEvent(List<BaseFileItem> addFiles) {
            this.addFiles = addFiles;
        }
    }

    @Override
    public boolean isRefreshEnabled() {
        // Pull-to-refresh is off, so the list changes only through adds and removals.
        return false;
    }
}
