package com.cm.sjy.ui.device.manager.dm;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.base.V3AppActivity;
import com.cm.sjy.ui.users.v3.RefreshTitleEnableEvent;
import com.cm.sjy.utils.KeyboardUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.weixiangji.R;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Device-management pages that come up from the bottom: one title bar (back, title, right text)
 * over a fragment stack. Every page opened here brings an {@link OpenDialogEvent} that sets the
 * title bar; when a page closes it posts {@link TitleEvent} and the bar goes back to the page
 * below.
 */
public class DMBaseBottomActivity extends V3AppActivity {

    /**
     * Events wait here between startActivity and the new activity's initFragments, keyed by the
     * fragment's hashCode field.
     */
    private static HashMap<Integer, OpenDialogEvent> cachaOpenEvent = new HashMap<>();

    @ViewInject(R.id.txt_title)
    protected TextView txt_title;
    @ViewInject(R.id.txt_right)
    protected TextView txt_right;
    @ViewInject(R.id.image_left)
    protected View image_left;

    /**
     * One event for each page in the stack, the root page first.
     */
    private List<OpenDialogEvent> mPageEvents = new ArrayList<>();
    private GestureDetector mDragDetector;

    /**
     * Opens a page with a title bar that shows the title and a back button.
     */
    public static void startActivity(SupportActivity activity, BaseSupportFragment fragment, String title, boolean anim) {
        OpenDialogEvent event = new OpenDialogEvent(fragment.getClass().getName(), new Bundle());
        event.isNewPage = true;
        event.title = title;
        event.showBack = true;
        event.supportFragment = fragment;
        startActivity(activity, event, anim);
    }

    /**
     * An event with isNewPage false, sent from a page of this activity, opens its fragment in the
     * same stack; otherwise a new activity is started with the fragment as its root.
     */
    public static void startActivity(SupportActivity activity, OpenDialogEvent event, boolean anim) {
        if (!event.isNewPage && activity instanceof DMBaseBottomActivity) {
            ((DMBaseBottomActivity) activity).openPage(event);
            return;
        }
        activity.startActivity(createIntent(activity, event));
        if (anim) {
            activity.overridePendingTransition(R.anim.push_bottom_in, R.anim.null_anim);
        }
    }

    /**
     * The result comes back to the caller's onActivityResult with the given request code.
     */
    public static void startForResultActivity(SupportActivity activity, BaseSupportFragment fragment, String tag, String title, boolean anim, int requestCode) {
        OpenDialogEvent event = new OpenDialogEvent(tag, new Bundle());
        event.isNewPage = true;
        event.title = title;
        event.showBack = true;
        event.supportFragment = fragment;
        activity.startActivityForResult(createIntent(activity, event), requestCode);
        if (anim) {
            activity.overridePendingTransition(R.anim.push_bottom_in, R.anim.null_anim);
        }
    }

    private static Intent createIntent(SupportActivity activity, OpenDialogEvent event) {
        int key = event.supportFragment.hashCode;
        cachaOpenEvent.put(key, event);
        Intent intent = new Intent(activity, DMBaseBottomActivity.class);
        intent.putExtra("cachaOpenEvent", key);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_edit_name;
    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        int key = getIntent().getIntExtra("cachaOpenEvent", 0);
        OpenDialogEvent event = cachaOpenEvent.remove(key);
        // Without its event (for example after the process was restarted) the page cannot be
        // rebuilt.
        if (event == null || event.supportFragment == null) {
            finish();
            return;
        }
        mPageEvents.add(event);
        showTitle(event);
        loadRootFragment(event.supportFragment);
    }

