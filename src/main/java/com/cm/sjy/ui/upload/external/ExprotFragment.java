/*
 * Lets the user pick a destination disk for an export. initView starts up to two device queries.
 * The external-device query runs only when InfoTransLogic reports near or CMDeviceUtils enables
 * the new USB copy logic; the Samba disk query always runs. Each reply appends its devices to the
 * one shared adapter list, and each callback rechecks whether that list is empty to switch the
 * state view. A tap records the chosen row; OK posts a SelectDiskEvent with that device's path and
 * whether it is a Samba disk, then leaves the screen the same way Cancel does.
 */
package com.cm.sjy.ui.upload.external;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cm.sjy.base.BackFragment;
import com.cm.sjy.event.SelectDiskEvent;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.p2p.InfoTransLogic;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.CMFileUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.gson.GsonUtils;
import com.cm.sjy.widget.MultiStateView;
import com.cm.weixiangji.R;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 选择导出路径
 */

public class ExprotFragment extends BackFragment {
    @ViewInject(R.id.recy)
    private RecyclerView recy;

    @ViewInject(R.id.stateview)
    protected MultiStateView mMultiStateView;

    @Event(R.id.btn_ok)
    private void onOk(View v) {
        // Looks up the device by the row index saved in the click listener; type 5 marks the
        // entries converted from Samba disks.
        ExtDevice model = mAdapter.getData().get(selectIndex);
        EventBus.getDefault().post(new SelectDiskEvent(model.path,model.type==5));
        _mActivity.onBackPressed();
    }

    @Event(R.id.btn_cancel)
    private void onCancel(View v) {
        _mActivity.onBackPressed();
    }


    @ViewInject(R.id.btn_ok)
    private Button btn_ok;

    /**
     * Created empty at construction, so either reply can append to it whenever it arrives; the
     * rows appear in the order the replies come in.
     */
    private Adapter mAdapter = new Adapter(new ArrayList<>());

