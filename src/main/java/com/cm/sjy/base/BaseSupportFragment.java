/*
 * Abstract base for the app's Fragmentation fragments, handling view setup, toolbar and menu
 * wiring, EventBus subscription and shared UI helpers. onCreateView inflates getContentView(),
 * binds xUtils annotations, then runs initFragments, initToolbar, initView and initData in that
 * order, and registers a broadcast receiver only if initReceiverFilter returns a filter. EventBus
 * registration follows one of two lifecycles chosen by isAlaways(): onCreateView to
 * onDestroyView/onDestroy, or onStart to onStop; autoBusRegister() can turn both off. Subclasses
 * customise behaviour by overriding hooks such as getMenuLayoutResId, useSelfMenu,
 * checkActionInBack, usedImmersionBar and initReceiverFilter. Selection, edit-toolbar, network and
 * device events arrive as EventBus posts, and most of them act only while this fragment is the
 * visible one.
 */
package com.cm.sjy.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import cc.cume.usb.data.ReturnReq;
import cc.cume.usb.device.UsbManager;
import cc.cume.usb.device.view.DeviceActivity;
import cc.cume.usb.event.GetDeviceIdEvent;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.dialog.EditFileNameDialog;
import com.cm.sjy.dialog.NetWorkTipDialog;
import com.cm.sjy.event.EditToolbarVisibleEvent;
import com.cm.sjy.event.NetWorkChangeEvent;
import com.cm.sjy.event.SelectAllEvent;
import com.cm.sjy.event.SelectedNumChangeEvent;
import com.cm.sjy.event.action.AddDirEvent;
import com.cm.sjy.event.action.AddLabelEvent;
import com.cm.sjy.event.action.MenuEnterEditStatusEvent;
import com.cm.sjy.event.action.MenuExitEditStatusEvent;
import com.cm.sjy.event.action.MenuListTypeEvent;
import com.cm.sjy.event.action.MenuSelectAllEvent;
import com.cm.sjy.event.action.MenuSortTypeEvent;
import com.cm.sjy.listener.OnUpdateListener;
import com.cm.sjy.p2p.InfoTransLogic;
import com.cm.sjy.popupwindow.ListTypePop;
import com.cm.sjy.popupwindow.SingleChoicePop;
import com.cm.sjy.popupwindow.SortTypePop;
import com.cm.sjy.protocol.CMLabel;
import com.cm.sjy.protocol.response.DiskInfoBean;
import com.cm.sjy.provider.MenuActionCloseProvider;
import com.cm.sjy.service.CoreService;
import com.cm.sjy.ui.MainFragment;
import com.cm.sjy.ui.device.CaptureActivity;
import com.cm.sjy.ui.device.manager.dm.DMBaseBottomActivity;
import com.cm.sjy.ui.device.operatecode.OperateCodeFragment;
import com.cm.sjy.ui.more.MoreMainFragment;
import com.cm.sjy.ui.projection.FloatingViewService;
import com.cm.sjy.ui.remote.browser.FileBrowserActivity;
import com.cm.sjy.ui.remote.search.SearchActivity;
import com.cm.sjy.ui.remote.search.SearchBean;
import com.cm.sjy.ui.remote.search.SearchFragment;
import com.cm.sjy.ui.repeatfile.view.RepeatFileDealContentFragment;
import com.cm.sjy.ui.transfers.TransferActivity;
import com.cm.sjy.ui.transfers.TransfersContentFragment;
import com.cm.sjy.ui.webview.WebViewActivity;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.CMDimenUtils;
import com.cm.sjy.utils.CMOsUtils;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.KeyboardUtils;
import com.cm.sjy.utils.LanguageUtils;
import com.cm.sjy.utils.LocalDataProvider;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.OpenFileUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.utils.XXPermissionsHelper;
import com.cm.sjy.widget.CMBottomBar;
import com.cm.sjy.widget.MultiStateView;
import com.cm.weixiangji.R;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.Event;
import org.xutils.x;

public abstract class BaseSupportFragment extends SupportFragment {
    /**
     * Starts as the base class name; onCreateView reassigns it to the concrete subclass name,
     * which then keys the analytics page start/end calls and the log lines.
     */
    protected String TAG = BaseSupportFragment.class.getSimpleName();
    /**
     * Set at construction and refreshed by startFileBrowser, which passes the new value to
     * FileBrowserActivity as "pageTag".
     */
    protected long TAG_TIME = System.currentTimeMillis();
    /**
     * Records the last mode chosen by setFullScreen; the default is true.
     */
    protected boolean fullScreen = true;
    protected boolean backToFinish = false;
    /**
     * When true, initToolbar leaves the title container's layout alone; setV3CenterTitle sets it
     * so later initToolbar runs from onSupportVisible do not re-align the title to the left.
     */
    protected boolean isTitleCenter = false;
    protected View mRootView;
    protected FrameLayout mVgToolbar;
    protected Toolbar mToolbar;
    private TextView mTxtTitle;
    protected MaterialSearchView mSearchView;
    protected LinearLayout mLayout_title;
    protected ConstraintLayout mNetWorkLayout;//无网络 设置
    /**
     * When not empty, showMultiStateView matches it against each disk's serial number to report
     * that one disk as mounting.
     */
    protected String diskSerial = null;

