/*
 * Language selection list. Tapping the current row just goes back. Tapping another row marks it
 * selected, applies and stores its language id, shows a toast, and calls WorkApp.reset 3000 ms
 * later. The static LocalDataProvider.currentLanguage holds the selected index and is compared
 * directly with adapter positions. This only works while the list order matches that index.
 */
package com.cm.sjy.ui.more.setting;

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
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import java.util.List;

import org.xutils.x;

import yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

/**
 * @Description: 语言切换页面
 */
public class LanguageContentFragment extends RVFragment<MultipleMenuItem, BaseViewHolder, MultipleMenuItemAdapter> {

    public static LanguageContentFragment newInstance() {
        LanguageContentFragment fragment = new LanguageContentFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initToolbar(View view) {
        super.initToolbar(view);
        setBack();
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(R.string.language_setting);
    }

    @Override
    protected MultipleMenuItemAdapter initAdapter() {
        // Rows come from LocalDataProvider; their order sets which index each language has.
        return new MultipleMenuItemAdapter(LocalDataProvider.getInstance().getLanuageList());
    }

    @Override
    protected RecyclerView.ItemDecoration initItemDecoration() {
        return new HorizontalDividerItemDecoration.Builder(context)
                .color(getColor(R.color.transparent))
                .sizeProvider((position, parent) -> 0)
                .build();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_app_set_base;
    }

    @Override
    protected OnItemClickListener initOnItemClickListener() {
        return new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                LogUtils.i("position-->" + position + ",currentLanguage-->" + LocalDataProvider.currentLanguage);
                // Throttled by position, so rapid taps on the same row are dropped.
                if (ViewClickUtil.isFastDoubleClick(position)) {
                    return;
                }
                MultipleMenuItem itemDate = mAdapter.getItem(position);
                if (itemDate == null) {
                    LogUtils.i("null  return");
                    return;
                }
                // A tap on the already selected index leaves the settings and exits the page
                // without resetting the app.
                if (position == LocalDataProvider.currentLanguage) {
                    _mActivity.onBackPressed();
                    return;
                }
                // Updated before the loop, so the index changes even when the tapped row is not a
                // select item and the id falls back.
                LocalDataProvider.currentLanguage = position;
                List<MultipleMenuItem> data = mAdapter.getData();
                // Falls back to "zh" if no TEXT_ARROW_SELECT_ITEM row sits at the tapped position.
                String id = "zh";
                // Only select-text rows are touched; others are skipped. For example, with select
                // rows at 0, 1 and 2 and a tap on 2, rows 0 and 1 get isSelect false and row 2
                // gets true, and its id is used.
                for (int i = 0; i < data.size(); i++) {
                    // 7: 可选文字条目
                    if (data.get(i).getItemType() == MultipleMenuItem.ItemType.TEXT_ARROW_SELECT_ITEM) {
                        MultipleMenuItem.ItemSelectText itemValue = (MultipleMenuItem.ItemSelectText) data.get(i).itemValue;

                        if (position == i) {
                            itemValue.isSelect = true;
                            id = itemValue.id;
                        } else {
                            itemValue.isSelect = false;
                        }
                    }
                }

                // Every row may have changed its selected state, so the whole list is redrawn.
                mAdapter.notifyDataSetChanged();
                MethodUtils.showToast(context, getStr(R.string.change_language_reset_app));

                setLanguage(id);

                // The reset runs 3000 ms later on xUtils' task handler, after the toast has been
                // posted.
                x.task().postDelayed(() -> {
                    WorkApp.reset();
                }, 3000);

            }
        };
    }

    /**
     * Static so the language can be set without an instance. It applies the id through WorkApp and
     * then persists it under "language".
     */
    public static void setLanguage(String id) {
        WorkApp.setLanguage(id);
        WorkApp.getShare().put("language", id);
    }
}