    public static ExprotFragment newInstance() {

        Bundle args = new Bundle();

        ExprotFragment fragment = new ExprotFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Initialization Fragment View
     */

    @Override
    protected void initView() {
        setV3CenterTitle(R.string.please_des_address);
        recy.setLayoutManager(new LinearLayoutManager(context));
        recy.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Insets every row by 16dp on the left, right and top; there is no bottom inset,
                // so the top inset alone separates the rows.
                outRect.left = MethodUtils.getDimensionPixelSize(R.dimen.dp16);
                outRect.right = MethodUtils.getDimensionPixelSize(R.dimen.dp16);
                outRect.top=MethodUtils.getDimensionPixelSize(R.dimen.dp16);
            }
        });
        recy.setAdapter(mAdapter);
        // Selecting a row enables OK and redraws every row, so convert shows the check mark only
        // on the tapped one.
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            btn_ok.setEnabled(true);
            selectIndex = position;
            mAdapter.notifyDataSetChanged();
        });
        if (InfoTransLogic.getInstance().isNear() || CMDeviceUtils.userNewCopyUsbLogic())
            DeviceCmdAgent.getInstance().getOutSideDevices(new WXJHttpBaseInter() {
                @Override
                public void onHttpBaseSuccess(int code, String msg, String data) throws JSONException {
                    JSONObject jo = new JSONObject(data);
                    // The deviceList field is read as JSON text, and Gson parses it into ExtDevice
                    // objects, matching fields by name.
                    List<ExtDevice> list = GsonUtils.createGson().fromJson(jo.getString("deviceList"), new TypeToken<ArrayList<ExtDevice>>() {
                    }.getType());
                    mAdapter.addData(list);
                    // Switches to content as soon as either query has added rows.
                    checkDatasEmpty();
                }

                @Override
                public void onHttpBaseFinished(int code, String msg, String data) {
                    super.onHttpBaseFinished(code, msg, data);
                    // The empty check is repeated here and in onFailure so that whichever callback
                    // runs updates the state view; repeating it is harmless because it only reads
                    // the list size.
                    checkDatasEmpty();
                }

                @Override
                public void onFailure(StateException error, String msg) {
                    if (mMultiStateView == null)
                        return;
                    checkDatasEmpty();
                }

                @Override
                public void onFinish() {

                }
            });
        // Samba disks are queried whether or not the external-device condition above held.
        DeviceCmdAgent.postDevice(new Object(), "getSambDisks", new WXJHttpBaseInter() {
            @Override
            public void onHttpBaseSuccess(int code, String msg, String data) throws JSONException {
                JSONObject jo = new JSONObject(data);
                List<SambaDiskBean> list = GsonUtils.createGson().fromJson(jo.getString("disks"), new TypeToken<ArrayList<SambaDiskBean>>() {
                }.getType());
                List<ExtDevice> datas=new ArrayList<>();
                // A null or empty disk list adds nothing, so the state view keeps whatever the
                // other query produced.
                if (list != null && list.size() > 0) {
                    for (SambaDiskBean bean : list) {
                        ExtDevice extDevice = new ExtDevice();
                        extDevice.name = bean.name;
                        // The serial number is used as the path. Type 5 makes convert pick the
                        // Samba folder icon and makes onOk flag the choice as Samba.
                        extDevice.path = bean.serialNo;
                        extDevice.type = 5;
                        extDevice.freeCapacity = bean.freeSpace;
                        extDevice.totalCapacity = bean.totalSpace;
                        datas.add(extDevice);
                    }
                }
                mAdapter.addData(datas);
                checkDatasEmpty();
            }

            @Override
            public void onHttpBaseFinished(int code, String msg, String data) {
                super.onHttpBaseFinished(code, msg, data);
                checkDatasEmpty();
            }

            @Override
            public void onFailure(StateException error, String msg) {
                if (mMultiStateView == null)
                    return;
                checkDatasEmpty();
            }

            @Override
            public void onFinish() {

            }
        });

    }

    private void checkDatasEmpty() {
        // Shows the empty state only when neither query has added a device; a failed query never
        // removes rows added by the other.
        if (mAdapter.getData().size() == 0) {
            mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
        } else {
            mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.upload_fragment_exprot;
    }

    /**
     * Row index of the chosen device, or -1 before any tap; convert compares it with each row's
     * adapter position to decide whether to show the check mark.
     */
    private int selectIndex = -1;

    class Adapter extends BaseQuickAdapter<ExprotFragment.ExtDevice, BaseViewHolder> {

        public Adapter(@Nullable List<ExtDevice> data) {
            super(R.layout.item_export, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ExtDevice item) {
            try {
                helper.setText(R.id.tv_title, item.name);
                // The description is built from the device's free and total capacity.
                helper.setText(R.id.tv_desc, CMFileUtils.formatCapacity(item.freeCapacity, item.totalCapacity));
                // Maps the type code to its icon drawable; type 4 and any code outside 1 to 5
                // share the peripheral_class_temp icon.
                if (item.type == 1) {
                    helper.setImageResource(R.id.iv_img, R.drawable.peripheral_class_usb);
                } else if (item.type == 2) {
                    helper.setImageResource(R.id.iv_img, R.drawable.peripheral_class_sdcar);
                } else if (item.type == 3) {
                    helper.setImageResource(R.id.iv_img, R.drawable.type_otg);
                } else if (item.type == 4) {
                    helper.setImageResource(R.id.iv_img, R.drawable.peripheral_class_temp);
                } else if (item.type == 5) {
                    helper.setImageResource(R.id.iv_img, R.drawable.type_samba_folder);
                } else {
                    helper.setImageResource(R.id.iv_img, R.drawable.peripheral_class_temp);
                }
                helper.setVisible(R.id.iv_select, helper.getAdapterPosition() == selectIndex ? true : false);
            } catch (Exception e) {
                LogUtils.e(e.toString());
            }
        }
    }

    /**
     * Row model that Gson fills from deviceList, or that the Samba handler builds from a
     * SambaDiskBean.
     */
    public static class ExtDevice {
        public String name;//名称
        public String path;//路径
        public long freeCapacity;//剩余可用容量
        public long totalCapacity;//总容量
        public int type;//设备类型，5 为 Samba 网络磁盘

    }

    //	*samba硬盘/Samba文件夹
//	name: 名称   string类型
//	serialNo:     path 序列号（挂载路径）string类型
//	totalSpace:   totalCapacity 总空间    long类型
//	freeSpace:    freeCapacity   可用空间 long类型
    public static class SambaDiskBean {
        /**
         * Gson fills these from each entry of the disks array, and the Samba reply handler copies
         * them onto an ExtDevice.
         */
        public String name;
        public String serialNo;
        public long freeSpace;
        public long totalSpace;
    }
}
