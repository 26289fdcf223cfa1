/*
 * Stand-in for XTabLayout (com.gaohui.xtablayout), which no registry here serves.
 * A horizontal tab strip: child 0 is a LinearLayout holding one view per tab, with the
 * selection indicator drawn under the selected tab. Tapping a tab selects it; selection
 * changes go to the OnTabSelectedListeners. setupWithViewPager builds the tabs from the
 * pager's page titles and keeps tabs and pages in step both ways.
 * MODE_FIXED (the default) shares the width equally between the tabs as long as they fit;
 * tabs that do not fit keep their natural width and the strip scrolls, as in MODE_SCROLLABLE.
 */
package com.gaohui.xtablayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class XTabLayout extends HorizontalScrollView {
    public static final int MODE_SCROLLABLE = 0;
    public static final int MODE_FIXED = 1;

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    private final List<Tab> tabs = new ArrayList<>();
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    private final SlidingTabStrip tabStrip;
    private Tab selectedTab;
    private int tabMode = MODE_FIXED;
    private int normalTextColor;
    private int selectedTextColor;
    private float normalTextSize;
    private float selectedTextSize;

    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private OnTabSelectedListener viewPagerTabListener;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private ViewPager.OnAdapterChangeListener adapterChangeListener;
    private final DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populateFromPagerAdapter();
        }

        @Override
        public void onInvalidated() {
            populateFromPagerAdapter();
        }
    };

    public XTabLayout(Context context) {
        this(context, null);
    }

    public XTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        // Only two theme colours are read here, and the attrs passed in are never consulted for
        // any tab setting. So XML tab attributes such as mode, text colours, text sizes or
        // indicator size have no effect in this stub, unlike XTabLayout, which reads them from its
        // own styleable attributes.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent, android.R.attr.textColorSecondary});
        selectedTextColor = a.getColor(0, 0xFF3F51B5);
        normalTextColor = a.getColor(1, Color.GRAY);
        a.recycle();
        normalTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        selectedTextSize = normalTextSize;
        tabStrip = new SlidingTabStrip(context);
        tabStrip.indicatorPaint.setColor(selectedTextColor);
        super.addView(tabStrip, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public Tab newTab() {
        Tab tab = new Tab(this);
        tab.view = new TabView(getContext(), tab);
        return tab;
    }

    /** Appends the tab; the first tab added to an empty strip becomes the selected one. */
    public void addTab(Tab tab) {
        addTab(tab, tabs.isEmpty());
    }

    private void addTab(Tab tab, boolean setSelected) {
        tab.position = tabs.size();
        tabs.add(tab);
        tabStrip.addView(tab.view, tabLayoutParams());
        tab.view.update();
        if (setSelected) {
            selectTab(tab);
        }
    }

    public void removeAllTabs() {
        tabStrip.removeAllViews();
        for (Tab tab : tabs) {
            tab.position = -1;
        }
        tabs.clear();
        selectedTab = null;
    }

    public Tab getTabAt(int index) {
        return index < 0 || index >= tabs.size() ? null : tabs.get(index);
    }

    public int getSelectedTabPosition() {
        return selectedTab != null ? selectedTab.position : -1;
    }

    public void setSelectedTabIndicatorColor(int color) {
        tabStrip.indicatorPaint.setColor(color);
        tabStrip.postInvalidateOnAnimation();
    }

    public void setTabTextColors(int normalColor, int selectedColor) {
        normalTextColor = normalColor;
        selectedTextColor = selectedColor;
        updateAllTabs();
    }

    /** Text sizes in px of unselected and of the selected tab. */
    public void setTabSelectTextSize(int normalSize, int selectedSize) {
        normalTextSize = normalSize;
        selectedTextSize = selectedSize;
        updateAllTabs();
    }

    public void setTabMode(int mode) {
        if (tabMode != mode) {
            tabMode = mode;
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setLayoutParams(tabLayoutParams());
            }
        }
    }

    public void setupWithViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
            viewPager.removeOnAdapterChangeListener(adapterChangeListener);
        }
        listeners.remove(viewPagerTabListener);
        setPagerAdapter(null);
        viewPager = pager;
        if (pager == null) {
            removeAllTabs();
            return;
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                tabStrip.setIndicatorPosition(position, positionOffset);
                scrollToTab(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                if (position != getSelectedTabPosition() && position < tabs.size()) {
                    selectTab(tabs.get(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        pager.addOnPageChangeListener(pageChangeListener);
        adapterChangeListener = (vp, oldAdapter, newAdapter) -> {
            if (vp == viewPager) {
                setPagerAdapter(newAdapter);
            }
        };
        pager.addOnAdapterChangeListener(adapterChangeListener);
        viewPagerTabListener = new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                if (viewPager != null && viewPager.getCurrentItem() != tab.getPosition()) {
                    viewPager.setCurrentItem(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(Tab tab) {
            }

            @Override
            public void onTabReselected(Tab tab) {
            }
        };
        listeners.add(0, viewPagerTabListener);
        setPagerAdapter(pager.getAdapter());
    }

    private void setPagerAdapter(PagerAdapter adapter) {
        if (pagerAdapter != null) {
            pagerAdapter.unregisterDataSetObserver(adapterObserver);
        }
        pagerAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(adapterObserver);
        }
        populateFromPagerAdapter();
    }

    private void populateFromPagerAdapter() {
        removeAllTabs();
        if (pagerAdapter == null) {
            return;
        }
        int count = pagerAdapter.getCount();
        for (int i = 0; i < count; i++) {
            addTab(newTab().setText(pagerAdapter.getPageTitle(i)), false);
        }
        if (viewPager != null && count > 0) {
            int current = viewPager.getCurrentItem();
            if (current >= 0 && current < count) {
                selectTab(tabs.get(current));
            }
        }
    }

    void selectTab(Tab tab) {
        Tab previous = selectedTab;
        if (previous == tab) {
            if (previous != null) {
                for (OnTabSelectedListener l : new ArrayList<>(listeners)) {
                    l.onTabReselected(previous);
                }
            }
            return;
        }
        selectedTab = tab;
        updateAllTabs();
        if (tab != null) {
            // The indicator and the scroll position jump straight to the new tab. XTabLayout, like
            // the design TabLayout it follows, animates them when the selection moves from one
            // laid-out tab to another.
            tabStrip.setIndicatorPosition(tab.position, 0f);
            scrollToTab(tab.position, 0f);
        }
        if (previous != null) {
            for (OnTabSelectedListener l : new ArrayList<>(listeners)) {
                l.onTabUnselected(previous);
            }
        }
        if (tab != null) {
            for (OnTabSelectedListener l : new ArrayList<>(listeners)) {
                l.onTabSelected(tab);
            }
        }
    }

    private void updateAllTabs() {
        for (Tab tab : tabs) {
            tab.view.update();
        }
    }

    private void scrollToTab(int position, float offset) {
        View tab = tabStrip.getChildAt(position);
        if (tab == null) {
            return;
        }
        View next = tabStrip.getChildAt(position + 1);
        float center = tab.getLeft() + tab.getWidth() / 2f;
        if (next != null) {
            center += (next.getLeft() + next.getWidth() / 2f - center) * offset;
        }
        scrollTo((int) (center - getWidth() / 2f), 0);
    }

    private LinearLayout.LayoutParams tabLayoutParams() {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT, tabMode == MODE_FIXED ? 1f : 0f);
    }

    public static final class Tab {
        private final XTabLayout parent;
        private TabView view;
        private CharSequence text;
        private View customView;
        private int position = -1;

        Tab(XTabLayout parent) {
            this.parent = parent;
        }

        public int getPosition() {
            return position;
        }

        /** The tab's view in the strip (it holds the custom view if one is set). */
        public View getTabView() {
            return view;
        }

        public View getView() {
            return view;
        }

        public Tab setCustomView(View view) {
            customView = view;
            this.view.update();
            return this;
        }

        public Tab setText(CharSequence text) {
            this.text = text;
            view.update();
            return this;
        }

        public void select() {
            parent.selectTab(this);
        }

        boolean isSelected() {
            return parent.selectedTab == this;
        }
    }

    private class TabView extends LinearLayout {
        private final Tab tab;
        private final TextView textView;
        private View shownCustomView;

        TabView(Context context, Tab tab) {
            super(context);
            this.tab = tab;
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
            setPadding(padding, 0, padding, 0);
            textView = new TextView(context);
            textView.setMaxLines(1);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setGravity(Gravity.CENTER);
            addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            setOnClickListener(v -> tab.select());
        }

        void update() {
            if (tab.customView != shownCustomView) {
                if (shownCustomView != null) {
                    removeView(shownCustomView);
                }
                shownCustomView = tab.customView;
                if (shownCustomView != null) {
                    ViewParent old = shownCustomView.getParent();
                    if (old instanceof ViewGroup) {
                        ((ViewGroup) old).removeView(shownCustomView);
                    }
                    addView(shownCustomView);
                    setPadding(0, 0, 0, 0);
                }
            }
            textView.setVisibility(shownCustomView == null ? VISIBLE : GONE);
            boolean selected = tab.isSelected();
            setSelected(selected);
            textView.setText(tab.text);
            textView.setTextColor(selected ? selectedTextColor : normalTextColor);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, selected ? selectedTextSize : normalTextSize);
        }
    }

    private class SlidingTabStrip extends LinearLayout {
        final Paint indicatorPaint = new Paint();
        private final int indicatorHeight;
        private int position;
        private float offset;

        SlidingTabStrip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setWillNotDraw(false);
            indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The scroll view first measures the strip unbounded (natural tab widths). Only when
            // those fit does it measure again with its own width: then in MODE_FIXED every tab
            // gets an equal share of it.
            if (tabMode == MODE_FIXED) {
                boolean exact = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY;
                for (int i = 0; i < getChildCount(); i++) {
                    LayoutParams lp = (LayoutParams) getChildAt(i).getLayoutParams();
                    lp.width = exact ? 0 : LayoutParams.WRAP_CONTENT;
                }
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        void setIndicatorPosition(int position, float offset) {
            this.position = position;
            this.offset = offset;
            postInvalidateOnAnimation();
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            View tab = getChildAt(position);
            if (tab == null || tab.getWidth() <= 0) {
                return;
            }
            float left = tab.getLeft();
            float right = tab.getRight();
            View next = getChildAt(position + 1);
            if (next != null && offset > 0f) {
                left += (next.getLeft() - left) * offset;
                right += (next.getRight() - right) * offset;
            }
            canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
        }
    }
}