    protected CMBottomBar mBottomBar;
    protected OpenFileUtils openFileUtils;
    /**
     * Non-null only while registered with the host activity; both onDestroyView and onDestroy null
     * it after unregistering, so the second of those calls skips unregistering.
     */
    private FragmentReceiver mLocalBroadcastReceiver;
    private NetWorkTipDialog netWorkTipDialog;
    /**
     * Assigned from _mActivity in onCreateView; dialogs, toasts, view lookups and activity
     * launches go through it, so those helpers need onCreateView to have run.
     */
    public SupportActivity context;
    /**
     * Footer currently attached by setNoMoreDataFootView; null means no footer is attached.
     */
    protected View noMoreDateFootView;
    /**
     * Object's identity hash, taken once when the instance is built.
     */
    public int hashCode = super.hashCode();
    public View getmRootView() {
        return this.mRootView;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cleared first so that an exception during inflation leaves it null and the fallback view
        // below is used.
        mRootView = null;
        try {
            // attachToRoot is false because the fragment manager attaches the returned view to the
            // container itself.
            mRootView = inflater.inflate(getContentView(), container, false);
            // Binds xUtils-annotated fields and @Event handlers such as onNewClick against the
            // inflated view; this has to happen before initToolbar and initView, which use the
            // bound views.
            x.view().inject(this, mRootView);
            // The assignment inside the log call replaces the base class name with the runtime
            // subclass name.
            LogUtils.d(TAG = this.getClass().getSimpleName());

            context = _mActivity;
            // Child fragments are set up before the toolbar and views are initialised.
            initFragments(savedInstanceState);
            // 必须在initView前调用
            initToolbar(mRootView);
            // Subclass view setup runs after the toolbar fields are cached, so it can call
            // setTitle, setBack and similar helpers.
            initView();

            initData();

            // Re-applies the saved language code each time a view is created.
            WorkApp.setLanguage(LocalDataProvider.getInstance().getLanguageCode());
            // The receiver is registered on the activity only when a subclass supplies a filter;
            // each broadcast it matches is forwarded to onMyReceive.
            IntentFilter intentFilter = initReceiverFilter();
            if (intentFilter != null) {
                mLocalBroadcastReceiver = new FragmentReceiver();
                context.registerReceiver(mLocalBroadcastReceiver, intentFilter);
                LogUtils.i(TAG + " registerReceiver");
            }
            LogUtils.i(TAG + "创建");
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        // A failed inflate gives a blank View here, so the fragment never returns null from
        // onCreateView.
        if (mRootView == null) {
            mRootView = new View(context);
        }

        // For fragments that stay registered for the life of their view, subscription happens once
        // here; onStart/onStop skip registration in that mode.
        if (isAlaways() && autoBusRegister()) {
            eventBusRegister(true, "onCreateView");
        }
        return mRootView;
    }

    /**
     * 用于eventBus不想只在onStart和onStop生命周期方法注册解绑使用
     */
    public void eventBusRegister(boolean isAlways, String page) {
        // The isRegistered checks make repeated calls harmless, e.g. onDestroyView followed by
        // onDestroy, or a manual call after automatic registration; EventBus rejects registering
        // the same subscriber twice.
        if (isAlways) {
            if (!EventBus.getDefault().isRegistered(this)) {
                LogUtils.d(TAG + "=======EventBus.getDefault().register(this):" + page);
                EventBus.getDefault().register(this);
            }
        } else {
            if (EventBus.getDefault().isRegistered(this)) {
                LogUtils.d(TAG + "=======EventBus.getDefault().unregister(this):" + page);
                EventBus.getDefault().unregister(this);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are paired by TAG, so each subclass is tracked under its own name.
        MobclickAgent.onPageStart(TAG);
        LogUtils.d(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        LogUtils.d(TAG);
    }


    @Override
    public void onDestroy() {
        LogUtils.d(TAG);
        // The same cleanup also runs in onDestroyView; null checks and isRegistered make whichever
        // runs second a no-op.
        if (mLocalBroadcastReceiver != null) {
            context.unregisterReceiver(mLocalBroadcastReceiver);
            mLocalBroadcastReceiver = null;
            LogUtils.i(TAG + " unregisterReceiver");
        }
        if (null != handler) {
            // Cancels any pending long-press suppression so it does not run against a gone
            // fragment.
            handler.removeCallbacks(runable);
        }
        if (isAlaways()) {
            eventBusRegister(false, "onDestroy");
        }
        super.onDestroy();
        // ImmersionBar is torn down only if usedImmersionBar() returned true in onViewCreated.
        if (userImmersionBar) {
            ImmersionBar.destroy(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.d(TAG);
        if (mLocalBroadcastReceiver != null) {
            context.unregisterReceiver(mLocalBroadcastReceiver);
            mLocalBroadcastReceiver = null;
            LogUtils.i(TAG + " unregisterReceiver");
        }
        if (null != handler) {
            handler.removeCallbacks(runable);
        }
        if (isAlaways()) {
            eventBusRegister(false, "onDestroyView");
        }
        if (userImmersionBar) {
            ImmersionBar.destroy(this);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // In this mode the fragment receives events only while started; sticky events such as
        // GetDeviceIdEvent are still delivered when it registers again.
        if (!isAlaways()) {
            if (autoBusRegister()) {
                eventBusRegister(true, "onStart");
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!isAlaways()) {
            if (autoBusRegister()) {
                eventBusRegister(false, "onStop");
            }
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // 动态菜单，必须吧每个菜单先清除再添加，否则容易重复
        menu.clear();
        // The same menu resource is used when useSelfMenu() inflates directly into the toolbar.
        inflater.inflate(getMenuLayoutResId(), menu);
        LogUtils.i(TAG + "菜单 = " + menu.size());
        LogUtils.i("mToolbar = " + mToolbar);
        LogUtils.i("getSupportActionBar = " + context.getSupportActionBar());
        // Makes item icons appear in the overflow list as well as on the bar.
        setIconEnable(menu, true);

        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
    }


    @Override
    public void onSupportVisible() {
        super.onSupportVisible();

        // Checks the core service again each time a page becomes visible.
        CoreService.checkCoreService();
        LogUtils.i("" + TAG);
        if (mRootView != null) {
            // Fragments share one activity, so the visible one re-runs initToolbar to make its own
            // toolbar the action bar and refresh network-banner visibility.
            initToolbar(mRootView);
        }

        // The delay lets the toolbar's menu item views exist before they are looked up; any that
        // are still missing are skipped by the null checks.
        endMenuLong();

        // Tells the running floating projection service whether this page wants the floating view;
        // isShowProjectionFloatView() defaults to true.
        if (FloatingViewService.isStarted) {
            EventBus.getDefault().post(new FloatingViewService.FloatState(isShowProjectionFloatView()));
        }
        // Re-applies the immersion bar on every visibility only if the subclass opted in with both
        // flags.
        if (onSupportVisibleReTry && userImmersionBar) {
            usedImmersionBar();
        }
    }

    // 延迟屏蔽菜单项的长按事件
    Handler handler = new Handler();
    Runnable runable = new Runnable() {
        @Override
        public void run() {
            // The activity may have finished during the 500 ms delay, and then there is nothing to
            // patch.
            if (context == null || context.isFinishing()) return;
            // Looked up in the whole activity window rather than mRootView, because menu item
            // views belong to the toolbar's action menu; ids absent from the current menu come
            // back null.
            final View o = context.findViewById(R.id.search);
            final View t = context.findViewById(R.id.item_scan);
            final View a = context.findViewById(R.id.add_bt);
            final View c = context.findViewById(R.id.item_close);
            final View e = context.findViewById(R.id.item_edit);
            final View file_info = context.findViewById(R.id.file_info);//详情
            final View select = context.findViewById(R.id.select);//选择
            final View add_label = context.findViewById(R.id.add_label);//添加标签
            final View clear = context.findViewById(R.id.clear_rb);//清空标签
            final View sort_type = context.findViewById(R.id.sort_type);//排序
            final View list_type = context.findViewById(R.id.list_type);//显示
            final View add_dir = context.findViewById(R.id.add_dir);//添加文件夹
            final View msg_item = context.findViewById(R.id.item_msg);//消息
            final View item_out = context.findViewById(R.id.item_out);//退出
            final View item_tran = context.findViewById(R.id.item_tran);//传输
            // Returning true consumes the long press, so no title tooltip pops up on a menu item.
            View.OnLongClickListener longClickListener = (View v) -> true;
            if (null != o) {
                o.setOnLongClickListener(longClickListener);
            }
            if (null != t) {
                t.setOnLongClickListener(longClickListener);
            }
            if (null != a) {
                a.setOnLongClickListener(longClickListener);
            }
            if (null != c) {
                c.setOnLongClickListener(longClickListener);
            }
            if (null != e) {
                e.setOnLongClickListener(longClickListener);
            }
            if (null != file_info) {
                file_info.setOnLongClickListener(longClickListener);
            }
            if (null != select) {
                select.setOnLongClickListener(longClickListener);
            }
            if (null != add_label) {
                add_label.setOnLongClickListener(longClickListener);
            }
            if (null != clear) {
                clear.setOnLongClickListener(longClickListener);
            }
            if (null != sort_type) {
                sort_type.setOnLongClickListener(longClickListener);
            }
            if (null != list_type) {
                list_type.setOnLongClickListener(longClickListener);
            }
            if (null != add_dir) {
                add_dir.setOnLongClickListener(longClickListener);
            }
            if (null != msg_item) {
                msg_item.setOnLongClickListener(longClickListener);
            }
            if (null != item_out) {
                item_out.setOnLongClickListener(longClickListener);
            }
            if (null != item_tran) {
                item_tran.setOnLongClickListener(longClickListener);
            }
        }
    };

    private void endMenuLong() {
        // Each visibility posts another run; onDestroy and onDestroyView remove every pending post
        // of this runnable.
        handler.postDelayed(runable, 500);
    }

    /**
     * 是否刷新左上角的菜单栏
     */
    protected boolean refreshMenu = true;
    /**
     * Forwarded inside MenuSortTypeEvent when the sort menu item is chosen.
     */
    protected boolean showUploadTime = false;
    /**
     * Result of usedImmersionBar() captured in onViewCreated; it gates ImmersionBar teardown and
     * re-application.
     */
    protected boolean userImmersionBar = false;
    /**
     * Together with userImmersionBar, makes onSupportVisible call usedImmersionBar() again.
     */
    public boolean onSupportVisibleReTry = false;
    /**
     * Looks each view up once and caches it, so later calls from onSupportVisible reuse the
     * fields; a view that is not found stays null and is looked up again on the next call.
     */
    protected void initToolbar(View view) {
        if (view == null) {
            view = mRootView;
        }

        if (mVgToolbar == null) {
            mVgToolbar = view.findViewById(R.id.vg_toolbar);
        }

        if (mTxtTitle == null) {
            mTxtTitle = view.findViewById(R.id.txt_title);
        }

        if (mToolbar == null) {
            mToolbar = view.findViewById(R.id.toolbar);
        }

        if (mSearchView == null) {
            mSearchView = view.findViewById(R.id.search_view);
        }

        if (mLayout_title == null) {
            mLayout_title = view.findViewById(R.id.layout_title);
        }

        if (mNetWorkLayout == null) {
            mNetWorkLayout = view.findViewById(R.id.layout_network_setting);
        }

        // Without a toolbar, setHasOptionsMenu is never called, so no options menu callbacks reach
        // this fragment.
        if (mToolbar == null) {
            LogUtils.i(TAG + ":toolbar为空");
            return;
        }

        if (mNetWorkLayout != null) {
            // Sets the no-network banner from the current state; later changes come through
            // onNetWorkChangeEvent.
            mNetWorkLayout.setVisibility(WorkApp.isNoNetWork() ? View.VISIBLE : View.GONE);
        }

        // The listed fragment types and centred titles keep their XML layout; every other page
        // gets its title container aligned left at full toolbar height.
        if (this instanceof MainFragment || this instanceof TransfersContentFragment
                || this instanceof MoreMainFragment
                || this instanceof RepeatFileDealContentFragment || isTitleCenter) {
        } else {
            if (mLayout_title != null) {
                mLayout_title.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                Toolbar.LayoutParams lp = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.gravity = Gravity.LEFT;
                mLayout_title.setLayoutParams(lp);
            }
        }

        if (refreshMenu) {
            // Makes this toolbar the activity's action bar; the activity then routes menu creation
            // and selection to this fragment.
            context.setSupportActionBar(mToolbar);
        }

        if (useSelfMenu()) {
            // Cleared before inflating so that repeated initToolbar calls do not stack duplicate
            // items.
            if (mToolbar != null) {
                if (mToolbar.getMenu() != null) {
                    mToolbar.getMenu().clear();
                }
                mToolbar.inflateMenu(getMenuLayoutResId());
            }
        }



        if (context.getSupportActionBar() != null) {
            // 用自定义的返回按钮
            context.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            // 不显示系统默认titile
            context.getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
        LogUtils.i(TAG + ":toolbar 创建");
    }

    public void setV3Title(int strId){
        setV3Title(getStr(strId));
    }

    /**
     * Null or empty titles become blank text; unlike setTitle, this also forces a fixed text
     * colour and an 18sp size.
     */
    public void setV3Title(String title){
        if (TextUtils.isEmpty(title)) {
            title = "";
        }
        if (mTxtTitle != null) {
            mTxtTitle.setText(title);
            mTxtTitle.setTextColor(Color.parseColor("#ff333333"));
            mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        }
    }

    protected void setV3CenterTitle(int strId){
        setV3CenterTitle(getStr(strId));
    }

    /**
     * Also centres the title container and sets isTitleCenter, so the next initToolbar keeps it
     * centred; nothing changes if the title view was not found.
     */
    protected void setV3CenterTitle(String title){
        if (TextUtils.isEmpty(title)) {
            title = "";
        }
        if (mTxtTitle != null) {
            mTxtTitle.setText(title);
            mTxtTitle.setTextColor(Color.parseColor("#ff333333"));
            mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
            // 居中
            mLayout_title.setGravity(Gravity.CENTER);
            Toolbar.LayoutParams lp = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.CENTER;
            mLayout_title.setLayoutParams(lp);
            isTitleCenter = true;
        }
    }

    /**
     * Changes only the text, keeping whatever colour and size the layout or an earlier call set.
     */
    protected void setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            title = "";
        }
        if (mTxtTitle != null) {
            mTxtTitle.setText(title);
        }
    }

    public TextView getTitle() {
        return mTxtTitle;
    }

    public FrameLayout getVgToolbar() {
        return mVgToolbar;
    }

    /**
     * Sets the text and a white colour, leaving the size unchanged.
     */
    protected void setWhiteTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            title = "";
        }
        if (mTxtTitle != null) {
            mTxtTitle.setText(title);
            mTxtTitle.setTextColor(Color.parseColor("#FFFFFF"));
        }
    }

    protected void setTitle(int strId) {
        setTitle(getStr(strId));
    }

    /**
     * No-op until initToolbar has found a toolbar; the same holds for the other navigation helpers
     * below.
     */
    public void setNavigationIcon(int resId) {
        if (mToolbar != null) {
            mToolbar.setNavigationIcon(getResources().getDrawable(resId));
        }
    }

    public void clearNavigationIcon() {
        if (mToolbar != null) {
            mToolbar.setNavigationIcon(null);
        }
    }

    public void setNavigationOnClickListener(View.OnClickListener listener) {
        if (mToolbar != null) {
            mToolbar.setNavigationOnClickListener(listener);
        }
    }

    /**
     * 自定义返回监听
     */
    protected void setBack() {
        setNavigationIcon(toolbarLeftIcon());
        setNavigationOnClickListener((View view) -> {
            backListener(view);
        });
        if (mToolbar != null) {
            LogUtils.i(TAG + "初始化左上角按钮,具备返回键功能");
        }
    }

    /**
     * Same wiring as setBack.
     */
    protected void setV3Back() {
        setNavigationIcon(toolbarLeftIcon());
        setNavigationOnClickListener((View view) -> {
            backListener(view);
        });
        if (mToolbar != null) {
            LogUtils.i(TAG + "初始化左上角按钮,具备返回键功能");
        }
    }

    protected void backListener(View view) {
        customBackFragment(view);
    }

    /**
     * If the subclass claims back handling, actionInBack runs and the activity receives no back
     * press; otherwise the soft keyboard is hidden first and the activity's back handling runs.
     */
    protected void customBackFragment(View view) {
        if (checkActionInBack()) {
            actionInBack();
        } else {
            // 隐藏软键盘
            if (KeyboardUtils.isOpen(context)) {
                KeyboardUtils.hideKeyboard(context, view);
            }
            _mActivity.onBackPressed();
        }
    }

    /**
     * The navigation icon appears only when a device exists, and its click listener does nothing.
     */
    protected void setHintNetWork() {
        if (!CMDeviceUtils.isDeviceExist()) {
            clearNavigationIcon();
        } else {
            setNavigationIcon(R.drawable.menu_members);
            setNavigationOnClickListener(view -> {
            });
        }
    }

    /**
     * Launched through the host activity; a null bundle adds no extras.
     */
    protected void startActivity(Class<? extends FragmentActivity> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    protected void startActivity(Class<? extends FragmentActivity> cls) {
        startActivity(cls, null);
    }

    /**
     * The page kind is passed to WebViewActivity under the "WEB_VIEW" extra.
     */
    public void startWebView(int typeWeb) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("WEB_VIEW", typeWeb);
        context.startActivity(intent);
    }

    /**
     * checkActionInBack返回true时调用，默认finish当前activity
     */
    protected void actionInBack() {
        // Default interception finishes the whole host activity; subclasses override it for custom
        // back handling.
        finishActivity();
    }

    /**
     * Both customBackFragment and onKeyDownChild check this; the default false leaves back
     * handling to the activity.
     */
    protected boolean checkActionInBack() {
        return false;
    }

    /**
     * Shared by onCreateOptionsMenu and the useSelfMenu path in initToolbar.
     */
    protected int getMenuLayoutResId() {
        return R.menu.menu_base;
    }

    /**
     * 是否让toolbar加载自身的菜单
     */
    public boolean useSelfMenu() {
        return false;
    }

    protected int toolbarLeftIcon() {
        return R.drawable.common_arrows_left;
    }

    protected abstract void initView();

    protected void initData() {

    }

    /**
     * Inflating against the activity content view gives the view layout params from that parent
     * without attaching it; setNoMoreDataFootView later casts those params to
     * FrameLayout.LayoutParams.
     */
    protected View inflate(int layoutId) {
        return context.getLayoutInflater().inflate(layoutId, (ViewGroup) context.findViewById(android.R.id.content), false);
    }

    protected void initFragments(Bundle savedInstanceState) {

    }

    /**
     * Requires a view with id contentFrame in this fragment's layout to host the child fragment.
     */
    public void loadRootFragment(SupportFragment toFragment) {
        super.loadRootFragment(R.id.contentFrame, toFragment);
    }

    public void loadRootFragment(SupportFragment toFragment, boolean addToBackStack, boolean allowAnimation) {
        super.loadRootFragment(R.id.contentFrame, toFragment, addToBackStack, allowAnimation);
    }

    protected RelativeLayout mLayoutToolbarEdit;
    private TextView mTxtSelectedNum;
    private TextView mTxtSelectAll;


    /**
     * Lazily finds the edit-mode toolbar and its two text views; if the container is missing, the
     * text fields stay null and the event handlers skip their updates.
     */
    private void initEditToolbar() {
        if (this.mLayoutToolbarEdit == null) {
            this.mLayoutToolbarEdit = mRootView.findViewById(R.id.layout_toolbar_edit);
        }

        if (this.mLayoutToolbarEdit == null) {
            LogUtils.i("mLayoutToolbarEdit == null");
            return;
        }

        if (this.mTxtSelectedNum == null) {
            this.mTxtSelectedNum = this.mLayoutToolbarEdit.findViewById(R.id.txt_edit_center);
        }

        if (this.mTxtSelectAll == null) {
            this.mTxtSelectAll = this.mLayoutToolbarEdit.findViewById(R.id.txt_edit_right);
        }
    }

    /**
     * Ignored until the edit toolbar has been found through setEditToolbarVisible.
     */
    public void setEditToolbarSelectAllTxt(int resId) {
        if (this.mTxtSelectAll != null) {
            this.mTxtSelectAll.setText(resId);
        }
    }

    /**
     * Every registered fragment receives this event, so only the visible one reacts. For example,
     * selectedNum 3 is formatted into the count string, while 0 restores the tip text and resets
     * the right button to "select all"; changeBottom then runs in either case.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setTxtSelectedNum(SelectedNumChangeEvent selectedNumChangeEvent) {
        if (!isSupportVisible()) return;
        LogUtils.i("event " + TAG);
        if (this.mTxtSelectedNum != null) {
            if (selectedNumChangeEvent.selectedNum == 0) {
                this.mTxtSelectedNum.setText(getString(R.string._wxj_txt_selectfile_tip));
                this.mTxtSelectAll.setText(R.string.select_all);
            } else {
                String str = String.format(getString(R.string._wxj_txt_select_num), selectedNumChangeEvent.selectedNum);
                this.mTxtSelectedNum.setText(str);
            }
        }
        changeBottom(selectedNumChangeEvent);
    }

    /**
     * Hook for subclasses to update their bottom bar from the same selection count.
     */
    protected void changeBottom(SelectedNumChangeEvent selectedNumChangeEvent) {

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setTxtSelectAll(SelectAllEvent selectAllEvent) {
        if (!isSupportVisible()) return;
        LogUtils.i("event" + TAG);
        if (this.mTxtSelectAll != null) {
            MethodUtils.setSelectAll(this.mTxtSelectAll, selectAllEvent.isSelectedAll);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setEditToolbarVisible(EditToolbarVisibleEvent editToolbarVisibleEvent) {
        if (!isSupportVisible()) return;
        LogUtils.i("event" + TAG);
        // Forwards to the boolean overload, which subclasses can also call directly.
        setEditToolbarVisible(editToolbarVisibleEvent.isVisible);
    }

    protected void setEditToolbarVisible(boolean isVisible) {
        // Done here so the edit toolbar views are found the first time it is shown.
        initEditToolbar();
        if (this.mLayoutToolbarEdit != null) {
            MethodUtils.setVisible(this.mLayoutToolbarEdit,isVisible);
        }
    }

    @Event({R.id.layout_network_setting, R.id.txt_edit_left, R.id.txt_edit_right})
    private void onNewClick(View view) {
        if(ViewClickUtil.isFastDoubleClick(view.getId(), 300L)){
            return;
        }
        switch (view.getId()) {
            // 无网络
            case R.id.layout_network_setting:
                CMOsUtils.openWifiSetting(context);
                break;
            // 取消选择
            case R.id.txt_edit_left:
                EventBus.getDefault().post(new MenuExitEditStatusEvent());
                break;
            // 全选/取消全选
            case R.id.txt_edit_right:
                EventBus.getDefault().post(new MenuSelectAllEvent());
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        System.out.println("==1==="+item.getTitle()+" "+item.getItemId());
        // Handled items return true to consume the tap. Selection, list type and sort only post
        // events, with showUploadTime passed along for sorting; ids not listed fall through to the
        // default handling.
        switch (item.getItemId()) {
            case R.id.search:
                startSearch();
                return true;
            case R.id.item_scan:
                MethodUtils.onUMengEvent(context, "EVENT_312");
                toScanPage(false);
                return true;
            case R.id.add_dir:
                showAddDirDialog(false);
                return true;
            case R.id.select_item://选择
                EventBus.getDefault().post(new MenuEnterEditStatusEvent());
                return true;
            case R.id.list_type:
                EventBus.getDefault().post(new MenuListTypeEvent());
                return true;
            case R.id.item_tran:
                TransferActivity.startActivity(context, false);
                return true;
            case R.id.sort_type:
                EventBus.getDefault().post(new MenuSortTypeEvent(showUploadTime));
                return true;
            case R.id.add_label:
                showAddLabelDialog();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Requests camera permission through the helper; once granted it opens the scanner and, if
     * close is true, finishes the host activity afterwards. A denial does nothing.
     */
    protected void toScanPage(boolean close) {
        XXPermissionsHelper.permissionsCamera(context, new XXPermissionsHelper.OnPermissionBack() {
            @Override
            public void hasPermission() {
                startActivity(CaptureActivity.class);
                if (close) {
                    finishActivity();
                }
            }

            @Override
            public void noPermission(boolean isfirst) {
            }

        }, true);
    }

    /**
     * With no argument, the search uses this fragment's own argument bean.
     */
    protected void startSearch() {
        startSearch(getClassBean());
    }

    protected void startSearch(ClassficationBean classficationBean) {
        startSearch(classficationBean, new SearchBean());
    }

    protected void startSearch(ClassficationBean classficationBean, SearchBean searchBean) {
        try {
            // MainFragment and beans opened from the share page go to the share search activity.
            // Other pages set the search flags on a clone and push a SearchFragment onto this
            // fragment's stack.
            if(this instanceof MainFragment || classficationBean.formSharePage){//共享搜索
                startShareSearch();
            }else{
                ClassficationBean searchClassBean = classficationBean.clone();
                searchClassBean.isSearch = true;
                searchClassBean.mSearchBean = searchBean;
                SearchFragment searchFragment = SearchFragment.newInstance(searchClassBean, false);
                start(searchFragment);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
            showToast(R.string._exception_unknown);
        }

    }

    //共享搜索
    protected void startShareSearch(){
        // Builds a new share-type bean whose search looks for shared files, and passes it to
        // SearchActivity under "DATA".
        LogUtils.d("开始共享文件搜索!!!");
        ClassficationBean sharebean = new ClassficationBean(Constants.CFileType.SHARE, R.drawable.menu_search, MethodUtils.getString(R.string.string_share), LocalDataProvider.SortId.SHARE_SORTID, LocalDataProvider.SectionId.custom, null);
        sharebean.isSearch = true;
        SearchBean shareSearchBean = new SearchBean();
        shareSearchBean.findFileType = Constants.FindFileType.share;
        sharebean.mSearchBean = shareSearchBean;
        Bundle bundle = new Bundle();
        bundle.putSerializable("DATA", sharebean);
        startActivity(SearchActivity.class,bundle);
    }

    public void toHomeTabDiskSearch(Context context, ClassficationBean classificationBean, String diskSerial){
        // Changes the caller's bean in place by setting the search flags and a new file-name
        // SearchBean bound to diskSerial, then launches SearchActivity with "homeTab" true using
        // the given context, not the field.
        LogUtils.d("开始磁盘文件搜索!!!diskSerial："+diskSerial);
        classificationBean.isSearch = true;
        classificationBean.isSomeDay = true;
        SearchBean searchBean = new SearchBean();
        searchBean.findFileType = Constants.FindFileType.fileName;
        classificationBean.mSearchBean = searchBean;
        classificationBean.mSearchBean.diskSerial = diskSerial;
        Bundle bundle = new Bundle();
        bundle.putSerializable("DATA", classificationBean );
        bundle.putBoolean("homeTab", true );
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 设置标签
     */
    protected void showAddLabelDialog() {
        // The entered name is only posted as AddLabelEvent; whichever page subscribes performs the
        // creation, and the dialog shows the not-empty tip for blank input.
        EditFileNameDialog mEditionDialog = new EditFileNameDialog(context, "", newName -> {
            EventBus.getDefault().post(new AddLabelEvent(newName));
        });
        mEditionDialog.setMyTitle(MethodUtils.getString(R.string._create_dir_tag_name_dialog_tip));
        mEditionDialog.setHint(MethodUtils.getString(R.string._create_dir_tag_name_dialog_tip));
        mEditionDialog.setNotEmptyTip(MethodUtils.getString(R.string.edit_label_not_null));
        mEditionDialog.show();
    }

    public void showAddDirDialog(boolean showTime) {
        // -1 is passed through as the event's dirId when no directory id is given.
        showAddDirDialog(showTime, -1);
    }

    public void showAddDirDialog(boolean showTime, int dirId) {
        // The name, showTime and dirId travel together in one AddDirEvent for a subscriber to act
        // on.
        EditFileNameDialog mEditionDialog = new EditFileNameDialog(context, "", newName -> {
            AddDirEvent addDirEvent = new AddDirEvent(newName, showTime);
            addDirEvent.dirId = dirId;
            EventBus.getDefault().post(addDirEvent);
        });
        mEditionDialog.setMyTitle(MethodUtils.getString(R.string.add_dir_title));
        mEditionDialog.setHint(MethodUtils.getString(R.string.add_dir_hint));
        mEditionDialog.setNotEmptyTip(MethodUtils.getString(R.string.add_dir_hint));
        mEditionDialog.show();
    }

    protected void showRenameLabel(CMLabel cmLabel, OnUpdateListener onUpdateListener) {
        try {
            // The dialog is pre-filled with the label's current name and hands the result to the
            // caller's listener; failures, including a null label, are only logged.
            EditFileNameDialog mEditionDialog = new EditFileNameDialog(context, cmLabel.name, onUpdateListener);
            mEditionDialog.setMyTitle(MethodUtils.getString(R.string._set_dir_tag_name_dialog_tip));
            mEditionDialog.setHint(MethodUtils.getString(R.string._set_dir_tag_name_dialog_tip));
            mEditionDialog.setNotEmptyTip(MethodUtils.getString(R.string.edit_label_not_null));
            mEditionDialog.show();
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * 设置item图标显示
     */
    protected void setIconEnable(Menu menu, boolean enable) {
        try {
            // Only a MenuBuilder can show optional icons; other Menu types are left unchanged.
            if (menu instanceof MenuBuilder) {
                ((MenuBuilder) menu).setOptionalIconsVisible(enable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showSortTypeDialog(int currentType, SingleChoicePop.OnSingleChoiceItemClickListener onSingleChoiceItemClickListener) {
        // Marks currentType as selected and reports the user's choice to the given listener;
        // showListTypeDialog works the same way with the list-type popup.
        SortTypePop sortTypePop = new SortTypePop(context);
        sortTypePop.setCurrentType(currentType);
        sortTypePop.setOnSingleChoiceItemClickListener(onSingleChoiceItemClickListener);
        sortTypePop.showPopupWindow();
    }

    protected void showListTypeDialog(int currentType, SingleChoicePop.OnSingleChoiceItemClickListener onSingleChoiceItemClickListener) {
        ListTypePop listTypePop = new ListTypePop(context);
        listTypePop.setCurrentType(currentType);
        listTypePop.setOnSingleChoiceItemClickListener(onSingleChoiceItemClickListener);
        listTypePop.showPopupWindow();
    }


    /**
     * 1.设置菜单项显示隐藏
     *
     * @param menu        菜单
     * @param menuitemId  子项
     * @param isShowOrHid 显示/隐藏
     */
    public void setMenuItemVisible(Menu menu, int menuitemId, boolean isShowOrHid) {
        try {
            // Ids not present in the menu are ignored, so one rule set can be applied to different
            // menu resources.
            MenuItem menuItem = menu.findItem(menuitemId);
            if (menuItem != null) {
                menuItem.setVisible(isShowOrHid);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }

    public void showToast(int resId) {
        // Skips the toast once the activity is finishing or destroyed.
        if (!context.isFinishing() && !context.isDestroyed()) {
            MethodUtils.showToast(context, MethodUtils.getString(resId));
        }
    }

    public void showToast(String msg) {
        if (!context.isFinishing() && !context.isDestroyed()) {
            MethodUtils.showToast(context, msg);
        }
    }

    protected int getColor(int i) {
        return MethodUtils.getColor(i);
    }

    protected int getDimen(int i) {
        // The dimension is truncated to int, not rounded.
        return (int) MethodUtils.getDimension(i);
    }

    protected int dp2px(int i) {
        return CMDimenUtils.dp2px(context, i);
    }

    public void replaceLoadRootFragment(SupportFragment toFragment) {
        // Swaps the root child in contentFrame without a back-stack entry or animation.
        super.loadRootFragment(R.id.contentFrame, toFragment, false, false);
    }

    protected void setVisible(View view, boolean isVisible) {
        MethodUtils.setVisible(view, isVisible);
    }

    /**
     * 从Arguments中获取分类Bean
     */
    protected ClassficationBean getClassBean() {
        // Reads the bean stored under "getFileListFromClassType"; returns null if absent. For
        // PICTURE beans with type 1, each call overwrites column with the saved picture display
        // mode, which changes the argument bean itself.
        ClassficationBean bean = (ClassficationBean) getArguments().getSerializable("getFileListFromClassType");
        if (bean != null && bean.getClassficationType() == Constants.CFileType.PICTURE && bean.type == 1) {
            bean.column = MenuActionCloseProvider.getPicShowType();
        }
        return bean;
    }


    protected boolean isSafetyBoxMain() {
        // Compares the argument bean's type; a missing bean counts as false here and in
        // isSafetyBoxAdd.
        ClassficationBean bean = getClassBean();
        if (bean != null && bean.getClassficationType() == Constants.CFileType.SAFETYBOX_TYPE) {
            return true;
        }

        return false;
    }

    protected boolean isSafetyBoxAdd() {
        ClassficationBean bean = getClassBean();
        if (bean != null && bean.getClassficationType() == Constants.CFileType.SAFETYBOX_TYPE_ADD) {
            return true;
        }

        return false;
    }

    protected void showDeleteFile(int selectedNum, UpdateData updateData) {
        // The selected count is formatted into the tip; the dialog has an empty title and calls
        // updateData on confirm. The ignore and label variants below work the same way with their
        // own texts.
        String tip = String.format(getResources().getString(R.string._delete_file_dialog_tip), selectedNum);
        new ConfirmDialog(context, "", tip, updateData).show();
    }

    protected void showIgnoreFile(int selectedNum, UpdateData updateData) {
        String tip = String.format(getResources().getString(R.string._ignore_file_dialog_tip), selectedNum);
        new ConfirmDialog(context, "", tip, updateData).show();
    }


    protected void showDeleteLabel(int selectedNum, UpdateData updateData) {
        String tip = String.format(getResources().getString(R.string._delete_label_dialog_tip), selectedNum);
        new ConfirmDialog(context, "", tip, updateData).show();
    }

    protected void showSingleConfirmDialog(String tip, UpdateData updateData) {
        // Single-button variant whose button reads "confirm".
        new ConfirmDialog(context, "", tip, updateData, true, getStr(R.string.confirm)).show();
    }

    public void showConfirmDialog(int resId, UpdateData updateData) {
        showConfirmDialog(resId, 0, updateData);
    }

    protected void showConfirmDialog(int resId, int num, UpdateData updateData) {
        String tip = null;
        // Extra format arguments are ignored by String.format, so a resource without a placeholder
        // shows as-is; a format error or empty result falls back to the generic confirm tip.
        try {
            tip = String.format(getResources().getString(resId), num);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
        if(TextUtils.isEmpty(tip)){
            tip = getStr(R.string.confirm_tip);
        }
        new ConfirmDialog(context, "", tip, updateData).show();
    }

    public String getStr(int resId) {
        return MethodUtils.getString(resId);
    }

    protected void setFullScreen(boolean isFullScreen) {
        setFullScreen(isFullScreen, true);
    }

    public void setmBottomBar(CMBottomBar cmBottomBar) {
        this.mBottomBar = cmBottomBar;
    }

    protected void setFullScreen(boolean isFullScreen, boolean isAnim) {
        // Full screen hides the toolbar and bottom bar and gives a transparent status bar with
        // light icons. Leaving it shows both bars in white with dark icons, then shows the views
        // again. mBottomBar is only set through setmBottomBar.
        this.fullScreen = isFullScreen;

        if (isFullScreen) {
            setVisible(mToolbar, false);

            setVisible(mBottomBar, false);

            ImmersionBar.with(this)
                    .statusBarView(R.id.view_filebrowser_status_bar)
                    .transparentStatusBar()
                    .navigationBarColor(R.color.black)
                    .statusBarDarkFont(false)
                    .init();
        } else {
            ImmersionBar.with(this)
                    .statusBarView(R.id.view_filebrowser_status_bar)
                    .hideBar(BarHide.FLAG_SHOW_BAR)//显示状态栏和导航栏
                    .statusBarColor(R.color.white)
                    .navigationBarColor(R.color.white)
                    .statusBarDarkFont(true)
                    .init();

            setVisible(mToolbar, true);

            setVisible(mBottomBar, true);
        }
    }

    /**
     * 作为假的statusBar使用
     */
    private View mFakeStatusBar;

    protected void setFakeBarVisible(boolean isVisble) {
        // Sets the view's height to the status bar height on every call before toggling its
        // visibility.
        if (mFakeStatusBar == null) {
            mFakeStatusBar = mRootView.findViewById(R.id.view_fake_status_bar);
        }
        if (mFakeStatusBar != null) {
            mFakeStatusBar.getLayoutParams().height = WorkApp.statusBarHeight;
        }
        setVisible(mFakeStatusBar, isVisble);
    }

    public boolean hasOpCode() {
        // Without an operate code, opens the create-code page and returns false so the caller can
        // stop its action.
        if (!WorkApp.hasOperateCode) {
            DMBaseBottomActivity.startActivity(context, OperateCodeFragment.newInstance(false, false, true), getStr(R.string._txt_create_operate_code), true);
        }
        return WorkApp.hasOperateCode;
    }

    protected Type[] getTypeArguments() {
        // 通过getGenericSuperclass()获得带有泛型的父类
        // Type是 Java 编程语言中所有类型的公共高级接口。它们包括原始类型、参数化类型、数组类型、类型变量和基本类型。
        ParameterizedType parameterizedType = (ParameterizedType) getClass().getGenericSuperclass();

        // getActualTypeArguments获取参数化类型的数组
        // 泛型的参数可能有多个所以返回的是一个数组
        return parameterizedType.getActualTypeArguments();
    }

    protected <T> Class<T> getTypeArgument(int index) {
        // Unchecked cast: a type argument that is itself parameterized, such as List<A>, is not a
        // Class and fails here.
        return (Class<T>) (getTypeArguments()[index]);
    }

    protected <T> T getObj(Class<T> clz) {
        try {
            // Needs an accessible no-argument constructor; any reflective failure is logged and
            // yields null.
            return clz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
            return null;
        }
    }

    protected <T> T getObj(int index) {
        return getObj(getTypeArgument(index));
    }

    protected String[] getStringArray(int resId) {
        return WorkApp.workApp.getResources().getStringArray(resId);
    }

    /**
     * Colours each matching item's whole title. Indices are bounded by menu size, so with 5 ids
     * and a 3-item menu only the first 3 ids are looked up; a null menu returns at once.
     */
    protected void changeItemColor(int[] menuItemIds, Menu menu, int colorId) {
        if(menu == null){
            return;
        }
        for (int i = 0; i < menuItemIds.length; i++) {
            if (i < menu.size()) {
                MenuItem tm = menu.findItem(menuItemIds[i]);
                if(tm != null){
                    SpannableString ss = new SpannableString(tm.getTitle());
                    ss.setSpan(new ForegroundColorSpan(getColor(colorId)), 0, ss.length(), 0);
                    tm.setTitle(ss);
                }
            }
        }
    }

    protected void refreshMenu(Menu menu) {
        // Uses this fragment's argument bean, so it needs those arguments. Each visibility rule
        // depends on the bean's type, and later rules can override earlier ones.
        ClassficationBean classFicationBean = getClassBean();
        if (classFicationBean.isSomeDay || classFicationBean.getClassficationType() == Constants.CFileType.RECENT) {//只保留返回键
            setMenuItemVisible(menu, R.id.sort_type, false);
        } else {
            setMenuItemVisible(menu, R.id.sort_type, true);
        }


        if (isSafetyBoxMain()) {
            // The add entry is shown only at the top level, where dirId is 0.
            setMenuItemVisible(menu, R.id.menu_satefybox_add, classFicationBean.dirId == 0);
        }

        if (classFicationBean.getClassficationType() != Constants.CFileType.PICTURE) {
            setMenuItemVisible(menu, R.id.list_type, false);
        } else {
            setMenuItemVisible(menu, R.id.list_type, true);
        }

        if (classFicationBean.getClassficationType() != Constants.CFileType.ALL_TYPE) {
            setMenuItemVisible(menu, R.id.add_dir, false);
        } else {
            setMenuItemVisible(menu, R.id.add_dir, true);
        }

        if (classFicationBean.getClassficationType() != Constants.CFileType.ALL_TYPE) {
            setMenuItemVisible(menu, R.id.item_tran, false);
        } else {
            setMenuItemVisible(menu, R.id.item_tran, true);
        }

        switch (classFicationBean.getClassficationType()) {
            case Constants.CFileType.SDCARD:
            case Constants.CFileType.USB:
            case Constants.CFileType.RECENT:
            case Constants.CFileType.TEMP_DIR:
                setMenuItemVisible(menu, R.id.search, false);
                break;
            default:
                setMenuItemVisible(menu, R.id.search, true);
                break;
        }

        // The bean's hiddenSearch flag overrides the type-based search visibility above.
        if (classFicationBean.hiddenSearch) {
            setMenuItemVisible(menu, R.id.search, false);
        }

        // Runs last because it counts the visibility results of the rules above.
        setMenuShowAsAction(menu);
    }

    protected void setMenuShowAsAction(Menu menu) {
        // Counts visible and enabled items; with 3 or fewer (e.g. 2), the sort item, or add_dir
        // for type 9, and the list-type item are pinned to the bar with icons. With 4 or more,
        // nothing is changed.
        if (menu != null && menu.size() > 0) {
            int menuCount = 0;
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).isVisible() && menu.getItem(i).isEnabled()) {
                    menuCount++;
                }
            }
            if (menuCount <= 3) {
                MenuItem listType = menu.findItem(R.id.list_type);
                MenuItem tempSortType;
                if (9 == getClassBean().getClassficationType()) {
                    //私人文件的排序换成新建文件夹
                    tempSortType = menu.findItem(R.id.add_dir);
                    if (tempSortType != null) {
                        tempSortType.setIcon(R.drawable.menu_nav_newfile);
                    }
                } else {
                    tempSortType = menu.findItem(R.id.sort_type);
                    if (tempSortType != null) {
                        tempSortType.setIcon(R.drawable.menu_order);
                        MethodUtils.menuIconColor(tempSortType);
                    }
                }
                if (tempSortType != null) {
                    tempSortType.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                }
                if (listType != null) {
                    listType.setIcon(R.drawable.menu_display);
                    listType.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                }
            }
        }
    }

    public <T> void postDelayEvent(T t){
        // Posts the event through EventBus 400 ms later using xUtils' task scheduler.
        x.task().postDelayed(() -> {
            EventBus.getDefault().post(t);

        }, 400);
    }

    public void startFileBrowser() {
        Bundle bundle = new Bundle();
        ClassficationBean fd = getClassBean();
        bundle.putSerializable("getFileListFromClassType", fd);
        // A fresh timestamp is passed as "pageTag" together with this fragment's argument bean.
        TAG_TIME = System.currentTimeMillis();
        bundle.putLong("pageTag", TAG_TIME);
        startActivity(FileBrowserActivity.class, bundle);
    }

    protected String formatStr(int strId, Object... args) {
        // The string resource is used as the format pattern; argument count and types must match
        // its placeholders.
        String format = getStr(strId);
        return String.format(format, args);
    }

    public void sendBroadcast(String receiverType) {
        // Delegates to MethodUtils with the given type string; sendRefreshAction uses
        // "RefreshPageEvent".
        MethodUtils.sendBroadcastReceiver(context, receiverType);
    }

    public void sendRefreshAction(){
        sendBroadcast("RefreshPageEvent");
    }

    /**
     * Inner class, so it holds this fragment and forwards every matching broadcast to onMyReceive.
     */
    class FragmentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onMyReceive(context, intent);
        }
    }

    protected void onMyReceive(Context context, Intent intent) {

    }

    protected IntentFilter initReceiverFilter() {
        // Default null means no receiver is registered in onCreateView.
        return null;
    }

    public void onUMengEvent(String eventId) {
        MethodUtils.onUMengEvent(context, eventId);
    }

    protected void activityFinish() {
        // Goes through getActivity() rather than the context field and skips an activity already
        // finishing; finishActivity uses _mActivity instead.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetWorkChangeEvent(NetWorkChangeEvent netWorkChangeEvent) {
        // Hidden fragments skip this and refresh the banner in initToolbar when they become
        // visible again.
        if (!isSupportVisible()) {
            LogUtils.d("不可见不处理" + TAG);
            return;
        }

        checkNetWork(netWorkChangeEvent.netWorkState);
    }

    protected void checkNetWork(int netWorkState) {
        if (this.mNetWorkLayout == null) {
            this.mNetWorkLayout = mRootView.findViewById(R.id.layout_network_setting);
        }
        if (this.mNetWorkLayout != null) {
            // Only the value -1 shows the banner; any other state hides it.
            this.mNetWorkLayout.setVisibility(netWorkState == -1 ? View.VISIBLE : View.GONE);
        }

    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onGetDeviceIdEvent(GetDeviceIdEvent getDeviceIdEvent) {
        if (getDeviceIdEvent == null) {
            LogUtils.i("event is null!!!");
            return;
        }
        EventBus.getDefault().removeStickyEvent(getDeviceIdEvent);
        cc.cume.usb.device.utils.LogUtils.d("onGetDeviceIdEvent");
        ReturnReq returnReq = getDeviceIdEvent.data;
        if (returnReq != null && returnReq.code == 1) {
            String deviceId = returnReq.deviceId;
            if (!StringUtils.isEmptyOrNull(deviceId) && deviceId.equals(WorkApp.getDeviceModel().getDeviceId())) {
                UsbManager.getInstance().setCanCopyFile(true);
                Intent intent = new Intent(context, DeviceActivity.class);
                startActivity(intent);
                return;
            }
        }
        UsbManager.getInstance().setCanCopyFile(false);
    }

    @Override
    public void onAttach(Context context) {
        LanguageUtils languageUtils = new LanguageUtils();
        // Wraps the context with the saved language before the framework attaches it, so this
        // fragment's resources follow the app language.
        context = languageUtils.setLanguage(context, LocalDataProvider.getInstance().getLanguageCode());
        super.onAttach(context);
    }

    public void finishActivity() {
        // Finishes the host activity if attached; otherwise does nothing.
        if (_mActivity != null) {
            _mActivity.finish();
        }
    }

    public void hintKeyBoard() {
        //拿到InputMethodManager
        InputMethodManager imm =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        //如果window上view获取焦点 && view不为空
        if (imm != null && imm.isActive() && getActivity().getCurrentFocus() != null
                && getActivity().getCurrentFocus().getWindowToken() != null) {
            //拿到view的token 不为空
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public boolean onKeyDownChild(int keyCode, KeyEvent event) {
        // Returns true to consume the back key only when the subclass intercepts back; every other
        // key, or an unclaimed back, returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (checkActionInBack()) {
                actionInBack();
                return true;
            }

        }
        return false;
    }


    protected OpenFileUtils openFileUtils() {
        // Created on first use with the activity context and reused afterwards.
        if (openFileUtils == null) {
            openFileUtils = new OpenFileUtils(context);
        }
        return openFileUtils;
    }

    /**
     * Returning 0 means no override; this default applies to the footer background here and to its
     * height in noMoreDataHeight.
     */
    protected int noMoreDateFootViewBg() {
        return 0;
    }

    /**
     * Reported to the floating projection service in onSupportVisible.
     */
    protected boolean isShowProjectionFloatView() {
        return true;
    }

    protected int noMoreDataHeight() {
        return 0;
    }

    protected void setNoMoreDataFootView(BaseQuickAdapter baseQuickAdapter, boolean isNoMoreData, boolean showNoMoreDataText, boolean isContentView) {
        // The footer is removed when there is neither a no-more-data state nor a request for the
        // text, or when the page is not in its content state. Otherwise it is created and added
        // once; a footer that already exists is not updated, so a later change to
        // showNoMoreDataText has no effect until it has been removed.
        if ((!isNoMoreData && !showNoMoreDataText) || !isContentView) {
            if (noMoreDateFootView != null) {
                baseQuickAdapter.removeFooterView(noMoreDateFootView);
                baseQuickAdapter.notifyDataSetChanged();
                noMoreDateFootView = null;
            }
        } else {
            if (noMoreDateFootView == null) {
                noMoreDateFootView = inflate(R.layout.view_list_end_flootview);
                int topLineColor = noMoreDateFootViewBg();
                if (topLineColor != 0) {
                    noMoreDateFootView.setBackgroundColor(getColor(topLineColor));
                }
                if (showNoMoreDataText) {
                    // Reveals the footer's text view only when text is requested.
                    noMoreDateFootView.findViewById(wspeer.R.id.text).setVisibility(View.VISIBLE);
                }
                try {
                    if (noMoreDataHeight() != 0) {
                        // The cast relies on the FrameLayout params that inflate() produced; any
                        // failure is caught and the layout's height is kept.
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) noMoreDateFootView.getLayoutParams();
                        layoutParams.height = noMoreDataHeight();
                        noMoreDateFootView.setLayoutParams(layoutParams);
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                baseQuickAdapter.addFooterView(noMoreDateFootView);
                baseQuickAdapter.notifyDataSetChanged();
            }
        }
    }

    public SupportActivity getSupportActivity() {
        return context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calling the hook lets the subclass set up its bar; the returned flag is stored for
        // teardown and for onSupportVisible.
        userImmersionBar = usedImmersionBar();
    }

    protected boolean usedImmersionBar() {
        return false;
    }

    public boolean autoBusRegister() {
        // Returning false turns off automatic registration in both modes, leaving the subclass to
        // call eventBusRegister itself.
        return true;
    }

    protected int getContentView() {
        // The layout inflated in onCreateView; subclasses supply their own.
        return R.layout.fragment_base;
    }

    public boolean isAlaways() {
        // True ties subscription to the view lifecycle, from onCreateView to onDestroyView; false
        // ties it to onStart and onStop.
        return false;
    }

    public String titleName() {
        return "";
    }

    public void updateView() {
    }

    /** 单独处理界面内显示的showMultiStateView/MultiStateView */
    protected void showMultiStateView(boolean isFailure, MultiStateView multiStateView, BaseQuickAdapter baseQuickAdapter, boolean checkDeviceAndDisk, boolean onlyShowFileContent) {
        // Any data, or onlyShowFileContent, shows the content. An empty list then picks a message
        // in this order: no network, handshake in progress, device offline, then the disk checks.
        // For example, a failure with the network up, no check running and the device online, with
        // checkDeviceAndDisk, two disks and diskSerial matching a mounting disk, shows that disk's
        // name in brackets.
        if (multiStateView == null || baseQuickAdapter == null) {
            return;
        }
        if (baseQuickAdapter.getData().size() != 0 || onlyShowFileContent) {
            multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
            return;
        }

        if (isFailure) {
            if (WorkApp.isNoNetWork()) {
                multiStateView.setEmptyStateAndContentOnce(R.drawable.empty_page_404, MethodUtils.getString(R.string.no_networking));
                return;
            } else if (InfoTransLogic.getInstance().isChecking()) {//握手过程中
                multiStateView.setEmptyStateAndContentOnce(R.drawable.empty_page_device_error,
                        MethodUtils.getString(R.string.device_network_status_checking), true);
                return;
            } else if (!CMDeviceUtils.isOnline()) {//离线
                multiStateView.setEmptyStateAndContentOnce(R.drawable.empty_page_device_error, MethodUtils.getString(R.string._device_offline_toast));
                return;
            }
            if (checkDeviceAndDisk && WorkApp.isNotFirstDevice() && isFailure) {
                // The disk checks first look for zero disks, then for an empty disk-info list,
                // then for the disk this page belongs to being mounted.
                if (CMDeviceUtils.getDeviceInfo2().diskNum <= 0) {
                    multiStateView.setEmptyStateAndContentOnce(R.drawable.empty_page_device_error, MethodUtils.getString(R.string.no_disk_empty_content));
                    return;
                } else if (CMDeviceUtils.getDeviceInfo2().getDiskInfo().isEmpty()) {
                    multiStateView.setEmptyStateAndContentOnce(R.drawable.empty_page_device_error, MethodUtils.getString(R.string.need_format_content));
                    return;
                } else {
                    if (!StringUtils.isEmptyOrNull(diskSerial)) {
                        for (DiskInfoBean diskInfoBean : CMDeviceUtils.getDeviceInfo2().getDiskInfo()) {
                            //数据盘
                            if (diskInfoBean.getSerialNo().equals(diskSerial) && diskInfoBean.isDiskMounting()) {
                                multiStateView.setEmptyStateAndContentOnce(R.drawable.empty_page_disk_error, MethodUtils.getString(R.string.format_to_disk_Mounting, "【" + diskInfoBean.getName() + "】"));
                                return;
                            }
                        }
                    }
                }
            }
        }
        // Reached when no specific message applies: ERROR for a failure, EMPTY for a load that
        // succeeded but returned no items.
        multiStateView.setViewState(isFailure ? MultiStateView.ViewState.ERROR : MultiStateView.ViewState.EMPTY);
    }
}
