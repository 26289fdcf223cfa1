/*
 * Builds the peripheral list and routes taps on it. loadData may add a local OTG row, then sends
 * the device a getOutsideDir request. It parses the returned root paths into USB and SD card rows,
 * records which kinds were seen in the shared CMDeviceUtils state, and re-adds the OTG row at the
 * end. The same models list is handed to the view and later indexed by toPage. toPage reads each
 * row's drawable to open either the remote file browser with a typed ClassficationBean or the
 * local OTG file manager.
 */
package com.cm.sjy.ui.peripheral;

import android.content.Intent;
import android.os.Bundle;

import cc.cume.usb.device.UsbManager;
import cc.cume.usb.device.view.PhoneMemoryUtils;

import com.blankj.utilcode.util.DeviceUtils;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.data.http.ActionWithCodeCallBack;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.GetDiskListWXJHttpBaseInter;
import com.cm.sjy.p2p.InfoTransLogic;
import com.cm.sjy.protocol.response.GetExternalDevice2Resp;
import com.cm.sjy.protocol.response.GetUDiskRootPathResp;
import com.cm.sjy.protocol.wxj.GetUDiskPathReq;
import com.cm.sjy.service.ImportFileFromUSBService;
import com.cm.sjy.ui.remote.RemoteFileActivity;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.gson.GsonUtils;
import com.cm.sjy.utils.Constants;
import com.cm.weixiangji.R;
import com.vellaria.ui.FileManagerActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

import org.json.JSONException;

public class PeripheralFmPersenter implements PeripheralCon.PeripheralPresenter {
    PeripheralCon.PeripheralView view;
    /**
     * Filled by loadData and read by toPage; it is cleared only when the request succeeds, before
     * rows are rebuilt.
     */
    List<PeripheralFm.PeripheralModel> models = new ArrayList<>();

    public PeripheralFmPersenter(PeripheralCon.PeripheralView view) {
        this.view = view;
    }


    /**
     * Describes the phone's own storage: the label is the device model and sizes come from
     * PhoneMemoryUtils. The path stays empty because toPage opens this row through
     * FileManagerActivity, not by path.
     */
    private PeripheralFm.PeripheralModel otgModel(){
        PeripheralFm.PeripheralModel model = new PeripheralFm.PeripheralModel();
        model.name = DeviceUtils.getModel();
        model.drawable = R.drawable.type_otg;
        model.filePath = "";
        model.totleSpace = PhoneMemoryUtils.getAllSize();
        model.freeSpace = PhoneMemoryUtils.getAvailableSize();
        return model;
    }