    @Override
    protected void initView() {
        ImmersionBar.with(this).statusBarView(R.id.top_view).navigationBarColor(R.color.white).statusBarDarkFont(true).addTag("DMBaseBottomActivity").init();
        mDragDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A downward fling on the title bar closes the page, unless the page forbids it.
                if (velocityY > Math.abs(velocityX) && !mPageEvents.isEmpty() && mPageEvents.get(mPageEvents.size() - 1).drap) {
                    onBackPressedSupport();
                    return true;
                }
                return false;
            }
        });
        if (mVgToolbar != null) {
            mVgToolbar.setOnTouchListener((v, event) -> mDragDetector.onTouchEvent(event));
        }
    }

    /**
     * Pages of this activity post the event (sticky) before they open the next page. With
     * isNewPage false the activity opens the event's fragment itself; otherwise the caller starts
     * it and only the title bar is set here.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onOpenDialogEvent(OpenDialogEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        if (!event.isNewPage && event.supportFragment != null) {
            openPage(event);
        } else {
            mPageEvents.add(event);
            showTitle(event);
        }
    }

    private void openPage(OpenDialogEvent event) {
        LogUtils.i("DMBaseBottomActivity openPage:" + event.fragmentName);
        mPageEvents.add(event);
        showTitle(event);
        start(event.supportFragment);
    }

    /**
     * A closing page posts this from its onDestroy. The title bar is set again once the fragment
     * transaction is done, from the event of the page that is then on top.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTitleEvent(TitleEvent event) {
        getWindow().getDecorView().post(() -> {
            if (isFinishing() || mPageEvents.isEmpty()) {
                return;
            }
            int pages = pageCount();
            while (mPageEvents.size() > 1 && mPageEvents.size() > pages) {
                mPageEvents.remove(mPageEvents.size() - 1);
            }
            showTitle(mPageEvents.get(mPageEvents.size() - 1));
        });
    }

    private int pageCount() {
        int count = 0;
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SupportFragment && fragment.isAdded() && !fragment.isRemoving()) {
                count++;
            }
        }
        return count;
    }

    private void showTitle(OpenDialogEvent event) {
        MethodUtils.setVisible(mVgToolbar, !event.showNoTitleToobar);
        txt_title.setText(StringUtils.isEmptyOrNull(event.title) ? "" : event.title);
        image_left.setVisibility(event.showBack ? View.VISIBLE : View.INVISIBLE);
        if (StringUtils.isEmptyOrNull(event.rightTitle)) {
            txt_right.setVisibility(View.GONE);
        } else {
            txt_right.setVisibility(View.VISIBLE);
            txt_right.setText(event.rightTitle);
            txt_right.setEnabled(true);
        }
    }

    @Event(R.id.image_left)
    private void onClickLeft(View view) {
        if (KeyboardUtils.isOpen(this)) {
            KeyboardUtils.hideKeyboard(this, view);
        }
        onBackPressedSupport();
    }

    /**
     * The right text completes the editor on top; other pages have no right text.
     */
    @Event(R.id.txt_right)
    private void onClickRight(View view) {
        if (getTopFragment() instanceof EditNameFragment) {
            ((EditNameFragment) getTopFragment()).toComplete();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshTitleEnableEvent(RefreshTitleEnableEvent event) {
        txt_right.setEnabled(event.isRightEnable());
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.null_anim, R.anim.push_bottom_out);
    }

    /**
     * Title bar setup for a page of {@link DMBaseBottomActivity}. A page can come with its own
     * toolbar (showNoTitleToobar) and can forbid closing by a downward drag (drap false).
     */
    public static class OpenDialogEvent {
        /**
         * Class name of the page and its arguments, as the caller names them.
         */
        private final String fragmentName;
        private final Bundle bundle;
        public boolean isNewPage;
        public String title;
        public boolean showBack;
        public String rightTitle;
        public boolean showNoTitleToobar;
        public boolean drap = true;
        public BaseSupportFragment supportFragment;

        public OpenDialogEvent(String fragmentName, Bundle bundle) {
            this.fragmentName = fragmentName;
            this.bundle = bundle;
        }
    }

    /**
     * Posted by a page of this activity when it closes.
     */
    public static class TitleEvent {
    }
}
