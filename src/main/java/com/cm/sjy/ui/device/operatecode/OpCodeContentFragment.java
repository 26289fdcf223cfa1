/*
 * Shows the operate-code menu built from LocalDataProvider.getOpCodeItem and routes its two
 * actions. The change item opens a page for OperateCodeFragment. The reset item opens
 * ClearOperateCodeFragment only while InfoTransLogic reports a near, non-UPnP connection. Each
 * opened page is a sticky DMBaseBottomActivity.OpenDialogEvent that carries a new fragment, its
 * class name, a title and showBack. The reset item on any other connection shows only a one-button
 * notice.
 */
package com.cm.sjy.ui.device.operatecode;

import android.os.Bundle;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cm.sjy.base.RVFragment;
import com.cm.sjy.bean.item.MultipleMenuItem;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.p2p.InfoTransLogic;
import com.cm.sjy.ui.device.manager.dm.DMBaseBottomActivity;
import com.cm.sjy.ui.more.adapter.MultipleMenuItemAdapter;
import com.cm.sjy.utils.LocalDataProvider;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

import org.greenrobot.eventbus.EventBus;

public class OpCodeContentFragment extends RVFragment<MultipleMenuItem, BaseViewHolder, MultipleMenuItemAdapter> {
    public static OpCodeContentFragment newInstance() {
        Bundle args = new Bundle();
        OpCodeContentFragment fragment = new OpCodeContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected MultipleMenuItemAdapter initAdapter() {
        // The item list is taken once, when the adapter is created; the ids on these items decide
        // the click branch below.
        return new MultipleMenuItemAdapter(LocalDataProvider.getInstance().getOpCodeItem());
    }

    @Override
    protected OnItemClickListener initOnItemClickListener() {
        return new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                MultipleMenuItem item = mAdapter.getItem(position);
                // A position with no item is logged and ignored.
                if(item==null){
                    LogUtils.i("if return");
                    return;
                }

                // Items whose id matches neither case do nothing.
                switch (item.id) {
                    case R.id.item_change_op_code:
                        //修改操作码
                        DMBaseBottomActivity.OpenDialogEvent openClearOpCodeDialogEvent = new DMBaseBottomActivity.OpenDialogEvent(OperateCodeFragment.class.getName(), new Bundle());
                        openClearOpCodeDialogEvent.isNewPage = false;
                        openClearOpCodeDialogEvent.title = MethodUtils.getString(R.string._txt_update_operate_code);
                        openClearOpCodeDialogEvent.showBack = true;
                        openClearOpCodeDialogEvent.supportFragment = OperateCodeFragment.newInstance();
                        // Posted sticky, so a subscriber that registers after this click still
                        // receives it.
                        EventBus.getDefault().postSticky(openClearOpCodeDialogEvent);
                        break;
                    case R.id.item_reset_op_code:
                        // 手机连接判断
                        if (InfoTransLogic.getInstance().isNear() && !InfoTransLogic.getInstance().isNear_UPNP()) {
                            //局域网打开界面
                            DMBaseBottomActivity.OpenDialogEvent openClearOpCodeDialogEvent1 = new DMBaseBottomActivity.OpenDialogEvent(ClearOperateCodeFragment.class.getName(), new Bundle());
                            openClearOpCodeDialogEvent1.isNewPage = false;
                            openClearOpCodeDialogEvent1.title = MethodUtils.getString(R.string.reset_op_code);
                            openClearOpCodeDialogEvent1.showBack = true;
                            openClearOpCodeDialogEvent1.supportFragment = ClearOperateCodeFragment.newInstance();
                            EventBus.getDefault().postSticky(openClearOpCodeDialogEvent1);
                        } else {
                           //广域网弹窗提示
                           showResetClientDialog(MethodUtils.getString(R.string.clear_opearation_code_msg));
                        }
                        break;
                }
            }
        };
    }
    /**
     * 显示提示框
     */
    private void showResetClientDialog(String data) {
        // A new dialog is built on each call with a null listener and only the i_konw button, so
        // it only informs.
        new ConfirmDialog(context, "", data + "", null, true, MethodUtils.getString(R.string.i_konw)).show();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_operat_code;
    }

}
