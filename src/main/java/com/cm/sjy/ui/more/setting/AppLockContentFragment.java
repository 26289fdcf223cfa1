/*
 * Shows the app-lock settings list and sends switch changes and taps to GesturePwdActivity through
 * its "type" extra. Turning the lock switch on sends 0, turning it off sends 2 with a request
 * code, and tapping the change-gesture row sends 1. The hide-track switch is written straight to
 * WorkApp's shared store. Each time the page becomes visible, the list is reloaded from
 * LocalDataProvider and the divider decoration is rebuilt. The static cancelCloseLock flag is
 * written by GesturePwdActivity and read here.
 */
package com.cm.sjy.ui.more.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cm.sjy.base.RVFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.item.MultipleMenuItem;
import com.cm.sjy.ui.more.adapter.MultipleMenuItemAdapter;
import com.cm.sjy.utils.LocalDataProvider;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

import yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

public class AppLockContentFragment extends RVFragment<MultipleMenuItem, BaseViewHolder, MultipleMenuItemAdapter> {
    /**
     * GesturePwdActivity sets this when back is pressed in its modes 0 or 2. The next lock-switch
     * change is then ignored once and the flag is cleared, so that change does not open the
     * gesture screen again.
     */
    public static boolean cancelCloseLock = false;

    public static AppLockContentFragment newInstance() {
        Bundle args = new Bundle();
        AppLockContentFragment fragment = new AppLockContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(R.string.app_lock_title);
        setBack();
    }

    @Override
    protected MultipleMenuItemAdapter initAdapter() {
        // Starts with no data; the items are supplied by onSupportVisible.
        MultipleMenuItemAdapter adapter = new MultipleMenuItemAdapter(null);
        adapter.setOnItemCheckChangeListener(new MultipleMenuItemAdapter.OnItemCheckChangeListener() {
            @Override
            public void onCheckChange(BaseViewHolder baseViewHolder, MultipleMenuItem item, boolean b) {
                int position = baseViewHolder.getAdapterPosition();
                if (item.id == R.id.item_open_app_lock_tip) {
                    // 用户手动关闭,不跳转
                    if (cancelCloseLock) {
                        cancelCloseLock = false;
                        return;
                    }

                    if (b) {
                        Intent intent = new Intent(getActivity(), GesturePwdActivity.class);
                        intent.putExtra("type", 0);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), GesturePwdActivity.class);
                        intent.putExtra("type", 2);
                        startActivityForResult(intent, CLOSE_APP_LOCKED);
                    }
                } else if (item.id == R.id.item_show_gesture_track) {
                    // The value is stored inverted: switch on (b true) stores 0 and switch off
                    // stores 1. GesturePwdActivity hides the drawn track only when it reads 1.
                    WorkApp.getShare().put("appLockHideTrack", !b ? 1 : 0);
                }
            }
        });
        return adapter;
    }

    /**
     * Request code sent with the type-2 launch that closes the lock.
     */
    public static final int CLOSE_APP_LOCKED = 1003;

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // The decoration captures appLockOpen when it is built, so it is rebuilt here; this lets a
        // lock opened or closed in GesturePwdActivity show its divider on return.
        replaceItemDecoration(initItemDecoration());
        mAdapter.setNewData(LocalDataProvider.getInstance().getAppLock());
    }

    @Override
    protected OnItemClickListener initOnItemClickListener() {
        return new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // getItem returns null for a position outside the data, which is logged and
                // ignored.
                MultipleMenuItem item = mAdapter.getItem(position);
                if (item == null) {
                    LogUtils.i("item = null");
                    return;
                }
                if (item.id == R.id.item_change_gesture) {
                    Intent intent = new Intent(getActivity(), GesturePwdActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                }
            }
        };
    }

    @Override
    protected RecyclerView.ItemDecoration initItemDecoration() {
        // Read once; the size lambda below uses this snapshot. For example, with appLockOpen 1,
        // the row at position 2 gets a divider_10 gap and all other rows get 0; with any other
        // value, no row gets a gap.
        final int appLockOpen = WorkApp.getShare().getInt("appLockOpen");
        return new HorizontalDividerItemDecoration.Builder(context)
                .color(getColor(R.color.transparent))
                .sizeProvider((position, parent) -> {
                    if (appLockOpen == 1 && position == 2) {
                        return (int) MethodUtils.getDimension(R.dimen.divider_10);
                    }
                    return 0;
                }).build();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_app_set_base;
    }
}