    @Override
    public void loadData() {
        // Added before the request so the OTG row can still be listed if the request fails.
        if (UsbManager.getInstance().isCanCopyFile()){
            models.add(otgModel());
        }
        // onFinish decides the view state from whatever models holds at that point, so it must run
        // after any rows are built.
        DeviceCmdAgent.postDevice(new GetUDiskPathReq(""), "getOutsideDir", new ActionWithCodeCallBack(){
            @Override
            protected void onFinish(int code, String desc, String result) {
                // A failed request clears the cached external device state.
                if (!this.isSuccess()){
                    CMDeviceUtils.setExternalDevice(null);
                }
                view.showFinish();
                // A permission code shows the error even when rows exist, and an empty list shows
                // it on any code.
                if (models.isEmpty() || PeripheralFm.checkPeripheralErrorCode(code)){
                    view.showError(code);
                }
                else{
                    view.showSuccess(models);
                }
            }

            @Override
            public void onHttpBaseSuccess(int code, String desc, String result) throws JSONException {
                super.onHttpBaseSuccess(code,desc,result);
                // Also drops the OTG row added before the request; it is added again at the end so
                // it sits after the device rows.
                models.clear();
                GetExternalDevice2Resp deviceResp = CMDeviceUtils.getExternalDevice();
                boolean hasUsb = false;boolean hasSdCard = false;
                try {
                    GetUDiskRootPathResp resp = GsonUtils.createGson().fromJson(result,GetUDiskRootPathResp.class);

                    // Caches the parsed response, which may be null if the body was empty.
                    CMDeviceUtils.setUDiskRootPathResp(resp);
                    if(resp!=null && resp.listPath != null) {
                        for (Iterator<GetUDiskRootPathResp.UDiskEntity> iterator = resp.listPath.iterator(); iterator.hasNext(); ) {
                            GetUDiskRootPathResp.UDiskEntity next = iterator.next();

                            PeripheralFm.PeripheralModel mode = new PeripheralFm.PeripheralModel();

                            // Type 1 is a USB disk and type 2 an SD card, and type 4 is skipped.
                            // Any other type keeps the model's USB defaults and is still listed,
                            // but it does not set hasUsb.
                            if (next.type == 1) {
                                mode.name = next.name;
                                // An empty device name falls back to a localized generic label.
                                if (StringUtils.isEmptyOrNull(mode.name)){
                                    mode.name = MethodUtils.getString(R.string.string_usb2);
                                }
                                mode.drawable = R.drawable.peripheral_class_usb;
                                hasUsb = true;
                            } else if (next.type == 2) {
                                mode.name = next.name;
                                if (StringUtils.isEmptyOrNull(mode.name)){
                                    mode.name = MethodUtils.getString(R.string.string_sdcard);
                                }
                                mode.drawable = R.drawable.peripheral_class_sdcar;
                                hasSdCard = true;
                            } else if (next.type == 4) {
                                // type 4 entries are not listed
                                continue;
                            }
                            mode.filePath = next.filePath;
                            mode.totleSpace = next.totalCapacity;
                            mode.freeSpace = next.freeCapacity;
                            models.add(mode);
                        }
                        // The flags reflect only the entries in this response and are stored only
                        // when listPath exists.
                        deviceResp.UStatus = hasUsb;
                        deviceResp.SDStatus = hasSdCard;
                        CMDeviceUtils.setExternalDevice(deviceResp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Appended last, so the OTG row's position always follows every device row.
                if (UsbManager.getInstance().isCanCopyFile()){
                    models.add(otgModel());
                }
            }
        });
    }

    @Override
    public void toPage(SupportActivity context, int position) {
        // Assumes models has not changed since showSuccess, so the position still points at the
        // tapped row.
        PeripheralFm.PeripheralModel model = models.get(position);
        // The drawable decides the target; a row whose drawable matches none of these does
        // nothing.
        if (models.get(position).drawable == R.drawable.peripheral_class_usb){
            toDir(context,model,new ClassficationBean(Constants.CFileType.USB,R.drawable.peripheral_class_usb, model.name));
        }
        else if (model.drawable == R.drawable.peripheral_class_temp){
            toDir(context,model, new ClassficationBean(Constants.CFileType.TEMP_DIR, R.drawable.peripheral_class_temp, model.name));
        }
        else if (model.drawable == R.drawable.peripheral_class_sdcar) {
            toDir(context,model,new ClassficationBean(Constants.CFileType.SDCARD, R.drawable.peripheral_class_sdcar, model.name));
        }
        else if (model.drawable == R.drawable.type_otg){
            // The OTG row opens the local file manager instead of a remote directory.
            FileManagerActivity.otgStartActivity(context);
        }
    }

    @Override
    public void start() {

    }

    /**
     * Marks the bean and sets its path from replaceFirstStorage applied to the row's filePath. It
     * then starts RemoteFileActivity with the bean stored under the key getFileListFromClassType.
     */
    protected void toDir(SupportActivity context, PeripheralFm.PeripheralModel model, ClassficationBean bean){
        bean.isSomeDay = true;
        if (InfoTransLogic.getInstance().isNear()){
            // The import service is started only when InfoTransLogic reports isNear, and before
            // the browser opens.
            context.startService(new Intent(context, ImportFileFromUSBService.class));
        }
        bean.setPathName(GetDiskListWXJHttpBaseInter.replaceFirstStorage(model.filePath));

        Bundle bundle = new Bundle();
        bundle.putSerializable("getFileListFromClassType", bean);
        Intent intent = new Intent(context, RemoteFileActivity.class);
        intent.putExtras(bundle);

        context.startActivity(intent);
    }


}
