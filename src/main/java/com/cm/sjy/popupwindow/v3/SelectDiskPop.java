/*
 * Builds a list of storage targets and shows it as a drop-down popup from which the user picks
 * one. getData assembles the entries (the device's disks on a NEW_LEVEL_DEVICE, otherwise one
 * local disk, followed by USB, SD and folder entries unless onlyDisk is set); init wraps them in
 * DiskPoPAdapter, preselects the entry whose serial matches defoutDiskSerial and caps the height
 * for long lists. Tapping a ready entry forwards the click to OnPopItemClickListener and closes
 * the popup, while a mounting or unformatted disk only shows a toast. checkMenuSame and
 * notifyDataSetChanged compare or reload the list against fresh device state.
 */
package com.cm.sjy.popupwindow.v3;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.http.GetDiskListWXJHttpBaseInter;
import com.cm.sjy.protocol.response.DiskInfoBean;
import com.cm.sjy.protocol.response.GetUDiskRootPathResp;
import com.cm.sjy.utils.CMConvertUtils;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import razerdp.basepopup.BasePopupWindow;
import razerdp.util.animation.AnimationHelper;
import razerdp.util.animation.Direction;
import razerdp.util.animation.TranslationConfig;

/**
 * Description: 菜单弹窗
 */

public class SelectDiskPop extends BasePopupWindow {
    private RecyclerView mRecyclerView;
    private DiskPoPAdapter mAdapter;
    private OnPopItemClickListener mOnPopItemClickListener;
    /**
     * Field initializers run after super(context) but before the constructor body, so the value
     * the constructor assigns is the one init sees.
     */
    public boolean onlyDisk = false;

    public SelectDiskPop(Activity context) {
        super(context);
        init(context);
    }

    /**
     * Both fields are assigned before init because init reads them to build and preselect the
     * list.
     */
    public SelectDiskPop(Activity context,boolean onlyDisk,String defoutDiskSerial) {
        super(context);
        this.onlyDisk = onlyDisk;
        this.defoutDiskSerial = defoutDiskSerial;

        init(context);
    }
    public String defoutDiskSerial = null;

