/*
 * Runs a search screen: a MaterialSearchView at the top and a child area that holds
 * PreSearchFragment while the query is empty and a result fragment after a search. Submitting text
 * records it in the search history for types 1, 5, 6, 7 and 8. handleSearch then picks the result
 * fragment from findFileType and the classification type. For date and month searches, a picker
 * turns the chosen day or month into query text and submits it. Main-thread EventBus handlers
 * react to PreSearchFragment: SearchEvent runs a history entry, SwitchFilterEvent updates the hint
 * or opens a picker, and DirInitEvent toggles the back arrow.
 */
package com.cm.sjy.ui.remote.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.WXJSearchHistoryBean;
import com.cm.sjy.database.WXJSearchHistoryBeanHelper;
import com.cm.sjy.ui.label.LabelsContentFragment;
import com.cm.sjy.ui.remote.classification.GetDateOfFileListFragment;
import com.cm.sjy.ui.share.PubGroupFileListFm;
import com.cm.sjy.ui.share.ShareMainUserFragment;
import com.cm.sjy.ui.share.addfile.AddFromCumeBoxFileListFragment;
import com.cm.sjy.ui.upload.files.FilesFragment;
import com.cm.sjy.ui.upload.files.FilesPresenter;
import com.cm.sjy.utils.CheckUtils;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import datepicker.CustomDatePicker;
import datepicker.DateFormatUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 搜索页面
 */
public class SearchFragment extends BaseSupportFragment {

    /**
     * Back arrow and a spacer that takes its place; onDirInitEvent keeps one of the two visible
     * and the other gone.
     */
    @ViewInject(R.id.common_arrows_left)
    ImageButton common_arrows_left;
    @ViewInject(R.id.common_arrows_left_space)
    View common_arrows_left_space;

    private SearchBean mSearchBean;
    @ViewInject(R.id.layout_cm_search_view)
    View layout_cm_search_view;
    /**
     * Overlay shown when a date or month picker is opened, and hidden again when the type switches
     * to 1, 4 or 7.
     */
    @ViewInject(R.id.search_file_foreground)
    private View search_file_foreground;

    /**
     * Last timestamp picked in either date picker, starting at the current time; both pickers open
     * on it, so reopening keeps the previous choice.
     */
    private long selectDate = System.currentTimeMillis();

    private ClassficationBean mClassBean;

    /**
     * Built once in initView and swapped back in whenever the query text is cleared, so the same
     * instance is reused.
     */
    private PreSearchFragment mPreSearchFragment;

