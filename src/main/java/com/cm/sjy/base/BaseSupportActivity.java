/*
 * Base activity that builds each screen's frame and drives its setup and lifecycle. onCreate wraps
 * the subclass layout from getContentView in a full-size FrameLayout, finds the toolbar views and
 * styles the status bar. It then calls the hooks in a fixed order: parseBundle, initFragments,
 * initView, initData. After that it registers an optional broadcast receiver, a connectivity
 * receiver and EventBus. EventBus lives for the whole activity when isAlaways is true, otherwise
 * only from onStart to onStop. Analytics page tracking is coordinated with fragments through the
 * static WorkApp.isInUmenFragment flag, and touches outside focused text fields hide the keyboard.
 */
package com.cm.sjy.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.data.source.remote.upload.AutoUploadTasks;
import com.cm.sjy.event.RepeatStateEvent;
import com.cm.sjy.event.ScreenLightEvent;
import com.cm.sjy.push.UPushMsgHandler;
import com.cm.sjy.ui.ikj.AudioPlayerManager;
import com.cm.sjy.utils.ActivityTranslucentAndroid8;
import com.cm.sjy.utils.CMOsUtils;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.KeyboardUtils;
import com.cm.sjy.utils.LanguageUtils;
import com.cm.sjy.utils.LocalDataProvider;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;
import com.jaeger.library.StatusBarUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import me.jessyan.autosize.AutoSizeCompat;
import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.x;

/**
 * Subclasses must implement initView; every other hook (parseBundle, initFragments, initData,
 * initReceiverFilter, isListenerNetWork, useSelfMenu, getContentView) has a default, so a subclass
 * overrides only what it needs.
 */
