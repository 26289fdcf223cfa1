/*
 * Lists authorized devices with a multi-select mode: rows show name, serial number, an icon chosen
 * from the serial, and a checkbox that reflects membership in selectBean. The edit flag decides
 * whether the selection area is visible, and type 2 shows the unbind button only outside edit
 * mode. setSelect and clearSelect post SelectAllEvent and SelectedNumChangeEvent on the default
 * EventBus so other views can follow the selection. setEdit does not refresh rows, so the new mode
 * appears only on their next bind.
 */
package com.cm.sjy.adapter.authmanager;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cm.sjy.bean.authmanager.AuthDeviceBean;
import com.cm.sjy.event.SelectAllEvent;
import com.cm.sjy.event.SelectedNumChangeEvent;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AuthDeviceAdapter extends BaseQuickAdapter<AuthDeviceBean, BaseViewHolder> {

    /**
     * Membership is checked with contains, so it follows the bean's equals.
     */
    private List<AuthDeviceBean> selectBean = new ArrayList<>();
    private int type = 1;//2 shows the unbind button outside edit mode

    public AuthDeviceAdapter(List<AuthDeviceBean> data, int type) {
        super(R.layout.item_auth_device, data);
        this.type = type;
    }

    @Override
    protected void convert(BaseViewHolder helper, AuthDeviceBean item) {
        helper.setText(R.id.item_auth_device_name, item.getDeviceName())
                .setText(R.id.item_auth_device_sn, item.getSerialNumber())
                .setImageResource(R.id.img_thumb, CMDeviceUtils.deviceDrawableResSmall(item.getSerialNumber()))
                .addOnClickListener(R.id.item_auth_device_unbind)
                .setChecked(R.id.cb_selected, selectBean.contains(item))  //多选
                .addOnClickListener(R.id.layout_right);
        TextView item_auth_device_unbind = helper.getView(R.id.item_auth_device_unbind);
        // Unbind and the selection area are never visible together for type 2: editing hides
        // unbind and shows layout_right.
        if (type == 2 && !isEdit()) {
            item_auth_device_unbind.setVisibility(View.VISIBLE);
        } else {
            item_auth_device_unbind.setVisibility(View.GONE);
        }
        if (isEdit()) {
            helper.getView(R.id.layout_right).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.layout_right).setVisibility(View.GONE);
        }
    }

    public boolean edit = false;

    public boolean isEdit() {
        return edit;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    public boolean isSelectedAll() {
        // With a count of zero and nothing selected this returns true.
        return getItemCount() == getSelectCount();
    }

    public void setSelectAll(boolean select) {
        // On null or empty data nothing is cleared, no refresh happens and, unlike clearSelect, no
        // events are posted.
        if (mData != null && mData.size() > 0) {
            selectBean.clear();
            if (select) selectBean.addAll(mData);
            notifyDataSetChanged();
        }
    }

    /**
     * @return 选中的数据
     */
    public List<AuthDeviceBean> getSelect() {
        // Returns the internal list itself, so changes by the caller alter the selection.
        return selectBean;
    }

    /**
     * @return 选中的数量
     */
    public int getSelectCount() {
        return selectBean != null ? selectBean.size() : 0;
    }

    public void clearSelect() {
        if (selectBean != null) {
            selectBean.clear();
            notifyDataSetChanged();
            EventBus.getDefault().post(new SelectedNumChangeEvent(0));
            EventBus.getDefault().post(new SelectAllEvent(false));
        }
    }

    public void setSelect(int position) {
        AuthDeviceBean item = getData().get(position);
        // Tapping a row toggles it, e.g. with three rows and two selected, selecting the third
        // posts SelectAllEvent(true) and SelectedNumChangeEvent(3).
        if (selectBean.contains(item)) {
            selectBean.remove(item);
        } else {
            selectBean.add(item);
        }
        EventBus.getDefault().post(new SelectAllEvent(isSelectedAll()));
        EventBus.getDefault().post(new SelectedNumChangeEvent(selectBean.size()));
        notifyDataSetChanged();
    }
}
