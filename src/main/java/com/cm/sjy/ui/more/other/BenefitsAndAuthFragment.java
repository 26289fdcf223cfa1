/*
 * Shows a menu list built from LocalDataProvider's more-other menu items, with a back button and a
 * fixed title, and routes taps on its rows. The RVFragment base calls the init hooks here to get
 * the layout, adapter, divider and click listener. A tap is first debounced, then looked up in the
 * adapter, then dispatched by the item's id. Only the auth-manager row opens another screen.
 */
package com.cm.sjy.ui.more.other;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cm.sjy.base.RVFragment;
import com.cm.sjy.bean.item.MultipleMenuItem;
import com.cm.sjy.ui.more.adapter.MultipleMenuItemAdapter;
import com.cm.sjy.ui.more.authmanager.AuthManagerActivity;
import com.cm.sjy.utils.LocalDataProvider;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

public class BenefitsAndAuthFragment extends RVFragment<MultipleMenuItem, BaseViewHolder, MultipleMenuItemAdapter> {

    public static BenefitsAndAuthFragment newInstance() {
        Bundle args = new Bundle();

        BenefitsAndAuthFragment fragment = new BenefitsAndAuthFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initToolbar(View rootView) {
        super.initToolbar(rootView);
        setBack();
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(R.string.more_other_title);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_app_set_base;
    }

    @Override
    protected MultipleMenuItemAdapter initAdapter() {
        return new MultipleMenuItemAdapter(LocalDataProvider.getInstance().getMoreOtherMenu());
    }

    @Override
    protected RecyclerView.ItemDecoration initItemDecoration() {
        // The divider is transparent and its size provider returns 0 for every position, so rows
        // sit flush with no visible separator.
        return new HorizontalDividerItemDecoration.Builder(context).color(getColor(R.color.transparent)).sizeProvider((position, parent) -> 0).build();
    }

    @Override
    protected OnItemClickListener initOnItemClickListener() {
        return new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                LogUtils.i("position-->" + position + ",currentLanguage-->" + LocalDataProvider.currentLanguage);
                // ViewClickUtil judges, keyed by the tapped position, whether this tap follows the
                // previous one too quickly; such taps are dropped before any lookup.
                if (ViewClickUtil.isFastDoubleClick(position)) {
                    return;
                }

                MultipleMenuItem menuItem = mAdapter.getItem(position);
                // A position that no longer maps to an item yields null here; the tap is logged
                // and ignored.
                if (menuItem == null) {
                    LogUtils.i("null  return");
                    return;
                }

                // Matching uses the menu item's own id field, not the id of the clicked view.
                if (menuItem.id == R.id.item_benefit) {
                } else if (menuItem.id == R.id.item_my_profit) {
                } else if (menuItem.id == R.id.item_auth_manager) {
                    startActivity(AuthManagerActivity.class);
                }
            }
        };
    }
}
