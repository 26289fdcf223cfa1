// Stand-in for Fragmentation (me.yokeyword.fragmentation): an AppCompatActivity that hosts a
// fragment stack. It loads the root fragment, starts fragments on top of the top one, pops, and
// routes the back key: the shown fragment (deepest first, then its parents) may handle it
// through onBackPressedSupport; otherwise onBackPressedSupport of the activity pops the stack or,
// with one fragment left, finishes. Written from the app's calls.
package me.yokeyword.fragmentation;

import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import me.yokeyword.fragmentation.anim.DefaultVerticalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportActivity extends AppCompatActivity {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private FragmentAnimator mFragmentAnimator;

    // ------------------------------------------------------------------ back key

    @Override
    public void onBackPressed() {
        ISupportFragment active = FragmentStack.active(getSupportFragmentManager(), null);
        Fragment fragment = (Fragment) active;
        while (fragment != null) {
            if (fragment instanceof ISupportFragment && ((ISupportFragment) fragment).onBackPressedSupport()) {
                return;
            }
            fragment = fragment.getParentFragment();
        }
        onBackPressedSupport();
    }

    /** No fragment took the back key: pop the stack, or finish when one fragment is left. */
    public void onBackPressedSupport() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            pop();
        } else {
            finish();
        }
    }

    // ------------------------------------------------------------------ animator

    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultVerticalAnimator();
    }

    public FragmentAnimator getFragmentAnimator() {
        if (mFragmentAnimator == null) {
            mFragmentAnimator = onCreateFragmentAnimator();
        }
        return mFragmentAnimator;
    }

    public void setFragmentAnimator(FragmentAnimator fragmentAnimator) {
        mFragmentAnimator = fragmentAnimator;
    }

    // ------------------------------------------------------------------ stack operations

    /** Loads the root fragment into a view of the activity (added to the back stack). */
    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        loadRootFragment(containerId, toFragment, true, false);
    }

    public void loadRootFragment(int containerId, ISupportFragment toFragment, boolean addToBackStack, boolean allowAnimation) {
        FragmentStack.loadRoot(getSupportFragmentManager(), containerId, (Fragment) toFragment, addToBackStack,
                getFragmentAnimator(), allowAnimation);
    }

    /** Starts a fragment on top of the top fragment, in its container. */
    public void start(ISupportFragment toFragment) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment top = (Fragment) FragmentStack.top(fm);
        if (top == null) {
            throw new IllegalStateException("start: no fragment loaded yet, call loadRootFragment first");
        }
        FragmentStack.start(fm, top.getId(), top, (Fragment) toFragment, getFragmentAnimator());
    }

    /** Starts a fragment in place of the top fragment, which is popped. */
    public void startWithPop(ISupportFragment toFragment) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment top = (Fragment) FragmentStack.top(fm);
        if (top == null) {
            throw new IllegalStateException("startWithPop: no fragment loaded yet, call loadRootFragment first");
        }
        FragmentStack.startWithPop(fm, top, (Fragment) toFragment, getFragmentAnimator());
    }

    public void pop() {
        FragmentStack.pop(getSupportFragmentManager());
    }

    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment) {
        FragmentStack.popTo(getSupportFragmentManager(), targetFragmentClass, includeTargetFragment);
    }

    public ISupportFragment getTopFragment() {
        return FragmentStack.top(getSupportFragmentManager());
    }

    public void post(Runnable runnable) {
        mHandler.post(runnable);
    }
}
