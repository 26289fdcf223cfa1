/*
 * Settings screen for how often contacts are backed up automatically: three rows for 1, 7 and 15
 * days. The row matching the stored frequency shows its description as the checked mark. Each row
 * is wrapped in a Model built in initView, and tapping an unchecked row unchecks all rows, then
 * checks it, stores its day count and shows a toast. The right-hand title action opens a dialog
 * whose single item turns automatic backup off and leaves the screen.
 */
package com.cm.sjy.ui.backup.contact;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.cm.sjy.base.BackFragment;
import com.cm.sjy.dialog.NormalListDialog;
import com.cm.sjy.ui.backup.BackUpTimeHelper;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class CBackUpSetFm extends BackFragment {
    List<Model> menuItems = new ArrayList<Model>();

    @ViewInject(R.id.item1)
    View item1;
    @ViewInject(R.id.item2)
    View item2;
    @ViewInject(R.id.item3)
    View item3;


    public static CBackUpSetFm newInstance() {
        Bundle args = new Bundle();
        CBackUpSetFm fragment = new CBackUpSetFm();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        menuItems.add(new Model(item1, R.string.c_backup_contact_day1, 1).init());
        menuItems.add(new Model(item2, R.string.c_backup_contact_day7, 7).init());
        menuItems.add(new Model(item3, R.string.c_backup_contact_day15, 15).init());
    }

    /**
     * Every row is unchecked without saving anything, then only cur is checked with a toast, so
     * exactly one description stays visible.
     */
    private void setAllChecked(Model cur, boolean checked) {
        for (Model model : menuItems) {
            model.setChecked(false, false);
        }
        cur.setChecked(checked, true);
    }

    @Override
    protected int getContentView() {
        return R.layout.fm_cbackup_set;
    }

    class Model  {
        /**
         * Self reference, so the anonymous click listener can reach this Model.
         */
        Model model;
        View item;
        TextView txt_des;
        int time=0;
        int stringId;

        public Model(View item, int stringId, int time) {
            this.item = item;
            this.stringId = stringId;
            this.time = time;
            model = this;
        }

        public Model init() {
            TextView txt_name = item.findViewById(R.id.txt_name);
            txt_name.setText(stringId);
            txt_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.ts15));
            txt_des = item.findViewById(R.id.txt_des);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The description's visibility stands for the checked state, so tapping a row
                    // that is already checked does nothing.
                    if (model.txt_des.getVisibility() == View.GONE)
                        setAllChecked(model, true);
                }
            });
            // At start a row is checked when its day count equals the stored frequency. No toast
            // is shown, though the same value is written back.
            boolean isChecked = time == BackUpTimeHelper.getContactBackUpTimeFreq();
            setChecked(isChecked, false);
            return this;
        }

        public void setChecked(boolean checked, boolean tip) {
            MethodUtils.setVisible(txt_des, checked);
            if (checked) {
                // Checking writes the frequency straight away; unchecking writes nothing, so the
                // last checked row's value is what stays stored.
                BackUpTimeHelper.setContactBackUpTimeFreq(time);
                if (tip)
                    MethodUtils.showToast(context, String.format(getStr(R.string.c_backup_contact_set_tips), time));
            }
        }
    }

    @Event(value = {R.id.txt_right})
    private void onClick(View v) {
        if (ViewClickUtil.isFastDoubleClick(v.getId())) return;
        showCloseDialog(null);
    }


    /**
     * When a switch is passed, it is set back on if the dialog is dismissed without an item tap.
     * onClick passes null, so here only the item path has any effect.
     */
    private void showCloseDialog(SwitchCompat switchC) {
        NormalListDialog dialog = new NormalListDialog(context, new NormalListDialog.OnDialogListener() {
            private boolean isItemClick = false;

            @Override
            public void onItemClick(int position) {
                isItemClick = true;
                BackUpTimeHelper.setAutoBackUpContact(false);
                _mActivity.onBackPressed();
            }

            @Override
            public void onDismiss() {
                if (!isItemClick && switchC != null) {
                    switchC.setChecked(true);
                }
            }

            @Override
            public NormalListDialog.BottomActionPopBean title() {
                return new NormalListDialog.BottomActionPopBean(getStr(R.string.c_backup_contact_set_close), getStr(R.string.c_backup_contact_set_close));
            }

            @Override
            public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> list) {
                list.add(new NormalListDialog.BottomActionPopBean(getStr(R.string.string_close), ""));
                return super.datas(list);
            }
        });
        dialog.show();
    }

}
