/*
 * Stand-in for NewbieGuide (com.app.hubert.guide), which no registry here serves.
 * Shows the pages of one guide, one after the other, over the activity's decor view and
 * records per label (shared preferences "NewbieGuide") that the guide was shown.
 */
package com.app.hubert.guide.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import com.app.hubert.guide.listener.OnGuideChangedListener;
import com.app.hubert.guide.model.GuidePage;

import java.util.List;

public class Controller {
    private static final String PREFS = "NewbieGuide";

    private final Activity activity;
    private final String label;
    private final boolean alwaysShow;
    private final List<GuidePage> pages;
    private final OnGuideChangedListener listener;
    private int index;

    Controller(Builder builder) {
        this.activity = builder.activity;
        this.label = builder.label;
        this.alwaysShow = builder.alwaysShow;
        this.pages = builder.guidePages;
        this.listener = builder.onGuideChangedListener;
    }

    void show() {
        final SharedPreferences sp = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!alwaysShow && sp.getInt(label, 0) >= 1) {
            return;
        }
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Posted so the highlighted views have been laid out when their positions are read.
        decor.post(() -> {
            if (activity.isFinishing()) {
                return;
            }
            sp.edit().putInt(label, sp.getInt(label, 0) + 1).apply();
            index = 0;
            showPage(decor);
            if (listener != null) {
                listener.onShowed(this);
            }
        });
    }

    private void showPage(ViewGroup decor) {
        decor.addView(new GuideLayout(activity, pages.get(index), this), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Called by the page on screen when it is closed: shows the next page or ends the guide. */
    void onPageDismissed(GuideLayout layout) {
        ViewGroup decor = (ViewGroup) layout.getParent();
        if (decor != null) {
            decor.removeView(layout);
        }
        index++;
        if (decor != null && index < pages.size()) {
            showPage(decor);
        } else if (listener != null) {
            listener.onRemoved(this);
        }
    }
}