    /**
     * findViewById works here because the content view from onCreateContentView already exists. If
     * no entry's serial matches defoutDiskSerial, selectIndex stays 0.
     */
    private void init(Context context) {
        mRecyclerView = findViewById(R.id.recy);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new DiskPoPAdapter(getData(onlyDisk));
        if(!StringUtils.isEmptyOrNull(defoutDiskSerial)){
            for(int i = 0;i<mAdapter.getData().size();i++){
                if(defoutDiskSerial.equals(mAdapter.getData().get(i).serialNo)){
                    mAdapter.selectIndex = i;
                    mAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }

        // The listener gets the position, not the bean, and selectIndex is not changed here;
        // callers keep the choice through setSelectIndex. Exceptions are printed and swallowed so
        // a bad position does not crash the popup.
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            try {
                Bean bean = mAdapter.getData().get(position);
                if(bean.isMounting){
                    MethodUtils.showToast(context,R.string.in_the_mount_please_wait);
                }else if(bean.isToFormat){
                    MethodUtils.showToast(context,R.string.disk_is_no_format);
                }else{
                    if (mOnPopItemClickListener != null) {
                        mOnPopItemClickListener.onItemClick(adapter, view, position);
                    }
                    dismiss();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });

        // Rows that fit on screen at 60dp each; for example, a 1920-pixel screen with 180-pixel
        // rows gives 10, so ten or more entries cap the popup at 1536 pixels (80%).
        int rowsOnScreen = WorkApp.mScreenHeight / MethodUtils.getDimensionPixelSize(R.dimen.dp60);

        if (mAdapter.getData().size() >= rowsOnScreen) {
            float screenHeight = WorkApp.mScreenHeight;
            setMaxHeight((int) (screenHeight * 0.8));
        }

        mRecyclerView.setAdapter(mAdapter);
        getContentView().setFocusable(true);
        getContentView().setFocusableInTouchMode(false);

        setAlignBackground(true);
// 外面可点击
        setOutSideDismiss(true);
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.popup_select_disk);
    }

    @Override
    protected Animation onCreateShowAnimation() {
        return AnimationHelper.asAnimation()
                .withTranslation(new TranslationConfig().duration(200).from(Direction.TOP))
                .toShow();
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return AnimationHelper.asAnimation()
                .withTranslation(new TranslationConfig().duration(200).to(Direction.TOP))
                .toShow();
    }

    /**
     * Rebuilds the entries from current device state; selectIndex stays the same number, so it may
     * then point at a different entry.
     */
    public void notifyDataSetChanged() {
        if (mAdapter != null)
            mAdapter.setNewData(getData(onlyDisk));
    }

    /**
     * Counts every entry, USB, SD and folder entries included, without needing a popup instance.
     */
    public static int getMenuSize(){
        List<Bean> data = getData(false);
        return data.size();
    }

    /**
     * selectIndex marks the highlighted row; diskIndex alternates the two disk icons as rows are
     * bound.
     */
    public class DiskPoPAdapter extends BaseQuickAdapter<Bean, BaseViewHolder> {

        int selectIndex = 0;
        int diskIndex = 0;
        public DiskPoPAdapter(List<Bean> datas) {
            super(R.layout.item_select_disk_pop, datas);
        }

        @Override
        protected void convert(BaseViewHolder helper, Bean item) {
            // diskIndex restarts whenever row 0 is bound and advances once per disk row in bind
            // order, so disks at rows 0, 1 and 2 bound in sequence get icon 1, icon 2, icon 1.
            if(helper.getAbsoluteAdapterPosition() == 0){
                diskIndex =0;
            }
            helper.setText(R.id.txt_disk_name, item.getName());

                // Disk entries from getData keep type 0, so they fall to the last branch and get
                // the alternating icon.
                if (item.type == Bean.TYPE_USB) {
                    helper.setImageResource(R.id.img_thumb, R.drawable.peripheral_class_usb);
                } else if (item.type == Bean.TYPE_SD) {
                    helper.setImageResource(R.id.img_thumb, R.drawable.peripheral_class_sdcar);
                }else if (item.type == Bean.TYPE_DIR) {
                    helper.setImageResource(R.id.img_thumb, R.drawable.peripheral_class_temp);
                }else {

                    int imgResId = R.drawable.deweight_chosedisk1;

                    if (diskIndex % 2 == 0)
                        imgResId = R.drawable.deweight_chosedisk1;
                    else
                        imgResId = R.drawable.deweight_chosedisk2;

                    diskIndex++;
                    helper.setImageResource(R.id.img_thumb, imgResId);
                }

            // indexOf uses Bean.equals, so of two equal beans only the first can show as selected.
            if (selectIndex == mData.indexOf(item)) {
                helper.setBackgroundColor(
                        R.id.layout_root,
                        MethodUtils.getColor(R.color.white)
                );
                helper.setVisible(R.id.img_select, true);
            } else {
                helper.setBackgroundColor(R.id.layout_root, MethodUtils.getColor(R.color.white));
                helper.setVisible(R.id.img_select, false);
            }
            // Mounting takes precedence over needing a format; only a ready entry shows its
            // capacity as used/total.
            if (item.isMounting) {// 挂载还未挂载好
                helper.setText(R.id.txt_des, MethodUtils.getString(R.string.in_the_mount));
            } else if (item.isToFormat) { // 挂载需要格式化
                helper.setText(R.id.txt_des, MethodUtils.getString(R.string.disk_is_no_format));
            } else { // 显示容量
                helper.setText(R.id.txt_des,
                        MethodUtils.getString(R.string.disk_use_space,
                                CMConvertUtils.byte2FitMemorySize(item.usedCapacity)
                                        + "/"
                                        + CMConvertUtils.byte2FitMemorySize(item.totalCapacity)));
            }
        }
    }

    static public List<Bean> getData(boolean onlyDisk) {
        List<Bean> datas = new ArrayList<>();

        // Mounted and still-mounting disks are listed, others skipped. Outside CMP devices the
        // default disk goes straight into datas and the rest wait in tempDisk, which puts the
        // default disk first; on CMP all keep their reported order. A null disk list yields no
        // disk entries.
        if(WorkApp.getDeviceType() == WorkApp.NEW_LEVEL_DEVICE){
            List<DiskInfoBean> diskList = CMDeviceUtils.getDeviceInfo2().getDiskInfo();
            List<Bean> tempDisk = new ArrayList<>();// 因为需要满足本地盘排在最前面，所以滑动顺序调整一下
            if(null != diskList) {

                for (DiskInfoBean diskInfo : diskList) {// 显示外接硬盘
                    if(diskInfo.isDiskMountSuccess() || diskInfo.isDiskMounting()) {
                        Bean bean = new Bean();
                        bean.name = diskInfo.getName();
                        bean.usedCapacity = diskInfo.getUserdCapacity();
                        bean.totalCapacity = diskInfo.getCapacity();
                        bean.serialNo = diskInfo.getSerialNo();
                        bean.path = diskInfo.getInternalPath();
                        bean.isMounting = diskInfo.isDiskMounting();
                        bean.isToFormat = diskInfo.isDiskMountNeedInit();
                        if (CMDeviceUtils.isCMP()) {
                            tempDisk.add(bean);
                        } else {
                            if (GetDiskListWXJHttpBaseInter.isDefoutDisk(bean.serialNo)) {
                                datas.add(bean);
                            } else {
                                tempDisk.add(bean);
                            }
                        }
                    }
                }
                datas.addAll(tempDisk);
            }
        }else{// 显示本地盘
            // This single entry has type 0 with empty serialNo and path.
            Bean bean = new Bean();
            bean.name = MethodUtils.getString(R.string.string_disk);
            bean.serialNo = "";
            bean.path = "";
            bean.usedCapacity = CMDeviceUtils.getDeviceInfo2().userdCapacity;
            bean.totalCapacity = CMDeviceUtils.getDeviceInfo2().capacity;
            datas.add(bean);
        }
        // Used space is derived: a total of 1000 with 400 free gives 600 used. The path goes
        // through replaceFirstStorage before it is stored.
        if(!onlyDisk) {
            GetUDiskRootPathResp diskResp = CMDeviceUtils.getUDiskRootPathResp();

            if (diskResp != null && diskResp.listPath != null) {
                for (GetUDiskRootPathResp.UDiskEntity entity : diskResp.listPath) {
                    Bean bean = new Bean();
                    bean.type = entity.type;
                    bean.path = GetDiskListWXJHttpBaseInter.replaceFirstStorage(entity.filePath);
                    bean.usedCapacity = entity.totalCapacity - entity.freeCapacity;
                    bean.totalCapacity =entity.totalCapacity;
                    bean.name = entity.name;
                    datas.add(bean);
                }
            }
        }
        return datas;
    }

    /**
     * An empty list on either side counts as different. Membership uses Bean.equals, which checks
     * type, serial, path and name only, so changed capacity, mount state or order still counts as
     * the same menu; duplicates can also hide a missing entry, since [A, A] against [A, B] passes.
     */
    public boolean checkMenuSame() {
        List<Bean> datas = getData(onlyDisk);
        List<Bean> nowDatas = mAdapter.getData();
        if(datas == null || nowDatas == null){
            LogUtils.d("checkMenuSame---1,false");

            return false;
        }else if(datas.isEmpty() || nowDatas.isEmpty()){
            LogUtils.d("checkMenuSame---2,false");
            return false;
        }else if(datas.size() != nowDatas.size()){
            LogUtils.d("checkMenuSame---3,false");
            return false;
        }else{
            for(Bean bean:datas){
                if(!nowDatas.contains(bean)){
                    LogUtils.d("checkMenuSame---4,false"+bean.serialNo);
                    return false;
                }
            }
        }
        LogUtils.d("checkMenuSame---5,true");

        return true;
    }

    public int getSelectIndex(){
        return mAdapter.selectIndex;
    }

    public int getAllIndex(){
        return mAdapter.getData().size();
    }

    /**
     * Throws IndexOutOfBoundsException when the list is empty or selectIndex is outside it.
     */
    public Bean getSelectBean(){
        return mAdapter.getData().get(mAdapter.selectIndex);
    }

    /**
     * Stores the index only; the highlight moves on the next bind.
     */
    public void setSelectIndex(int index) {
        mAdapter.selectIndex = index;
    }

    /**
     * One menu row; type 0 marks a disk entry, while USB, SD and folder entries take their type
     * from the USB path response.
     */
    public static class Bean {
        public static final int TYPE_USB = 1;
        public static final int TYPE_SD = 2;
        public static final int TYPE_DIR = 4;
        public int type;
        public String serialNo;
        public String path;
        public String name;
        public boolean isMounting = false;// 是否正在挂载
        public boolean isToFormat = false;// 是否需要格式化才能使用
        public long usedCapacity;
        public long totalCapacity;


        /**
         * A blank name is replaced with the type's default text and written back into name; a type
         * 0 entry returns name unchanged, possibly null.
         */
        public String getName() {
            if (type == TYPE_USB && StringUtils.isEmptyOrNull(name)) {
                name = MethodUtils.getString(R.string.string_usb2);
            } else if (type == TYPE_SD && StringUtils.isEmptyOrNull(name)) {
                name = MethodUtils.getString(R.string.string_sdcard);
            }else if (type == TYPE_DIR && StringUtils.isEmptyOrNull(name)) {
                name = MethodUtils.getString(R.string.string_temporaryfolder);
            }

            return name;
        }

        /**
         * Capacity and mount flags are left out, so the same target at different fill levels
         * compares equal. Because getName may fill in name, a bean's equality and hash can change
         * after its first getName call.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Bean bean = (Bean) o;
            return type == bean.type &&
                    Objects.equals(serialNo, bean.serialNo) &&
                    Objects.equals(path, bean.path) &&
                    Objects.equals(name, bean.name);
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, serialNo, path, name);
        }
    }

    public void setOnPopItemClickListener(OnPopItemClickListener onItemClick) {
        mOnPopItemClickListener = onItemClick;
    }

    /**
     * Shows the popup positioned relative to anchor.
     */
    public void showAsDropDown(PopupWindow popupWindow, View anchor, int x, int y) {
        showPopupWindow(anchor);
    }

    public interface OnPopItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);

    }

}