public abstract class BaseSupportActivity extends SupportActivity {
    protected Context context;
    /**
     * 是否刷新menu
     */
    protected boolean refreshMenu = true;
    /**
     * Holds the base class name only until onCreate replaces it with the runtime subclass's simple
     * name, so log lines name the concrete screen.
     */
    protected String TAG = BaseSupportActivity.class.getSimpleName();
    protected FrameLayout mVgToolbar;
    private TextView mTxtTitle;
    protected LinearLayout mLayout_title;
    protected Toolbar mToolbar;
    protected Bundle mBundle;
    /**
     * Looked up lazily by netWorkSetting; it stays null when the layout has no
     * layout_network_setting view, and connectivity changes then change no visibility.
     */
    ConstraintLayout mNetWorkLayout;
    private NetWorkStateReceiver mNetWorkStateReceiver;
    private ActivityReceiver mLocalBroadcastReceiver;
    private View mRootView;
    /**
     * Close-animation resource ids read from the theme in pendingTransitionStart and replayed in
     * finish; 0, the default when the theme defines none, makes overridePendingTransition use no
     * animation.
     */
    int activityCloseEnterAnimation = 0;
    int activityCloseExitAnimation = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the theme's close animations are captured for finish().
        pendingTransitionStart();
        ActivityTranslucentAndroid8.check(BaseSupportActivity.this);
        super.onCreate(savedInstanceState);
        // All setup shares one try block: an exception at any step is logged and the later steps
        // are skipped, so onDestroy checks each receiver for null before unregistering.
        try {
            AllActivity.addActivity(this);
            context = BaseSupportActivity.this;
            TAG = this.getClass().getSimpleName();
            WorkApp.getInstance().disPlayClassName = System.currentTimeMillis() + "";
            // The layout is inflated with no parent and then wrapped in a full-size FrameLayout,
            // so the root layout params from XML are not applied.
            View rootView = View.inflate(context, getContentView(), null);
            FrameLayout mContentView = new FrameLayout(context);
            mContentView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mContentView.addView(rootView);
            // The content must be set before initToolbar and the view injection below, because
            // both look views up by id inside this hierarchy.
            setContentView(mContentView);
            initToolbar(mContentView);
            StatusBarUtil.setColor(this, MethodUtils.getColor(R.color.white), 0);
            StatusBarUtil.setLightMode(this);
            // Screen light follows the auto-upload setting; onScreenLightEvent re-applies it
            // whenever that event is posted.
            CMOsUtils.setScreenLight(this, AutoUploadTasks.getInstance().isAutoUpload());
            // Binds the annotated views and @Event handlers, such as onNewClick, against the
            // content set above.
            x.view().inject(BaseSupportActivity.this);
            PushAgent.getInstance(context).onAppStart();

            Intent intent = getIntent();
            // getExtras returns null when the intent carries no extras, so parseBundle may receive
            // null and getClassBean guards for it.
            mBundle = intent.getExtras();
            parseBundle(mBundle);//获取Intent传过来的参数
            initFragments(savedInstanceState);
            initView();
            initData();
            IntentFilter filter = initReceiverFilter();
            // A receiver exists only when the subclass supplies a filter; onDestroy unregisters it
            // by the same null check.
            if (filter != null) {
                mLocalBroadcastReceiver = new ActivityReceiver();
                registerReceiver(mLocalBroadcastReceiver, filter);
                LogUtils.i(" registerReceiver");
            }

            if (isListenerNetWork()) {
                IntentFilter intentFilter = new IntentFilter();
                mNetWorkStateReceiver = new BaseSupportActivity.NetWorkStateReceiver();
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                context.registerReceiver(mNetWorkStateReceiver, intentFilter);
            }

            // Subscribers that must get events while stopped register here and unregister in
            // onDestroy; all others use the onStart and onStop pair.
            if (isAlaways())
                EventBus.getDefault().register(this);

            WorkApp.setLanguage(LocalDataProvider.getInstance().getLanguageCode());
        } catch (Exception e) {

            LogUtils.e(e.toString());
        }

    }

    protected String getStr(int id) {
        return MethodUtils.getString(id);
    }

    public boolean isAlaways() {
        return false;
    }

    /**
     * Reads the category passed under "getFileListFromClassType" and falls back to a new all-types
     * bean, so the result is never null and the null checks in the two safety-box tests always
     * pass.
     */
    protected ClassficationBean getClassBean() {
        ClassficationBean classBean = null;
        if (mBundle != null)
            classBean = (ClassficationBean) mBundle.getSerializable("getFileListFromClassType");
        if (classBean == null)
            classBean = new ClassficationBean(Constants.CFileType.ALL_TYPE,
                    R.drawable.home_all, Constants.ClassficationShowName.ALL_TYPE);

        return classBean;
    }

    protected boolean isSafetyBoxMain() {
        ClassficationBean classBean = getClassBean();
        return classBean != null && classBean.getClassficationType() == Constants.CFileType.SAFETYBOX_TYPE;
    }

    protected boolean isSafetyBoxAdd() {
        ClassficationBean classBean = getClassBean();
        return classBean != null && classBean.getClassficationType() == Constants.CFileType.SAFETYBOX_TYPE_ADD;
    }

    /**
     * Each view is looked up only while its field is still null, so a subclass may assign them
     * first. A null rootView falls back to mRootView. If no toolbar is found the method returns
     * early, leaving mLayout_title, the menu and the action bar untouched.
     */
    protected void initToolbar(View rootView) {
        View mView = rootView != null ? rootView : mRootView;
        if (mVgToolbar == null) {
            mVgToolbar = mView.findViewById(R.id.vg_toolbar);
        }
        if (mTxtTitle == null) {
            mTxtTitle = mView.findViewById(R.id.txt_title);
        }

        if (mToolbar == null) {
            mToolbar = mView.findViewById(R.id.toolbar);
        }
        if (mToolbar == null) {
            LogUtils.i(TAG + ":toolbar为空");
            return;
        }

        if (mLayout_title == null) {
            mLayout_title = mView.findViewById(R.id.layout_title);
        }

        // Only with refreshMenu set does the toolbar become the support action bar, which is what
        // lets onCreateOptionsMenu fill it.
        if (refreshMenu) {
            setSupportActionBar(mToolbar);
        }

        // The toolbar's menu is cleared before inflating so repeated initToolbar calls do not
        // stack duplicate items.
        if (useSelfMenu() && mToolbar != null) {
            if (mToolbar.getMenu() != null) {
                mToolbar.getMenu().clear();
            }
            mToolbar.inflateMenu(getMenuLayoutResId());
        }


        // The built-in title and up arrow are hidden because the title is shown in txt_title and
        // the back arrow is added by setBack.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        LogUtils.i(TAG + ":toolbar 创建");
    }

    /**
     * Inflating against android.R.id.content with attach false keeps the root's XML layout params
     * but leaves the view unattached for the caller to place.
     */
    protected View inflate(@LayoutRes int layoutResId) {
        final ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
        return getLayoutInflater().inflate(layoutResId, contentView, false);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getStr(titleId));
    }

    /**
     * mLayout_title is used without a null check, so this requires initToolbar to have found both
     * the toolbar and layout_title; the new wrap-content, left-gravity params move the title to
     * the toolbar's start.
     */
    public void setTitleLeft(int titleId) {
        setTitle(getStr(titleId));
        mLayout_title.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        Toolbar.LayoutParams lp = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.LEFT;
        mLayout_title.setLayoutParams(lp);

    }

    public void setV3TitleLeft(int titleId) {
        setV3TitleLeft(getStr(titleId));
    }

    public void setV3TitleLeft(String titleStr) {
        setV3Title(titleStr);
        mLayout_title.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        Toolbar.LayoutParams lp = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.LEFT;
        mLayout_title.setLayoutParams(lp);
    }

    public void setV3Title(int titleId) {
        setV3Title(getStr(titleId));
    }

    /**
     * A null or empty title shows as an empty string, and the call does nothing when the layout
     * has no txt_title view.
     */
    protected void setTitle(String titleStr) {
        if (TextUtils.isEmpty(titleStr)) {
            titleStr = "";
        }
        if (mTxtTitle != null) {
            mTxtTitle.setText(titleStr);
        }
    }

    /**
     * Unlike setTitle, this also forces a fixed dark color and an 18sp size, overriding whatever
     * the layout set.
     */
    protected void setV3Title(String titleStr) {
        if (TextUtils.isEmpty(titleStr)) {
            titleStr = "";
        }
        if (mTxtTitle != null) {
            mTxtTitle.setText(titleStr);
            mTxtTitle.setTextColor(Color.parseColor("#ff333333"));
            mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }
    }

    protected void setNavigationIcon(int icon) {
        if (mToolbar != null)
            mToolbar.setNavigationIcon(icon);
    }

    protected void clearNavigationIcon() {
        if (mToolbar != null)
            mToolbar.setNavigationIcon(null);
    }

    protected void setNavigationOnClickListener(View.OnClickListener listener) {
        if (mToolbar != null) {
            mToolbar.setNavigationOnClickListener(listener);
        }
    }


    /**
     * Hides an open soft keyboard before going back, so the keyboard does not stay over the
     * previous screen.
     */
    protected void setBack() {
        setNavigationIcon(R.drawable.common_arrows_left);
        setNavigationOnClickListener(v -> {
            if (KeyboardUtils.isOpen(context)) {
                KeyboardUtils.hideKeyboard(context, v);
            }
            onBackPressed();
        });
        if (mToolbar != null) {
            LogUtils.i(TAG + "初始化左上角按钮,具备返回键功能");
        }
    }

    public boolean useSelfMenu() {
        return false;
    }

    /**
     * Clearing first keeps a re-created options menu from holding the previous items twice; icons
     * are then forced visible in overflow.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(getMenuLayoutResId(), menu);
        LogUtils.i(TAG + "菜单 = " + menu.size());

        LogUtils.i("mToolbar = " + mToolbar);
        LogUtils.i("getSupportActionBar = " + getSupportActionBar());
        setIconEnable(menu, true);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only MenuBuilder can show optional overflow icons; any other Menu type is left as is.
     */
    protected void setIconEnable(Menu menu, boolean enable) {
        try {
            if (menu instanceof MenuBuilder) {
                MenuBuilder builder = (MenuBuilder) menu;
                builder.setOptionalIconsVisible(enable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void parseBundle(Bundle bundle) {

    }

    protected void onMyReceive(Context context, Intent intent) {

    }

    protected boolean usedTouchOutsideCloseEdit() {
        return false;
    }

    protected boolean customDealRepeatState(RepeatStateEvent moreSelectedEvent) {
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume resets the app badge count to 0.
        UPushMsgHandler.setBadge(context, 0);

        // Analytics page tracking runs only while no page is being tracked; onPause ends the
        // page started here.
        if (!WorkApp.isInUmenFragment) {
            MobclickAgent.onPageStart(getClass().getSimpleName());
            MobclickAgent.onResume(this);
            WorkApp.isInUmenFragment = true;
        }

        try {
            // The floating audio view is attached on resume and detached in onPause; Throwable is
            // caught so a player failure cannot break the lifecycle call.
            AudioPlayerManager.getInstance().attachFloatViewAttach(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (getIntent() != null)
            LogUtils.i("getIntent().getAction():=====" + getIntent().getAction());
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (WorkApp.isInUmenFragment) {
            MobclickAgent.onPageEnd(getClass().getSimpleName());
            MobclickAgent.onPause(this);
            WorkApp.isInUmenFragment = false;
        }
        try {
            AudioPlayerManager.getInstance().detachFloatView(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Pausing always hides the keyboard, so it is not left open over the next screen.
        hintKeyBoard();
    }


    protected void initData() {
    }

    @Override
    protected void onDestroy() {
        // Each receiver is unregistered only if onCreate actually registered it; unregistering one
        // that was never registered would throw.
        if (mLocalBroadcastReceiver != null) {
            unregisterReceiver(mLocalBroadcastReceiver);
            LogUtils.i(" unregisterReceiver");
        }
        if (mNetWorkStateReceiver != null) {
            context.unregisterReceiver(mNetWorkStateReceiver);
        }
        if (isAlaways()) {
            LogUtils.d(TAG + "=======EventBus.getDefault().unregister(this）");
            EventBus.getDefault().unregister(this);
        }
        LogUtils.d(TAG + "=======onDestroy");
        // The activity leaves the AllActivity registry before the framework tears it down.
        AllActivity.removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with onStop: when isAlaways is false the subscription spans only the visible
        // period, so events posted while stopped are not delivered here.
        if (!isAlaways()) {
            LogUtils.d(TAG + "=======onStart==EventBus.getDefault().register");
            EventBus.getDefault().register(this);
        }


    }

    @Override
    public void onStop() {
        super.onStop();
        if (!isAlaways()) {
            LogUtils.d(TAG + "=======onStop===EventBus.getDefault().unregister");
            EventBus.getDefault().unregister(this);
        }


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The hardware menu key is always consumed, so it never opens the options menu.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        // Each BaseSupportFragment is offered the key in fragment-manager order; the first whose
        // onKeyDownChild returns true consumes it, otherwise the default handling runs.
        if (getSupportFragmentManager().getFragments() != null && getSupportFragmentManager().getFragments().size() > 0) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (!fragments.isEmpty()) {
                for (Fragment fragment : fragments
                ) {
                    if (fragment instanceof BaseSupportFragment) {
                        boolean back = ((BaseSupportFragment) fragment).onKeyDownChild(keyCode, event);
                        if (back) {
                            return true;
                        }
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    protected int getMenuLayoutResId() {
        return R.menu.menu_base;
    }

    /**
     * Forwards every broadcast matching initReceiverFilter to the onMyReceive hook.
     */
    class ActivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            onMyReceive(context, intent);
        }
    }

    protected boolean isListenerNetWork() {
        return false;
    }

    /**
     * Maps connectivity to a code for netWorkSetting. Before Lollipop it checks Wi-Fi and mobile
     * separately: 3 both, 1 Wi-Fi only, 2 mobile only, -1 neither. Newer versions check every
     * network: 4 if any is connected, else -1.
     */
    class NetWorkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.i("网络状态发生变化");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                // A missing NetworkInfo (no such radio) counts as not connected.
                boolean wifiConnected = wifiInfo != null && wifiInfo.isConnected();
                boolean mobileConnected = mobileInfo != null && mobileInfo.isConnected();
                if (wifiConnected && mobileConnected) {
                    LogUtil.i("WIFI已连接,移动数据已连接");
                    netWorkSetting(3);
                } else if (wifiConnected && !mobileConnected) {
                    LogUtil.i("WIFI已连接,移动数据已断开");
                    netWorkSetting(1);
                } else if (!wifiConnected && mobileConnected) {
                    LogUtil.i("WIFI已断开,移动数据已连接");
                    netWorkSetting(2);
                } else {
                    LogUtil.i("WIFI已断开,移动数据已断开");
                    netWorkSetting(-1);
                }
            } else {
                System.out.println("API level 大于23");
                //获得ConnectivityManager对象
                ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                //获取所有网络连接的信息
                Network[] networks = connMgr.getAllNetworks();
                //用于记录是否连接，true为连接，反之为断开
                boolean isConnected = false;
                //通过循环将网络信息逐个取出来
                for (Network network : networks) {
                    //获取ConnectivityManager对象对应的NetworkInfo对象
                    NetworkInfo networkInfo = connMgr.getNetworkInfo(network);
                    if (networkInfo != null) {
                        String tn = networkInfo.getTypeName() + " connect is " + networkInfo.isConnected();
                        LogUtil.i(tn);
                        // Any connected network with info marks the result as connected.
                        isConnected |= networkInfo.isConnected();
                    }
                }
                // For example, with one disconnected Wi-Fi network and one connected mobile
                // network, the OR-accumulation gives true, so code 4 is sent.
                if (isConnected) {
                    netWorkSetting(4);
                } else {
                    netWorkSetting(-1);
                }
            }


        }
    }

    // -1 表示网络已断开，此时显示网络设置入口
    private void netWorkSetting(int i) {
        // Every connectivity change clears this application-wide flag, whatever the new state is.
        WorkApp.getInstance().isCanWapUploadUserClick = false;
        if (mNetWorkLayout == null) {
            mNetWorkLayout = findViewById(R.id.layout_network_setting);
        }
        if (mNetWorkLayout != null) {
            // Only -1 matters for the banner: codes 1 to 4 all hide it, and -1 shows the entry to
            // network settings.
            mNetWorkLayout.setVisibility(i == -1 ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Bound by the view injection in onCreate; tapping the network banner opens the system Wi-Fi
     * settings.
     */
    @Event({R.id.layout_network_setting})
    private void onNewClick(View clickView) {
        switch (clickView.getId()) {
            case R.id.layout_network_setting:
                CMOsUtils.openWifiSetting(this);
                break;
            default:
                break;
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        LanguageUtils languageUtils = new LanguageUtils();
        String languageCode = LocalDataProvider.getInstance().getLanguageCode();
        Context context = languageUtils.setLanguage(newBase, languageCode);
        super.attachBaseContext(context);
    }

    /**
     * Loads the root fragment into the contentFrame container, so the layout from getContentView
     * must contain that id.
     */
    public void loadRootFragment(SupportFragment targetFragment) {
        super.loadRootFragment(R.id.contentFrame, targetFragment);
    }

    public void replaceLoadRootFragment(SupportFragment targetFragment) {
        // The two false flags load the fragment without adding it to the back stack and without
        // animation.
        super.loadRootFragment(R.id.contentFrame, targetFragment, false, false);
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        // 设置横向动画
        return new DefaultHorizontalAnimator();
    }

    protected void startActivity(Class<? extends FragmentActivity> clazz, Bundle bundle) {
        Intent intent = new Intent(context, clazz);
        // Extras are copied only when a bundle is given; the no-bundle overload passes null.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    protected void startActivity(Class<? extends FragmentActivity> clazz) {
        startActivity(clazz, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScreenLightEvent(ScreenLightEvent event) {
        // Runs on the main thread, because it changes the window's screen-light state.
        CMOsUtils.setScreenLight(this, AutoUploadTasks.getInstance().isAutoUpload());
    }

    /**
     * 强制隐藏输入法键盘
     */
    public void hintKeyBoard() {
        //拿到InputMethodManager
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        //如果window上view获取焦点 && view不为空
        if (imm != null && imm.isActive() && getCurrentFocus() != null) {
            //拿到view的token 不为空
            if (getCurrentFocus().getWindowToken() != null) {
                //表示软键盘窗口总是隐藏，除非开始时以SHOW_FORCED显示。
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is passed to the share SDK and then to every fragment in the manager, so
        // fragments can react to results of activities they started.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (getSupportFragmentManager().getFragments() != null && getSupportFragmentManager().getFragments().size() > 0) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments
            ) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }


    protected int getContentView() {
        return R.layout.activity_base;
    }

    protected abstract void initView();

    protected void initFragments(Bundle args) {
    }

    protected IntentFilter initReceiverFilter() {
        return null;
    }

    @Override
    public void finish() {
        super.finish();
        pendingTransitionFinish();
    }

    /**
     * Reads the theme's windowAnimationStyle, then the two close animations inside that style; any
     * attribute that is absent resolves to 0. Each TypedArray is recycled before reuse.
     */
    public void pendingTransitionStart() {
        // 返回的activity动画
        TypedArray typedArray = getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowAnimationStyle});
        int windowAnimationStyleResId = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        typedArray = getTheme().obtainStyledAttributes(windowAnimationStyleResId, new int[]{
                android.R.attr.activityCloseEnterAnimation, android.R.attr.activityCloseExitAnimation});
        activityCloseEnterAnimation = typedArray.getResourceId(0, 0);
        activityCloseExitAnimation = typedArray.getResourceId(1, 0);
        typedArray.recycle();
    }

    public void pendingTransitionFinish() {
        overridePendingTransition(activityCloseEnterAnimation, activityCloseExitAnimation);
    }

    @Override
    public Resources getResources() {
        // Density is adapted only on the main thread; calls from other threads get the resources
        // without that conversion.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            AutoSizeCompat.autoConvertDensityOfGlobal(super.getResources());
        }
        return super.getResources();
    }

    List<EditText> pageEditView = new ArrayList<>();
    /**
     * Text fields registered with addEditTexts, keyed by their hash code; touches inside any of
     * them do not hide the keyboard.
     */
    LinkedHashMap<Integer, EditText> editMaps = new LinkedHashMap<>();

    public void addEditTextView(EditText editText) {
        pageEditView.add(editText);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the start of a gesture is checked, and the event is always passed on, so hiding the
        // keyboard never swallows the touch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isHideInput(v, event)) {
                HideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(event);
    }

    private boolean isHideInput(View v, MotionEvent event) {
        // The keyboard is hidden only when the focused view is an EditText and the touch lies
        // outside it and outside every registered field.
        if (v != null && v instanceof EditText) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // The bounds are strict: with left 100 and width 200, x must be between 101 and 299,
            // so a touch exactly on an edge counts as outside.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            }
            // Touches on other registered fields keep the keyboard open, so focus can move between
            // them without it closing and reopening.
            List<EditText> editViews = getPageEditView();
            for (int i = 0; i < editViews.size(); i++) {
                EditText editText = editViews.get(i);
                int[] editl = {0, 0};
                editText.getLocationInWindow(editl);
                int eleft = editl[0],
                        etop = editl[1],
                        ebottom = etop + editText.getHeight(),
                        eright = eleft + editText.getWidth();
                if (event.getX() > eleft && event.getX() < eright
                        && event.getY() > etop && event.getY() < ebottom) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    //隐藏输入
    private void HideSoftInput(IBinder token) {
        // A null window token means nothing can be hidden, so the call is skipped.
        if (token != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private List<EditText> getPageEditView() {
        // Returns a new list copied from editMaps in insertion order, so callers cannot change the
        // map through it.
        List<EditText> editViews = new ArrayList<>();
        editViews.addAll(editMaps.values());
        return editViews;
    }

    public void addEditTexts(EditText editText) {
        // Keying by hashCode means adding the same EditText twice keeps a single entry.
        editMaps.put(editText.hashCode(), editText);
    }
}
