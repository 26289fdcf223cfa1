/*
 * Shows the search history for the current search type and lets the user switch type with radio
 * buttons; SearchFragment shows this page before any results. It reads and writes findFileType on
 * the SearchBean held by the ClassficationBean from its arguments. refresh reloads the list from
 * WXJSearchHistoryBeanHelper off the main thread. It runs each time the page becomes visible, and
 * after a type switch, a history clear or a history click. It reaches SearchFragment only through
 * EventBus: SearchEvent for a chosen entry, SwitchFilterEvent for a type change and DirInitEvent
 * on becoming visible.
 */
package com.cm.sjy.ui.remote.search;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cm.sjy.base.RVFragment;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.WXJSearchHistoryBean;
import com.cm.sjy.database.WXJSearchHistoryBeanHelper;
import com.cm.sjy.ui.remote.search.adapter.SearchHistoryAdapter;
import com.cm.sjy.utils.CheckUtils;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.widget.AutoLineFeedLayoutManager;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.anim.DefaultNoAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * A RecyclerView page built on RVFragment whose rows are WXJSearchHistoryBean items bound by
 * SearchHistoryAdapter.
 */
public class PreSearchFragment extends RVFragment<WXJSearchHistoryBean,
        BaseViewHolder, SearchHistoryAdapter> {

    private ClassficationBean mClassBean;
    private SearchBean mSearchBean;
    @ViewInject(R.id.layout_search_section)
    protected RelativeLayout layout_search_section;
    @ViewInject(R.id.rg_search)
    protected RadioGroup mRadioGroup;

    /**
     * The bean goes under the key getFileListFromClassType; the null check runs before anything is
     * stored, so a null bean fails here rather than later in initView.
     */
    public static PreSearchFragment newInstance(ClassficationBean bean) {
        Bundle bundle = new Bundle();
        CheckUtils.checkNotNull(bean);
        bundle.putSerializable("getFileListFromClassType", bean);
        PreSearchFragment fragment = new PreSearchFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView() {
        super.initView();
        mClassBean = getClassBean();
        // Kept as a field because onRadioClick changes its findFileType and refresh reads it back.
        mSearchBean = mClassBean.mSearchBean;
        int classficationType = mClassBean.getClassficationType();
        // Only picture, video and music classifications offer the label/name/date/month switch;
        // every other type hides it.
        switch (classficationType) {
            case Constants.CFileType.PICTURE:
            case Constants.CFileType.VIDEO:
            case Constants.CFileType.MUSIC:
                MethodUtils.setVisible(mRadioGroup, true);
                break;
            default:
                MethodUtils.setVisible(mRadioGroup, false);
                break;
        }

    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Reloads on every return, for example when SearchFragment swaps this page back in after
        // the query text is cleared; DirInitEvent lets SearchFragment reset its back arrow.
        refresh();
        EventBus.getDefault().post(new SearchFragment.DirInitEvent());
    }

    private void refresh() {
        int findFileType = mSearchBean.findFileType;
        // only these search types keep a search history
        boolean showHistory =
                findFileType == 1
                        || findFileType == 5
                        || findFileType == 6
                        || findFileType == 7
                        || findFileType == 8;
        // For a type without history, such as 2 for date search, the section is hidden and the
        // list emptied so rows from the previous type do not linger.
        if (!showHistory) {
            MethodUtils.setVisible(layout_search_section, false);
            mAdapter.setNewData(new ArrayList<>());
        } else {
            // The query runs on a background thread and onPostExecute applies it on the main
            // thread; findFileType is read when the task runs, and the section shows only if at
            // least one row came back.
            new AsyncTask<Void, Void, List<WXJSearchHistoryBean>>() {
                @Override
                protected List<WXJSearchHistoryBean> doInBackground(Void... voids) {
                    return WXJSearchHistoryBeanHelper.getInstance().query(
                            mSearchBean.findFileType);
                }

                @Override
                protected void onPostExecute(List<WXJSearchHistoryBean> wxjSearchHistoryBeans) {
                    super.onPostExecute(wxjSearchHistoryBeans);
                    mAdapter.setNewData(wxjSearchHistoryBeans);
                    MethodUtils.setVisible(layout_search_section, mAdapter.getData().size() > 0);
                }
            }.execute();
        }
    }

    @Override
    protected OnItemClickListener initOnItemClickListener() {
        return new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                try {
                    // Any failure fetching the row or starting the search is logged and the click
                    // is dropped.
                    WXJSearchHistoryBean bean =  mAdapter.getItem(position);
                    toSearch(bean);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.e(e.toString());
                }
            }
        };
    }

    @Override
    protected SearchHistoryAdapter initAdapter() {
        return new SearchHistoryAdapter(null);
    }

    @Override
    protected RecyclerView.LayoutManager initLayoutManager() {
        return new AutoLineFeedLayoutManager();
    }

    @Event({
            R.id.rb_search_label,
            R.id.rb_search_name,
            R.id.rb_search_date,
            R.id.rb_search_month
    })
    private void onRadioClick(View v) {
        // Maps each button to a type: label 4, name 1, date 2, month 3; of these only name keeps
        // history, so refresh hides the section for the other three.
        switch (v.getId()) {
            case R.id.rb_search_label:
                mSearchBean.findFileType = 4;
                break;
            case R.id.rb_search_name:
                mSearchBean.findFileType = 1;
                break;
            case R.id.rb_search_date:
                mSearchBean.findFileType = 2;
                break;
            case R.id.rb_search_month:
                mSearchBean.findFileType = 3;
                break;
        }
        refresh();
        // Posted after the type is set, so SearchFragment's handler sees the new value when it
        // changes the hint or opens a date picker.
        EventBus.getDefault().post(new SwitchFilterEvent());
    }

    @Event({
            R.id.search_clear_history,
    })
    private void onClearHistory(View v) {
        // Clears only the current type's history; the refresh that follows finds no rows and hides
        // the section.
        WXJSearchHistoryBeanHelper.getInstance().clearHistory(mSearchBean.findFileType);
        refresh();
    }

    private void toSearch(WXJSearchHistoryBean bean) {
        try {
            // The entry's time is bumped before refresh so the reloaded list reflects this use;
            // the SearchEvent then makes SearchFragment run the query and fill the search box.
            WXJSearchHistoryBeanHelper.getInstance().updateLastSearchTime(bean);
            refresh();
            String query = bean.getSearch_key();
            EventBus.getDefault().post(new SearchEvent(query));

        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultNoAnimator();
    }

    @Override
    protected RecyclerView.ItemDecoration initItemDecoration() {
        return null;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_pre_search;
    }
}