    private MaterialSearchView.OnQueryTextListener mOnQueryTextListener =
            new MaterialSearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    LogUtils.i("findFileType:" + mSearchBean.findFileType + " query:" + query);
                    try {

                        // getCacheHistory looks up by text alone: a known query only has its time
                        // bumped, while a new one is saved only for types 1, 5, 6, 7 and 8, so a
                        // month search (type 3) leaves no history. A failure here is logged and
                        // the search still runs, since handleSearch sits outside the try.
                        WXJSearchHistoryBean history =
                                WXJSearchHistoryBeanHelper.getInstance().getCacheHistory(query);
                        if (history == null) {
                            boolean cache = mSearchBean.findFileType == 1
                                    || mSearchBean.findFileType == 5
                                    || mSearchBean.findFileType == 6
                                    || mSearchBean.findFileType == 7
                                    || mSearchBean.findFileType == 8;
                            if (cache) {
                                WXJSearchHistoryBeanHelper.getInstance().save(query,
                                        mSearchBean.findFileType);
                            }

                        } else {
                            WXJSearchHistoryBeanHelper.getInstance().updateLastSearchTime(
                                    history);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.e(e.toString());
                    }
                    handleSearch(query);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    LogUtils.i("newText:" + newText);
                    // Clearing the box returns to the history page, which reloads itself when it
                    // becomes visible.
                    if (TextUtils.isEmpty(newText)) {
                        replaceLoadRootFragment(mPreSearchFragment);
                    }
                    return true;
                }
            };


    /**
     * Uses the same argument key as PreSearchFragment.newInstance; homeTab is later passed on to
     * GetDateOfFileListFragment.
     */
    public static SearchFragment newInstance(ClassficationBean bean, boolean homeTab) {
        Bundle bundle = new Bundle();
        CheckUtils.checkNotNull(bean);
        bundle.putSerializable("getFileListFromClassType", bean);
        bundle.putBoolean("homeTab", homeTab);

        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    protected void showSearchView(MaterialSearchView.OnQueryTextListener listener) {
        if (null == mSearchView) {
            return;
        }
        // The share classification decides the hint before findFileType is looked at; types 5 and
        // 8 get their own hints and every other type the generic file hint.
        if (getClassBean() != null
                && getClassBean().getClassficationType() == Constants.CFileType.SHARE) {
            mSearchView.setHint(getStr(R.string.search_cumbox_share_file));
        } else if (mSearchBean.findFileType == 5) {
            mSearchView.setHint(getStr(R.string.search_cumbox_label_file));
        }else if(mSearchBean.findFileType==8){
            mSearchView.setHint(getStr(R.string.search_local_file));
        }
        else {
            mSearchView.setHint(getStr(R.string.search_cumbox_file));
        }
        mSearchView.setBackgroundColor(MethodUtils.getColor(R.color.transparent));
        mSearchView.setBackIconNull();
        mSearchView.setBottomLineNull();
        mSearchView.setCloseIcon(MethodUtils.getDrawable(R.drawable.signin_delete));
        mSearchView.setCursorDrawable(R.drawable.cursor_drawable);
        // The view opens 500 ms later through x.task(), while the listener is attached right away.
        x.task().postDelayed(() -> {
            mSearchView.showSearch(false);
        }, 500);
        mSearchView.setOnQueryTextListener(listener);
    }

    @Override
    protected void initView() {
        // mSearchBean must be set before showSearchView, which reads findFileType to choose the
        // hint.
        layout_cm_search_view.setVisibility(View.VISIBLE);
        mClassBean = getClassBean();
        mSearchBean = mClassBean.mSearchBean;
        showSearchView(mOnQueryTextListener);

        mPreSearchFragment = PreSearchFragment.newInstance(mClassBean);
        replaceLoadRootFragment(mPreSearchFragment);

        common_arrows_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores a second tap that comes too quickly, so one press pops only once.
                if (ViewClickUtil.isFastDoubleClick(view.getId()))
                    return;
                popChild();
            }
        });



        // Reports an analytics event for picture, video, music and document classifications; other
        // types send nothing.
        if (mClassBean != null) {
            if (mClassBean.getClassficationType() == Constants.CFileType.PICTURE) {
                MethodUtils.onUMengEvent(context, "EVENT_317_1");
            } else if (this.mClassBean.getClassficationType() == Constants.CFileType.VIDEO) {
                MethodUtils.onUMengEvent(context, "EVENT_318_1");
            } else if (this.mClassBean.getClassficationType() == Constants.CFileType.MUSIC) {
                MethodUtils.onUMengEvent(context, "EVENT_319_1");
            } else if (this.mClassBean.getClassficationType() == Constants.CFileType.DOC) {
                MethodUtils.onUMengEvent(context, "EVENT_320_1");
            } else if (this.mClassBean.getClassficationType() == Constants.CFileType.ADD_GROUP_FILE_FROM_BOX_EXTERNAL) {
                // no statistics event for this type
            }
        }
    }


    @Override
    public boolean onKeyDownChild(int keyCode, KeyEvent event) {
        // Back pops a child level only while browsing local files from the More page; otherwise
        // the default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && isSearchLocalFileInMorePage()) {
            popChild();
            return true;
        } else {
            return super.onKeyDownChild(keyCode, event);
        }

    }

    private boolean isSearchLocalFileInMorePage() {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        // True only when there are at least two child fragments and the first is a FilesFragment,
        // the state that case 8 of handleSearch sets up.
        if (fragments != null && fragments.size() > 1) {
            if (fragments.get(0) instanceof FilesFragment) {
                return true;
            }
        }
        return false;
    }

    private void handleSearch(String query) {
        try {
            mSearchView.clearFocus();
            // The query is stored before a result fragment is built, because those fragments
            // receive mClassBean, which holds this SearchBean.
            mSearchBean.keyValue = query;
            switch (mSearchBean.findFileType) {
                // The default branch serves types 1, 2, 3, 4 and 7: add-from-box types open
                // AddFromCumeBoxFileListFragment, group files open PubGroupFileListFm, and the
                // rest open GetDateOfFileListFragment with the homeTab flag.
                default: {
                        if (this.mClassBean.getClassficationType() == Constants.CFileType.ADD_GROUP_FILE_FROM_BOX_EXTERNAL
                                || this.mClassBean.getClassficationType() == Constants.CFileType.ADD_GROUP_FILE_FROM_BOX_FILE) {
                            replaceLoadRootFragment(AddFromCumeBoxFileListFragment.newInstance(mClassBean));
                        } else if(mClassBean.getClassficationType() == Constants.CFileType.GROUP_FILE){
                            replaceLoadRootFragment(PubGroupFileListFm.newInstance(mClassBean,mClassBean.groupFileModel));
                        }else {
                            replaceLoadRootFragment(
                                    GetDateOfFileListFragment.newInstance(mClassBean, null,
                                            getArguments().getBoolean("homeTab")));
                        }
                        break;
                    }
                case 5:{
                    replaceLoadRootFragment(LabelsContentFragment.newInstance(mClassBean));
                    break;
                }
                case 8:{
                    // Type 8 gives FilesFragment its own clone of the classification bean and
                    // clears directory selections. It then uses loadRootFragment into contentFrame
                    // instead of replaceLoadRootFragment, and builds a FilesPresenter for it with
                    // the bean's file type.
                    ClassficationBean classBean = mClassBean.clone();
                    FilesFragment form = FilesFragment.newInstance(classBean, null);
                    FilesFragment.clearDirActionSelects();
                    loadRootFragment(R.id.contentFrame, form);
                    FilesPresenter presenter = new FilesPresenter(form);
                    presenter.setFileType(classBean.getClassficationType());

                break;
                }
                case 6:{
                    replaceLoadRootFragment(
                            ShareMainUserFragment.newInstance(mClassBean));
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }


    @Event(
            {
                    R.id.layout_search_date
            })
    private void onClick2(View v) {
        // Tapping the date area opens a picker only for type 2 (day) or 3 (month); name and
        // label-file types ignore it.
        switch (mSearchBean.findFileType) {
            case 5:
            case 1:
                break;
            case 2: {//日期
                mSearchView.clearFocus();
                showYearMonthDayPicker();
                setVisible(search_file_foreground, true);
                break;
            }
            case 3: {//月份
                mSearchView.clearFocus();
                showYearMonthPicker();
                setVisible(search_file_foreground, true);
                break;
            }
        }
    }


    @Event(R.id.tv_search_cancel)
    private void onSearchCancle(View view) {
        // Cancel behaves like the system back button.
        _mActivity.onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchEvent(SearchEvent event) {
        try {
            // The search runs first; setQuery with false then only shows the text, so
            // onQueryTextSubmit is not called and no second search or history save happens.
            handleSearch(event.query);
            mSearchView.setQuery(event.query, false);
            LogUtils.i(event.toString());
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchFilterEvent(SwitchFilterEvent event) {
        try {
            // Clears the old query, then sets the hint for the new type: types 1 and 7 share the
            // file hint, 4 gets the label hint, and 2 or 3 open their picker at once with a blank
            // hint.
            mSearchView.setQuery("", false);
            switch (mSearchBean.findFileType) {
                case 1: {
                    setVisible(search_file_foreground, false);
                    mSearchView.setHint(getStr(R.string.search_cumbox_file));
                    break;
                }
                case 4: {
                    setVisible(search_file_foreground, false);
                    mSearchView.setHint(getStr(R.string.search_cumbox_label_file));
                    break;
                }
                case 2: {
                    mSearchView.clearFocus();
                    showYearMonthDayPicker();
                    setVisible(search_file_foreground, true);
                    mSearchView.setHint("");
                    break;
                }
                case 3: {
                    mSearchView.clearFocus();
                    showYearMonthPicker();
                    setVisible(search_file_foreground, true);
                    mSearchView.setHint("");
                    break;
                }
                case 7: {
                    setVisible(search_file_foreground, false);
                    mSearchView.setHint(getStr(R.string.search_cumbox_file));
                    break;
                }
            }
            LogUtils.i(event.toString());
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * 选择年月
     */
    private void showYearMonthPicker() {
        // The chosen month is formatted as yyyy-MM and submitted, so it goes through
        // onQueryTextSubmit like typed text.
        CustomDatePicker picker = new CustomDatePicker(context, (long timestamp) -> {
            try {
                selectDate = timestamp;
                String string = DateFormatUtils.long2StrFormat(timestamp,
                        "yyyy-MM");
                mSearchView.setQuery(string, true);
            } catch (Exception e) {
                LogUtils.e(e.toString());
            }
        });
// 允许点击屏幕或物理返回键关闭
        picker.setCancelable(true);
        picker.setCanShowPreciseTime(false);
        // Without a day column only year and month can be picked; the day picker below leaves this
        // call out.
        picker.setCanDay(false);
// 滚轮循环滚动
        picker.setScrollLoop(true);
// 显示滚动动画
        picker.setCanShowAnim(true);
        picker.setTitle("");
        picker.show(selectDate);
    }

    /**
     * 选择年月日
     */
    private void showYearMonthDayPicker() {
        CustomDatePicker picker = new CustomDatePicker(context, (long timestamp) -> {
            try {
                selectDate = timestamp;
                String string = DateFormatUtils.long2StrFormat(timestamp,
                        "yyyy-MM-dd");
                // Submitting the yyyy-MM-dd text runs the search through onQueryTextSubmit.
                mSearchView.setQuery(string, true);
            } catch (Exception e) {
                LogUtils.e(e.toString());
            }
        });
// 允许点击屏幕或物理返回键关闭
        picker.setCancelable(true);
        picker.setCanShowPreciseTime(false);
// 滚轮循环滚动
        picker.setScrollLoop(true);
// 显示滚动动画
        picker.setCanShowAnim(true);
        picker.setTitle("");
        picker.show(selectDate);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDirInitEvent(DirInitEvent event) {
        try {
            if (isSearchLocalFileInMorePage()) {
                common_arrows_left_space.setVisibility(View.GONE);
                common_arrows_left.setVisibility(View.VISIBLE);
            } else {
                common_arrows_left_space.setVisibility(View.VISIBLE);
                common_arrows_left.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * Marker event with no data.
     */
    public static class DirInitEvent {

    }

}
