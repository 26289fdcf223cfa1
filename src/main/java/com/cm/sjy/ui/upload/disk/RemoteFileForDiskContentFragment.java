/*
 * Shows the storage targets of the connected device and routes a tap on one of them according to a
 * mode passed in the arguments. initView reads the mode from SHOW_TYPE, sets the title and picks
 * up the optional move event and classification bean. onLazyInitView then fills the list with the
 * device's disks, its external paths, a single root row, or a mix. For some modes getDiskInfo
 * chains getExternalDir, so that external rows land after the disks. JSON responses are parsed
 * into DiskForFileItem rows, and the click listener copies the tapped row's fields into the
 * fragment arguments before opening the next screen or posting the sticky event the mode calls
 * for.
 */
package com.cm.sjy.ui.upload.disk;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cm.sjy.base.RVFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.item.MultipleMenuItem;
import com.cm.sjy.dialog.bottomsheet.BottomSheetActivity;
import com.cm.sjy.event.DiskEvent;
import com.cm.sjy.event.SMoveEvent;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.ExceptionCom;
import com.cm.sjy.http.GetDiskListWXJHttpBaseInter;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.protocol.response.DiskInfoBean;
import com.cm.sjy.protocol.wxj.GetDiskListInfoReq;
import com.cm.sjy.protocol.wxj.GetUDiskPathReq;
import com.cm.sjy.ui.home.v3.DeviceListActivity;
import com.cm.sjy.ui.more.adapter.MultipleMenuItemAdapter;
import com.cm.sjy.ui.remote.RemoteFileActivity;
import com.cm.sjy.ui.repeatfile.view.RepeatFileActivity;
import com.cm.sjy.ui.repeatfile.view.RepeatFileSelectDirActivity;
import com.cm.sjy.ui.share.addfile.AddFileActivity;
import com.cm.sjy.utils.CMConvertUtils;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.widget.MultiStateView;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class RemoteFileForDiskContentFragment extends RVFragment<MultipleMenuItem, BaseViewHolder, MultipleMenuItemAdapter> {

    /**
     * Values for the SHOW_TYPE argument. initView chooses the title from them, onLazyInitView
     * chooses what to load, and the click listener chooses where a tapped row leads.
     */
    public static final int ALL = 0;
    public static final int UPLOAD = 1;
    public static final int MOVE = 2;
    public static final int IMPORT = 3;
    public static final int YUNPAN_DOWNLOAD = 4;

    /**
     * In this mode the list holds the root row and external paths rather than disks, and a tap
     * skips the format and mount checks applied in the other modes.
     */
    public static final int FIRST_SELECT_DISK = 5;
    public static final int SAFETYBOX_IN = 6;
    public static final int GROUP_FILE_IN = 11;
    public static final int SAFETYBOX_OUT = 7;

    //外链分享
    public static final int EXLINK_FILE_IN = 12;
    public static final int COPT_TO = 9;

    /**
     * Hands the tapped disk back through a sticky SelectDiskEvent instead of opening a screen.
     */
    public static final int SELECT_DISK = 10;

    public static final int REQUEST_CODE_UPLOAD = 10002;
    /**
     * Argument key read once in initView; when it is absent the fragment behaves as ALL.
     */
    public static final String SHOW_TYPE = "showType";
    public static final int REPEAT_FILE_DISK = 7;
    public static final int REPEAT_FILE_FILE = 8;

    /**
     * Switched between content, empty and error by every load callback, so the last callback to
     * run decides what the page shows.
     */
    @ViewInject(R.id.stateview)
    protected MultiStateView multiStateView;

    @ViewInject(R.id.layout_header_device)
    protected LinearLayout layout_header_device;
    @ViewInject(R.id.img_header_cur_device_right)
    ImageView img_header_cur_device_right;
    /**
     * xUtils binds this to clicks on the header layout, which opens the device list.
     */
    @Event(R.id.layout_header_device)
    private void onClick4(View view) {
        DeviceListActivity.startActivityFromShare(context);

    }

    @ViewInject(R.id.txt_header_curr_device)
    TextView txt_header_curr_device;

    /**
     * Set only in initView. It drives the title, the load path in onLazyInitView, the click
     * routing and the normal-disk marker in the adapter.
     */
    private int type = ALL;

    /**
     * The bundle becomes the fragment arguments and must carry SHOW_TYPE plus whatever the chosen
     * mode reads, such as DATA, selectType, CLOSE_PAGE or getFileListFromClassType.
     */
    public static RemoteFileForDiskContentFragment newInstance(Bundle bundle) {
        RemoteFileForDiskContentFragment fragment = new RemoteFileForDiskContentFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected MultipleMenuItemAdapter initAdapter() {
        // Starts with no rows; getDiskInfo, getExternalDir or initRoot fill it later.
        return new RemoteFileForDiskAdapter(null);
    }

    boolean shareFile = false;

    @Override
    protected OnItemClickListener initOnItemClickListener() {
        return new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Every row in this list wraps a DiskForFileItem, so the casts below rely on rows
                // coming only from initRoot, initDiskData and initUDiskData.
                MultipleMenuItem item = mAdapter.getItem(position);
                // Handled before the format and mount check, so the root row and external paths
                // stay tappable even though their parser never sets isFormat.
                if (type == FIRST_SELECT_DISK) {

                    MultipleMenuItem.DiskForFileItem itemValue = (MultipleMenuItem.DiskForFileItem) item.itemValue;
                    Bundle arguments = getArguments();
                    arguments.putInt("uploadDirType", itemValue.type);
                    arguments.putString("filePath", itemValue.filePath);
                    // root is true only for external paths, whose type is nonzero. The root row
                    // from initRoot has type 0, so it gets false, and below it gets the all-files
                    // label as its parent name.
                    arguments.putBoolean("root", itemValue.type != 0);

                    // The move event and classification bean are read from the arguments and
                    // renamed in place, so the next screen sees the chosen target's name.
                    SMoveEvent sMoveEvent = (SMoveEvent) arguments.getSerializable("DATA");
                    if (sMoveEvent != null) {
                        sMoveEvent.parentName = itemValue.type == 0 ? getStr(R.string.all) : itemValue.name;
                    }

                    ClassficationBean bean = (ClassficationBean) arguments.getSerializable("getFileListFromClassType");
                    if (bean != null) {
                        bean.setClassficationName(itemValue.type == 0 ? getStr(R.string.all) : itemValue.name);
                    }
                    BottomSheetActivity.startUploadToDir(context, arguments, false);
                    return;
                }


                MultipleMenuItem.DiskForFileItem itemValue = (MultipleMenuItem.DiskForFileItem) item.itemValue;

                // Unformatted disks and disks whose mount status is "0" or "1" ignore the tap; "1"
                // is the status initDiskData labels as mounting.
                if (!itemValue.isFormat || "0".equals(itemValue.diskMountStatus) || "1".equals(itemValue.diskMountStatus)) {
                    return;
                }

                Bundle arguments = getArguments();
                // The serial and sn are written only when the serial is non-empty, so otherwise
                // any values already in the arguments are kept.
                if (!StringUtils.isEmpty(itemValue.diskSerial)) {
                    arguments.putString("diskSerial", itemValue.diskSerial);
                    arguments.putString("diskSn", itemValue.diskSn);
                }
                arguments.putString("diskName", itemValue.name);

                Intent intent = new Intent();
                arguments.putInt("uploadDirType", itemValue.type);
                arguments.putString("filePath", itemValue.filePath);
                // Unlike FIRST_SELECT_DISK, every target reached here opens at its root.
                arguments.putBoolean("root", true);
                intent.putExtras(arguments);

                // Each branch below consumes the arguments just filled in; modes with no branch,
                // such as FIRST_SELECT_DISK (already handled) or an unknown value, do nothing
                // further.
                if (type == ALL) {
                    startActivity(RemoteFileActivity.class, arguments);


                } else if (type == MOVE) {
                    BottomSheetActivity.startSMove(context, arguments, false);
                } else if (type == UPLOAD || type == COPT_TO) {

                    // This is the field set in initView, which is non-null only in UPLOAD, COPT_TO
                    // and FIRST_SELECT_DISK with a DATA argument.
                    if (sMoveEvent != null) {
                        sMoveEvent.parentName = itemValue.name;
                    }
                    ClassficationBean bean = (ClassficationBean) arguments.getSerializable("getFileListFromClassType");
                    if (bean != null) {
                        bean.setClassficationName(itemValue.name);
                    }
                    // The possibly renamed bean is stored back, or null if the argument was
                    // absent.
                    arguments.putSerializable("getFileListFromClassType", bean);

                    BottomSheetActivity.startUploadToDir(context, arguments, false);
                } else if (type == IMPORT) {//回传数据
                    // A sticky post keeps the event for a subscriber that registers after this
                    // host activity closes.
                    EventBus.getDefault().postSticky(new DiskEvent(itemValue.diskSerial));
                    context.finish();
                } else if (type == SAFETYBOX_IN) {

                    startActivity(RemoteFileActivity.class, arguments);
                } else if (type == EXLINK_FILE_IN) {
                    startActivity(RemoteFileActivity.class, arguments);
                } else if (type == SAFETYBOX_OUT) {
                    // selectType defaults to 1 when the caller passed none.
                    int selectType = getArguments().getInt("selectType", 1);
                    RepeatFileActivity.chooseDiskRepeat(context, itemValue, selectType);
                } else if (type == REPEAT_FILE_FILE) {
                    int selectType = getArguments().getInt("selectType", 1);
                    RepeatFileSelectDirActivity.startActivity(context, itemValue.diskSerial, itemValue.name,selectType);
                } else if (type == GROUP_FILE_IN) {
                    // Group-file adds also need the disk path, so the bean receives filePath as
                    // well as the name.
                    ClassficationBean bean = (ClassficationBean) arguments.getSerializable("getFileListFromClassType");
                    if (bean != null) {
                        bean.setClassficationName(itemValue.name);
                        bean.setPathName(itemValue.filePath);
                    }
                    arguments.putSerializable("getFileListFromClassType", bean);
                    startActivity(AddFileActivity.class, arguments);
                    context.finish();
                } else if (type == SELECT_DISK) {
                    DiskInfoBean bean = new DiskInfoBean();
                    bean.setDiskSn(itemValue.diskSn);
                    bean.setSerialNo(itemValue.diskSerial);
                    bean.setDiskMountStatus(itemValue.diskMountStatus);
                    bean.setName(itemValue.name);
                    bean.setCapacity(itemValue.capacity);
                    bean.setUserdCapacity(itemValue.userdCapacity);
                    // Maps isFormat back to the status codes initDiskData parses, 1 for formatted
                    // and 2 otherwise.
                    bean.setStatus(itemValue.isFormat ? 1 : 2);
                    EventBus.getDefault().postSticky(new SelectDiskEvent(bean));

                    // CLOSE_PAGE defaults to true, which finishes the host activity; false only
                    // pops this fragment.
                    if (getArguments().getBoolean("CLOSE_PAGE", true)) {
                        context.finish();
                    } else {
                        pop();
                    }

                }
            }
        };
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();

    }

    SMoveEvent sMoveEvent;

    /**
     * Runs before onLazyInitView, which depends on type, sMoveEvent and bean being set here.
     */
    @Override
    protected void initView() {
        super.initView();

        type = getArguments().getInt(SHOW_TYPE, ALL);
        if (type == ALL) {
            setV3CenterTitle(R.string.all);
        } else if (type == MOVE) {
            setV3CenterTitle(R.string.move_to_disk);
        } else if (type == UPLOAD) {
            setV3CenterTitle(R.string.upload_to_disk);
            // sMoveEvent is captured only for UPLOAD, COPT_TO and FIRST_SELECT_DISK. Other modes
            // leave it null, so the move-event branches in onLazyInitView and getDiskInfo are
            // skipped.
            sMoveEvent = (SMoveEvent) getArguments().getSerializable("DATA");
        } else if (type == IMPORT) {
            setV3CenterTitle(R.string.import_to_disk);
        } else if (type == SAFETYBOX_IN || type == GROUP_FILE_IN || type == EXLINK_FILE_IN) {
            setV3CenterTitle(R.string.SB_choose_disk);
        } else if (type == SAFETYBOX_OUT) {
            setV3CenterTitle(R.string.disk_repeate_file_tip);
        } else if (type == REPEAT_FILE_FILE) {
            setV3CenterTitle(R.string.select_disk);
        } else if (type == COPT_TO) {
            setV3CenterTitle(R.string.please_des_address);
            sMoveEvent = (SMoveEvent) getArguments().getSerializable("DATA");
        } else if (type == FIRST_SELECT_DISK) {
            setV3CenterTitle(R.string.all);
            sMoveEvent = (SMoveEvent) getArguments().getSerializable("DATA");
        } else if (type == SELECT_DISK) {
            setV3CenterTitle(R.string.select_disk);
        }
        // Read in every mode; it is null when the caller passed no classification bean.
        bean = (ClassficationBean) getArguments().getSerializable("getFileListFromClassType");
        // Replaces the list spacing with the 16dp insets from initItemDecoration.
        replaceItemDecoration(initItemDecoration());
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);

        // A copy to external storage lists external paths only. The disk list is skipped, and
        // failures are shown as the page state.
        if (sMoveEvent != null && (sMoveEvent.mEventDiskStatus == Constants.MoveEventDiskStatus.COPY_FILE_TO_EXTERNAL || sMoveEvent.mEventDiskStatus == Constants.MoveEventDiskStatus.COPY_GROUP_FILE_TO_EXTERNAL)) {
            getExternalDir(true);
            return;
        }

        // Adding group files from the box to external storage also lists external paths only, with
        // failures shown as the page state.
        if (bean != null && bean.getClassficationType() == Constants.CFileType.ADD_GROUP_FILE_FROM_BOX_EXTERNAL) {
            getExternalDir(true);
        } else {
            if (type == FIRST_SELECT_DISK) {
                // The root row goes in first, and external paths are appended after it.
                // COPY_FROM_UDISK shows the root row alone. In this branch sMoveEvent is
                // dereferenced, so FIRST_SELECT_DISK requires a "DATA" argument.
                mAdapter.setNewData(initRoot());
                if (sMoveEvent.mEventDiskStatus != Constants.MoveEventDiskStatus.COPY_FROM_UDISK) {
                    getExternalDir(true);//查询外接
                }else {
                    multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                }
            }else {
                // All remaining modes load the disk list; UPLOAD and COPY_FROM_SHARE then append
                // external paths from onFinish.
                getDiskInfo();
            }

        }

    }

    /**
     * Loads the device's disks into the list. Failures keep any rows already shown and toast;
     * otherwise they replace the page with an error.
     */
    private void getDiskInfo() {
        // Clearing first means the addData branch in the callbacks appends to this request's rows
        // only.
        mAdapter.setNewData(null);//清空列表
        DeviceCmdAgent.getInstance().getDiskListInfo(new GetDiskListInfoReq(1), new GetDiskListWXJHttpBaseInter() {
            @Override
            public void onFinish() {

                // Runs once the disk request ends. UPLOAD mode, and a move event with
                // COPY_FROM_SHARE, then append external paths after the disks. Because
                // isOnlyRequestThis is false in that call, an external failure does not replace the
                // disk list.
                if (type == UPLOAD) {
                    getExternalDir(false);

                } else if (sMoveEvent == null) {
                    return;
                } else {
                    if (sMoveEvent.mEventDiskStatus == Constants.MoveEventDiskStatus.COPY_FROM_SHARE) {
                        getExternalDir(false);
                    }
                }
            }

            @Override
            public void onHttpBaseSuccess(int code, String message, String data) throws JSONException {
                super.onHttpBaseSuccess(code, message, data);
                // A malformed body yields an empty or partial list rather than an exception.
                List<MultipleMenuItem> remoteFileItems = initDiskData(data);

                // Appends when rows exist so that rows added by another request are not replaced.
                if (mAdapter.getData() == null) {
                    mAdapter.setNewData(remoteFileItems);
                } else {
                    mAdapter.addData(remoteFileItems);
                }

                if (mAdapter.getData() != null && mAdapter.getData().size() > 0) {
                    multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                } else {
                    // ALL gets a plain no-disk message; the picker modes also mention that a disk
                    // may need formatting.
                    if (type == ALL) {
                        multiStateView.setViewStateAndContent(MultiStateView.ViewState.EMPTY, MethodUtils.getString(R.string.no_disk_empty_content));
                    } else {
                        multiStateView.setViewStateAndContent(MultiStateView.ViewState.EMPTY, MethodUtils.getString(R.string.no_disk_or_need_format_empty_content));
                    }
                }
            }

            @Override
            public void onHttpBaseFinished(int code, String message, String data) {
                super.onHttpBaseFinished(code, message, data);
                if (mAdapter.getData() != null && mAdapter.getData().size() > 0) {
                    showToast(getStr(R.string.get_disk_info_fail));
                } else {
                    multiStateView.setViewStateAndContent(MultiStateView.ViewState.ERROR, getStr(R.string.get_disk_info_fail));
                }
            }

            @Override
            public void onFailure(StateException error, String data) {
                if (mAdapter.getData() != null && mAdapter.getData().size() > 0) {
                    showToast(getStr(R.string.get_disk_info_fail));
                } else {
                    multiStateView.setViewStateAndContent(MultiStateView.ViewState.ERROR, getStr(R.string.get_disk_info_fail));
                }
            }
        });
    }

    /**
     * Appends the device's external paths. isOnlyReuqestThis is true when these are the page's
     * only rows, so empty results and failures become the page state; when false, the disk rows
     * already shown are left alone on success with no paths and on failure.
     */
    private void getExternalDir(boolean isOnlyReuqestThis) {
        DeviceCmdAgent.getInstance().getOutsideDir(new GetUDiskPathReq(""), new WXJHttpBaseInter() {
            @Override
            public void onFinish() {
               // Sets the state only from whether the list is empty, whichever of the other
               // callbacks ran.
               if (mAdapter.getData().isEmpty()) {
                   multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
               } else {
                   multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
               }
            }

            @Override
            public void onHttpBaseSuccess(int code, String message, String data) throws JSONException {
                // Appends behind disk rows or the root row, which is why the root row and disks
                // stay first.
                if (mAdapter.getData() == null) {
                    mAdapter.setNewData(initUDiskData(data));
                } else {
                    mAdapter.addData(initUDiskData(data));
                }

                if (mAdapter.getData() != null && mAdapter.getData().size() > 0) {
                    multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                } else {
                    // With nothing listed, only a standalone request shows the external-storage
                    // error; a chained one leaves the state as is.
                    if (isOnlyReuqestThis) {
                        multiStateView.setViewStateAndContent(MultiStateView.ViewState.ERROR, getStr(R.string.get_u_disk_info_fail));
                    }
                }
            }

            @Override
            public void onHttpBaseFinished(int code, String message, String data) {
                super.onHttpBaseFinished(code, message, data);
                // Only an empty list is acted on; existing rows are never replaced here.
                if (mAdapter.getData() == null || mAdapter.getData().size() <= 0) {
                    if (isOnlyReuqestThis) {
                        String msg = getStr(R.string.get_u_disk_info_fail);
                        int resId = R.drawable.empty_page_no_file;
                        // The two permission codes swap in a no-permission message and image for
                        // the generic failure text.
                        if (code == ExceptionCom.DeviceStatusCode.USER_NO_OUT_PERMISSION || code == ExceptionCom.DeviceStatusCode.NO_ACCESS_OPERATION) {
                            msg = MethodUtils.getString(R.string.activity_empty_txt_content_nop);
                            resId = R.drawable.empty_page_no_permissions;
                        }

                        multiStateView.setEmptyViewImg(resId);
                        multiStateView.setViewStateAndContent(MultiStateView.ViewState.EMPTY, msg);

                    } else {
                        // In a chained call, an empty list after a non-success response shows the
                        // disk-list error instead of the empty page.
                        multiStateView.setViewStateAndContent(MultiStateView.ViewState.ERROR, getStr(R.string.get_disk_info_fail));
                    }
                }
            }

            @Override
            public void onFailure(StateException error, String data) {
                // A chained call ignores transport failures, so disk rows from getDiskInfo stay as
                // they are.
                if (isOnlyReuqestThis) {
                    multiStateView.setViewStateAndContent(MultiStateView.ViewState.ERROR, getStr(R.string.get_u_disk_info_fail));
                }
            }
        });
    }

    /**
     * Parses the external-path response: each element of listPath becomes one row with its own
     * type, name and path.
     */
    private List<MultipleMenuItem> initUDiskData(String datas) {
        List<MultipleMenuItem> menuItems = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(datas);
            JSONArray listPath = jsonObject.getJSONArray("listPath");
            if (listPath != null && listPath.length() > 0) {
                for (int i = 0; i < listPath.length(); i++) {
                    JSONObject data = listPath.getJSONObject(i);

                    MultipleMenuItem.DiskForFileItem item = new MultipleMenuItem.DiskForFileItem();
                    item.des = CMConvertUtils.byte2FitMemorySize(data.optLong("freeCapacity")) + "/" + CMConvertUtils.byte2FitMemorySize(data.optLong("totalCapacity"));
                    // Free capacity comes before total, and a missing capacity field reads as 0.
                    item.des = MethodUtils.getString(R.string.disk_use_space, (CMConvertUtils.byte2FitMemorySize(data.optLong("freeCapacity")) + "/" + CMConvertUtils.byte2FitMemorySize(data.optLong("totalCapacity"))));

                    // Kept on the item because drawableRes and the description visibility pick the
                    // icon and text by this value.
                    int type = data.optInt("type");

                    item.name = data.optString("name");
                    item.filePath = data.optString("filePath");
                    item.type = type;

                    // View type 11 matches the layout registered in RemoteFileForDiskAdapter.
                    menuItems.add(new MultipleMenuItem(R.id.item_disk_1, 11, item.name, item));
                }
            }

        } catch (JSONException e) {
            // A parse error ends the loop. Rows parsed before the bad element are still returned,
            // and a missing listPath yields an empty list.
            e.printStackTrace();
        }
        return menuItems;
    }

    /**
     * Parses the disk-list response into rows with formatting state, capacities, mount status and
     * the default-disk flag, keeping the raw JSON on the item.
     */
    private List<MultipleMenuItem> initDiskData(String datas) {

        List<MultipleMenuItem> menuItems = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(datas);
            JSONArray listPath = jsonObject.getJSONArray("list");
            if (listPath != null && listPath.length() > 0) {
                for (int i = 0; i < listPath.length(); i++) {
                    JSONObject data = listPath.getJSONObject(i);

                    String des = "";

                    MultipleMenuItem.DiskForFileItem item = new MultipleMenuItem.DiskForFileItem();
                    // Only 1 and 2 set isFormat; any other status leaves the item's initial value.
                    int status = data.optInt("status");

                    if (status == 1) {
                        item.isFormat = true;
                    } else if (status == 2) {
                        item.isFormat = false;

                    }

                    item.diskSerial = data.optString("serialNo");
                    item.userdCapacity = data.optLong("userdCapacity");
                    item.capacity = data.optLong("capacity");
                    item.data = data;
                    item.isDiskInit = data.optBoolean("isDiskInit");
                    item.name = data.optString("name", "");
                    item.diskSn = data.optString("diskSn");
                    item.diskMountStatus = data.optString("diskMountStatus");

                    // A disk with mount status "1" shows the mounting label instead of its
                    // capacity; unformatted disks get no description.
                    if ("1".equals(item.diskMountStatus)) {
                        item.des = getStr(R.string.in_the_mount);
                    } else {
                        if (item.isFormat) {
                            long userdCapacity = data.optLong("userdCapacity");
                            long capacity = data.optLong("capacity");
                            // When used exceeds capacity the two are swapped, so the smaller value
                            // is printed first: used 600 and capacity 500 print as 500/600.
                            if (userdCapacity > capacity) {
                                des = MethodUtils.getString(R.string.disk_use_space, (CMConvertUtils.byte2FitMemorySize(capacity) + "/" + CMConvertUtils.byte2FitMemorySize(userdCapacity)));
                                item.des = des;
                            } else {
                                des = MethodUtils.getString(R.string.disk_use_space, (CMConvertUtils.byte2FitMemorySize(userdCapacity) + "/" + CMConvertUtils.byte2FitMemorySize(capacity)));
                                item.des = des;
                            }
                        }
                    }

                    // Marks the disk saved in shared preferences as the default: the stored
                    // lastDeviceDisk must equal the current device id and the stored diskSerial
                    // must equal this disk's serial.
                    item.isNormal = (item.diskSerial != null) && WorkApp.getDeviceModel().getDeviceId().equals(WorkApp.getShare().getString("lastDeviceDisk")) && item.diskSerial.equals(WorkApp.getShare().getString("diskSerial"));
                    menuItems.add(new MultipleMenuItem(R.id.item_disk_1, 11, item.name, item));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return menuItems;
    }

    /**
     * Adds a 16dp inset on the left, right and top of every row; the bottom is left at zero.
     */
    @Override
    protected RecyclerView.ItemDecoration initItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = MethodUtils.getDimensionPixelSize(R.dimen.dp16);
                outRect.right = MethodUtils.getDimensionPixelSize(R.dimen.dp16);
                outRect.top = MethodUtils.getDimensionPixelSize(R.dimen.dp16);
            }
        };
    }

    /**
     * Builds the single root-storage row for FIRST_SELECT_DISK. Its type 0 is what makes the click
     * listener set root to false and use the all-files label.
     */
    private List<MultipleMenuItem> initRoot() {
        List<MultipleMenuItem> menuItems = new ArrayList<>();
        MultipleMenuItem.DiskForFileItem item = new MultipleMenuItem.DiskForFileItem();
        // Used and total capacity come preformatted as strings from the device info, in that order
        // for the format string.
        String capacity = CMDeviceUtils.getDeviceInfo2().getCapacity();
        String userdCapacity = CMDeviceUtils.getDeviceInfo2().getUserdCapacity();
        item.des = String.format(getStr(R.string.device_storage_info), userdCapacity, capacity);
        item.name = getStr(R.string.string_disk);
        item.type = 0;
        menuItems.add(new MultipleMenuItem(R.id.item_disk_1, 11, item.name, item));
        return menuItems;
    }

    @Override
    protected int getContentView() {
        return R.layout.layout_remote_for_disk_conent;
    }

    /**
     * Sticky event posted in SELECT_DISK mode with the tapped disk's serial, sn, mount status,
     * name, capacities and status code.
     */
    public static class SelectDiskEvent {
        public DiskInfoBean diskInfoBean;

        public SelectDiskEvent(DiskInfoBean bean) {
            this.diskInfoBean = bean;
        }
    }

    /**
     * Classification bean from the arguments; onLazyInitView checks its type to decide whether
     * only external paths load.
     */
    ClassficationBean bean;

    /**
     * Binds the disk and path rows; all rows use view type 11 and the item_file_disk layout.
     */
    private class RemoteFileForDiskAdapter extends MultipleMenuItemAdapter {
        /**
         * Counts type-0 rows bound since position 0 was last bound, to alternate their icons.
         */
        int index = 0;

        public RemoteFileForDiskAdapter(List<MultipleMenuItem> data) {
            super(data);
            addItemType(11, R.layout.item_file_disk);
        }

        /**
         * Type 0 rows alternate between two disk icons, type 1 gets the USB icon, type 2 the SD
         * card icon, and every other type a third drawable.
         */
        private int drawableRes(MultipleMenuItem.DiskForFileItem diskForFileItem) {

            if (diskForFileItem.type == 0) {
                // 磁盘图标交替使用两种样式
                int res = index % 2 == 0 ? R.drawable.deweight_chosedisk1 : R.drawable.deweight_chosedisk2;
                // Rows bound in order at positions 0, 1 and 2 get the first, second and first
                // icon.
                index++;

                if (!diskForFileItem.isFormat || "0".equals(diskForFileItem.diskMountStatus) || "1".equals(diskForFileItem.diskMountStatus)) {
                } else {
                    return res;
                }
                return res;
            } else if (diskForFileItem.type == 1) {
                return R.drawable.peripheral_class_usb;
            } else if (diskForFileItem.type == 2) {
                return R.drawable.peripheral_class_sdcar;
            } else {
                return R.drawable.peripheral_class_temp;
            }
        }

        @Override
        protected void convert(BaseViewHolder helper, MultipleMenuItem item) {
            int pos = helper.getAdapterPosition();
            // Resets the alternation whenever the first row is bound, so a full redraw from the
            // top starts on the first icon.
            if (pos == 0) {
                index = 0;
            }
            MultipleMenuItem.DiskForFileItem itemValue = (MultipleMenuItem.DiskForFileItem) item.itemValue;

            // The format button is always hidden. The normal marker shows only in ALL mode for a
            // formatted default disk. The description shows for type 0 with non-empty text, and
            // for types 1, 2 and 4.
            helper.setText(R.id.txt_file_name, itemValue.name)
                    .setText(R.id.txt_des, itemValue.des)
                    .setImageResource(R.id.img_thumb, drawableRes(itemValue))
                    .setVisible(R.id.btn_format, false)
                    .setVisible(R.id.image_normal, type == ALL && itemValue.isNormal && itemValue.isFormat)
                    .setVisible(R.id.txt_des, itemValue.type == 0 && (!StringUtils.isEmpty(itemValue.des)) || itemValue.type == 1 || itemValue.type == 2 || itemValue.type == 4);
        }
    }


}
