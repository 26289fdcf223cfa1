// Stand-in for Fragmentation (me.yokeyword.fragmentation): an androidx Fragment that is part of a
// fragment stack. It starts fragments on top of itself (start, startForResult, startWithPop), pops
// (pop, popTo, popChild), loads root fragments into its own views (loadRootFragment), hears
// onSupportVisible/onSupportInvisible whenever it becomes the shown page or stops being it
// (resume/pause, hide/show, user-visible hint, parent visibility), gets onLazyInitView once on its
// first visibility, onEnterAnimationEnd after its view is up, results of fragments it started for
// a result, and a say on the back key (onBackPressedSupport). Written from the app's calls.
package me.yokeyword.fragmentation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportFragment extends Fragment implements ISupportFragment {

    protected SupportActivity _mActivity;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private FragmentAnimator mFragmentAnimator;
    private Bundle mSavedInstanceState;

    /** Set by the stack while a pop-then-start passes over this fragment. */
    boolean mVisibilityPaused;
    private boolean mResumedForVisibility;
    private boolean mSupportVisible;
    private boolean mLazyInitDone;

    // Result bookkeeping of startForResult: kept on the started fragment.
    private SupportFragment mResultTarget;
    private int mResultRequestCode;
    private int mResultCode = RESULT_CANCELED;
    private Bundle mResultData;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = getActivity();
        if (activity instanceof SupportActivity) {
            _mActivity = (SupportActivity) activity;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSavedInstanceState = savedInstanceState;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // No transition animations run here, so the enter "animation" ends once the view is up.
        mHandler.post(() -> {
            if (isAdded()) {
                onEnterAnimationEnd(savedInstanceState);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mResumedForVisibility = true;
        updateSupportVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        mResumedForVisibility = false;
        updateSupportVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateSupportVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateSupportVisible();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        deliverFragmentResult();
    }

    // ------------------------------------------------------------------ visibility

    private boolean computeSupportVisible() {
        if (!mResumedForVisibility || !isAdded() || isHidden() || !getUserVisibleHint()) {
            return false;
        }
        Fragment parent = getParentFragment();
        while (parent != null) {
            if (parent instanceof SupportFragment) {
                return ((SupportFragment) parent).isSupportVisible();
            }
            if (parent.isHidden() || !parent.getUserVisibleHint() || !parent.isResumed()) {
                return false;
            }
            parent = parent.getParentFragment();
        }
        return true;
    }

    /** Re-evaluates whether this page is shown and passes any change on to its children. */
    void updateSupportVisible() {
        if (mVisibilityPaused) {
            return;
        }
        boolean visible = computeSupportVisible();
        if (visible == mSupportVisible) {
            return;
        }
        mSupportVisible = visible;
        if (visible) {
            if (!mLazyInitDone) {
                mLazyInitDone = true;
                onLazyInitView(mSavedInstanceState);
            }
            onSupportVisible();
        } else {
            onSupportInvisible();
        }
        if (isAdded()) {
            for (Fragment child : getChildFragmentManager().getFragments()) {
                if (child instanceof SupportFragment) {
                    ((SupportFragment) child).updateSupportVisible();
                }
            }
        }
    }

    @Override
    public void onSupportVisible() {
    }

    @Override
    public void onSupportInvisible() {
    }

    @Override
    public final boolean isSupportVisible() {
        return mSupportVisible;
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onEnterAnimationEnd(@Nullable Bundle savedInstanceState) {
    }

    // ------------------------------------------------------------------ animator

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return _mActivity != null ? _mActivity.getFragmentAnimator() : null;
    }

    public FragmentAnimator getFragmentAnimator() {
        if (mFragmentAnimator == null) {
            mFragmentAnimator = onCreateFragmentAnimator();
        }
        return mFragmentAnimator;
    }

    @Override
    public void setFragmentAnimator(FragmentAnimator fragmentAnimator) {
        mFragmentAnimator = fragmentAnimator;
    }

    // ------------------------------------------------------------------ stack operations

    /** Loads the root of this fragment's child stack into one of its views (added to the back stack). */
    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        loadRootFragment(containerId, toFragment, true, false);
    }

    public void loadRootFragment(int containerId, ISupportFragment toFragment, boolean addToBackStack, boolean allowAnimation) {
        FragmentStack.loadRoot(getChildFragmentManager(), containerId, (Fragment) toFragment, addToBackStack,
                getFragmentAnimator(), allowAnimation);
    }

    /** Starts a fragment on top of this one in the same container; this one is hidden. */
    public void start(ISupportFragment toFragment) {
        FragmentManager fm = getParentFragmentManager();
        Fragment top = (Fragment) FragmentStack.top(fm);
        FragmentStack.start(fm, getId(), top != null ? top : this, (Fragment) toFragment, getFragmentAnimator());
    }

    /** Like start; when the started fragment is popped, onFragmentResult(requestCode, ...) reaches this one. */
    public void startForResult(ISupportFragment toFragment, int requestCode) {
        SupportFragment to = (SupportFragment) toFragment;
        to.mResultTarget = this;
        to.mResultRequestCode = requestCode;
        to.mResultCode = RESULT_CANCELED;
        to.mResultData = null;
        start(toFragment);
    }

    /** Starts a fragment in place of this one: this one is popped. */
    public void startWithPop(ISupportFragment toFragment) {
        FragmentStack.startWithPop(getParentFragmentManager(), this, (Fragment) toFragment, getFragmentAnimator());
    }

    /** Pops the top fragment of the stack this fragment is in. */
    public void pop() {
        FragmentStack.pop(getParentFragmentManager());
    }

    /** Pops the top fragment of this fragment's child stack. */
    public void popChild() {
        FragmentStack.pop(getChildFragmentManager());
    }

    /** Pops down to the newest fragment of the class in this fragment's stack (that one too when inclusive). */
    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment) {
        FragmentStack.popTo(getParentFragmentManager(), targetFragmentClass, includeTargetFragment);
    }

    /** Top fragment of the stack this fragment is in. */
    public ISupportFragment getTopFragment() {
        return FragmentStack.top(getParentFragmentManager());
    }

    /** Top fragment of this fragment's child stack, or null. */
    public ISupportFragment getTopChildFragment() {
        return FragmentStack.top(getChildFragmentManager());
    }

    // ------------------------------------------------------------------ results

    /** Result for the fragment that started this one with startForResult; sent when this one is popped. */
    @Override
    public void setFragmentResult(int resultCode, Bundle bundle) {
        mResultCode = resultCode;
        mResultData = bundle;
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    private void deliverFragmentResult() {
        SupportFragment target = mResultTarget;
        mResultTarget = null;
        if (target == null || !isRemoving() || !target.isAdded() || target.isRemoving()) {
            return;
        }
        // After the pop's transaction, as a queued pop delivers it: a result set just after pop() counts.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (target.isAdded() && !target.isRemoving()) {
                target.onFragmentResult(mResultRequestCode, mResultCode, mResultData);
            }
        });
    }

    // ------------------------------------------------------------------ misc

    /** Back key: return true when this fragment handled it. */
    @Override
    public boolean onBackPressedSupport() {
        return false;
    }

    /** Runs the action on the main thread after what is already queued (pending transactions included). */
    public void post(Runnable runnable) {
        mHandler.post(runnable);
    }
}
