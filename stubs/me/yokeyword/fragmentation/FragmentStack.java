// Stand-in for Fragmentation (me.yokeyword.fragmentation): the fragment stack kept on a
// FragmentManager. Each started fragment is added on top of its container (tag and back stack
// name = class name) and the one below is hidden; popping reverses that. Transactions are
// committed allowing state loss and run at once unless the manager is already running
// transactions (then they run right after).
package me.yokeyword.fragmentation;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.reflect.Field;
import java.util.List;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

final class FragmentStack {
    private static final String TAG = "Fragmentation";
    private static Field sExecutingActions;

    private FragmentStack() {
    }

    /** The newest fragment of the manager that belongs to the support stack, or null. */
    static ISupportFragment top(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof ISupportFragment && fragment.isAdded() && !fragment.isRemoving()) {
                return (ISupportFragment) fragment;
            }
        }
        return null;
    }

    /** The fragment under the given one in the same container, or null. */
    static Fragment below(FragmentManager fm, Fragment fragment) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.indexOf(fragment) - 1; i >= 0; i--) {
            Fragment candidate = fragments.get(i);
            if (candidate instanceof ISupportFragment && candidate.getId() == fragment.getId()
                    && !candidate.isRemoving()) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * The fragment the user is on: the newest resumed, shown, user-visible support fragment of
     * the manager, followed down through its child managers.
     */
    static ISupportFragment active(FragmentManager fm, ISupportFragment parent) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof ISupportFragment && fragment.isResumed() && !fragment.isHidden()
                    && fragment.getUserVisibleHint()) {
                return active(fragment.getChildFragmentManager(), (ISupportFragment) fragment);
            }
        }
        return parent;
    }

    static void loadRoot(FragmentManager fm, int containerId, Fragment to, boolean addToBackStack,
                         FragmentAnimator animator, boolean allowAnimation) {
        String tag = to.getClass().getName();
        FragmentTransaction ft = fm.beginTransaction();
        if (allowAnimation) {
            applyAnimator(ft, animator);
        }
        ft.replace(containerId, to, tag);
        if (addToBackStack) {
            ft.addToBackStack(tag);
        }
        commit(fm, ft);
    }

    /** Adds to on top of the container and hides the fragment that was on top. */
    static void start(FragmentManager fm, int containerId, Fragment hide, Fragment to, FragmentAnimator animator) {
        String tag = to.getClass().getName();
        FragmentTransaction ft = fm.beginTransaction();
        applyAnimator(ft, animator);
        ft.add(containerId, to, tag);
        if (hide != null && hide != to) {
            ft.hide(hide);
        }
        ft.addToBackStack(tag);
        commit(fm, ft);
    }

    /** Replaces from by to: from's back stack entry is popped, then to is started in its place. */
    static void startWithPop(FragmentManager fm, Fragment from, Fragment to, FragmentAnimator animator) {
        int containerId = from.getId();
        Fragment below = below(fm, from);
        int entries = fm.getBackStackEntryCount();
        boolean fromOnBackStack = entries > 0
                && from.getClass().getName().equals(fm.getBackStackEntryAt(entries - 1).getName());
        if (fromOnBackStack) {
            if (stateSaved(fm, "startWithPop")) return;
            // The fragment below is shown by the pop and hidden again by the start: when both run
            // now, it is not told it became visible in between.
            SupportFragment quiet = below instanceof SupportFragment && !isExecuting(fm) ? (SupportFragment) below : null;
            if (quiet != null) quiet.mVisibilityPaused = true;
            try {
                fm.popBackStack();
                start(fm, containerId, below, to, animator);
            } finally {
                if (quiet != null) {
                    quiet.mVisibilityPaused = false;
                    quiet.updateSupportVisible();
                }
            }
        } else {
            String tag = to.getClass().getName();
            FragmentTransaction ft = fm.beginTransaction();
            applyAnimator(ft, animator);
            ft.remove(from);
            ft.add(containerId, to, tag);
            commit(fm, ft);
        }
    }

    static void pop(FragmentManager fm) {
        if (stateSaved(fm, "pop")) return;
        fm.popBackStack();
        executeIfIdle(fm);
    }

    /** Pops every fragment above the newest one of the class; that one too when inclusive. */
    static void popTo(FragmentManager fm, Class<?> targetClass, boolean includeTarget) {
        String name = targetClass.getName();
        if (stateSaved(fm, "popTo")) return;
        for (int i = fm.getBackStackEntryCount() - 1; i >= 0; i--) {
            FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(i);
            if (name.equals(entry.getName())) {
                // By entry id, so older entries of the same class stay.
                fm.popBackStack(entry.getId(), includeTarget ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0);
                executeIfIdle(fm);
                return;
            }
        }
        Log.w(TAG, "popTo: " + name + " is not on the back stack");
    }

    /** A pop has no state-loss variant: after the state is saved it is dropped (and logged). */
    private static boolean stateSaved(FragmentManager fm, String action) {
        if (fm.isStateSaved()) {
            Log.w(TAG, action + " ignored: fragment state already saved");
            return true;
        }
        return false;
    }

    private static void applyAnimator(FragmentTransaction ft, FragmentAnimator animator) {
        if (animator != null && animator.hasAnimation()) {
            ft.setCustomAnimations(animator.getEnter(), animator.getExit(), animator.getPopEnter(), animator.getPopExit());
        }
    }

    private static void commit(FragmentManager fm, FragmentTransaction ft) {
        ft.commitAllowingStateLoss();
        executeIfIdle(fm);
    }

    /** Runs what is pending now, unless the manager is destroyed or already running transactions. */
    static void executeIfIdle(FragmentManager fm) {
        if (fm.isDestroyed() || isExecuting(fm)) return;
        fm.executePendingTransactions();
    }

    private static boolean isExecuting(FragmentManager fm) {
        try {
            if (sExecutingActions == null) {
                Field field = FragmentManager.class.getDeclaredField("mExecutingActions");
                field.setAccessible(true);
                sExecutingActions = field;
            }
            return sExecutingActions.getBoolean(fm);
        } catch (ReflectiveOperationException e) {
            // Unknown manager internals: leave the transaction to the manager's own posting.
            return true;
        }
    }
}
