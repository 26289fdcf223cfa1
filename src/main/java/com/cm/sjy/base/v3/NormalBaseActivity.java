/*
 * Opens a fragment in its own activity. A static startActivity overload stores an
 * OpenFragmentEvent in a static map keyed by the fragment's hashCode field, and puts that key and
 * the fitsSystemWindows flag into the intent. In the new activity, loadEvent takes the event out
 * of the map the first time it is called and caches it in the instance field. The flag chooses the
 * layout and the status bar style, and the event's fragment becomes the root fragment. Every other
 * overload ends in the FragmentActivity/OpenFragmentEvent one.
 */
package com.cm.sjy.base.v3;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.base.V3AppActivity;
import com.cm.weixiangji.R;
import com.jaeger.library.StatusBarUtil;

import java.util.HashMap;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * 用户不必继承BaseSupportActivity
 * 可置入Fragment直接新启一个界面
 * <p>
 * 例如：{@link NormalBaseActivity#startActivity(SupportActivity, OpenFragmentEvent)}
 */
public class NormalBaseActivity extends V3AppActivity {

    /**
     * Static and shared by all instances, so an entry lives only as long as the process. Entries
     * are removed when read, so each event reaches one activity. A second start with the same key
     * before the first read overwrites the entry.
     */
    private static HashMap<Integer, OpenFragmentEvent> cachaOpenEvent = new HashMap<>();

    /**
     * Cached result of loadEvent. It stays null when the intent has no key or the map no longer
     * holds the entry.
     */
    OpenFragmentEvent event = null;

    /**
     * Key 0, which is also the default when the extra is absent, means there is no event. After
     * the first hit the map entry is gone and the field is the only reference, so later calls
     * return the field without touching the map.
     */
    public OpenFragmentEvent loadEvent() {
        if (event == null) {
            int key = getIntent().getIntExtra("cachaOpenEvent", 0);
            if (key != 0) {
                if (cachaOpenEvent.containsKey(key)) {
                    event = cachaOpenEvent.remove(key);
                }
            }
        }
        return event;
    }

    @Override
    protected void initView() {
        // Same object as the field, since loadEvent returns it.
        OpenFragmentEvent event = loadEvent();
        // The event's own flag wins. The intent extra, which defaults to false, is used only when
        // the event could not be found.
        if(event != null ? event.fitsSystemWindows : getIntent().getBooleanExtra("fitsSystemWindows", false)){
            StatusBarUtil.setColor(this,getResources().getColor(R.color.transparent),0);
            StatusBarUtil.setLightMode(this);
        }
        // Recreated after a rotation or process death, the map entry is gone but the system has
        // restored the fragment itself, so the page stays; with neither there is nothing to show.
        if (null != event) {
            // Runs only when this instance took the event from the map.
            loadRootFragment(event.supportFragment);
        } else if (getTopFragment() == null) {
            finish();
        }
    }

    @Override
    protected int getContentView() {
        // Called before initView so the layout choice can use fitsSystemWindows (from the intent
        // when the event is gone); it also fills the field initView later reads.
        loadEvent();
        // Same choice as in initView: true selects the no-bar white layout and false selects
        // activity_base.
        if(event != null ? event.fitsSystemWindows : getIntent().getBooleanExtra("fitsSystemWindows", false)){
            return R.layout.activity_v3_base_nobar_white_nofits;
        }
        return R.layout.activity_base;
    }

    public static void startActivity(SupportActivity activity, OpenFragmentEvent event) {
        // The cast selects the FragmentActivity overload; without it this call would resolve to
        // itself.
        startActivity((FragmentActivity) activity, event);
    }


    public static void startActivity(FragmentActivity activity, OpenFragmentEvent event) {
        // A null event or fragment throws NullPointerException here, before anything is stored.
        // The flag is also copied into the intent so the layout choice survives losing the map
        // entry.
        int key = event.supportFragment.hashCode;
        cachaOpenEvent.put(key, event);
        Intent mIntent = new Intent(activity, NormalBaseActivity.class);
        mIntent.putExtra("cachaOpenEvent", key);
        mIntent.putExtra("fitsSystemWindows", event.fitsSystemWindows);
        activity.startActivity(mIntent);
    }

    public static void startActivity(FragmentActivity activity, BaseSupportFragment supportFragment, boolean... fitsSystemWindows) {
        OpenFragmentEvent event = new OpenFragmentEvent(supportFragment);
        // Only the first varargs value is read. With none, the event keeps its default of true, so
        // startActivity(activity, fragment) opens the no-bar layout, while passing false selects
        // activity_base.
        if (fitsSystemWindows.length != 0) event.setFitsSystemWindows(fitsSystemWindows[0]);
        startActivity(activity, event);
    }

    public static void startActivity(SupportActivity activity, BaseSupportFragment supportFragment, boolean... fitsSystemWindows) {
        startActivity((FragmentActivity) activity, supportFragment, fitsSystemWindows);
    }

    public static void startActivity(BaseSupportFragment fragment, BaseSupportFragment supportFragment, boolean... fitsSystemWindows) {
        // Uses the host activity of an existing fragment as the starting context.
        startActivity(fragment.getSupportActivity(), supportFragment, fitsSystemWindows);
    }


    public static class OpenFragmentEvent {
        public BaseSupportFragment supportFragment;

        /**
         * Defaults to true, so callers that never set it get the transparent status bar and no-bar
         * layout.
         */
        public boolean fitsSystemWindows = true;

        public OpenFragmentEvent(BaseSupportFragment supportFragment) {
            this.supportFragment = supportFragment;
        }

        public boolean isFitsSystemWindows() {
            return fitsSystemWindows;
        }


        public void setFitsSystemWindows(boolean fitsSystemWindows) {
            this.fitsSystemWindows = fitsSystemWindows;
        }
    }


}
