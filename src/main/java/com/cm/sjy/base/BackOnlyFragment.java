/*
 * Hosts a single BaseSupportFragment as a standalone page with a back-button toolbar. The child's
 * class name travels in the arguments under PAGE_FRAGMENT; the child is created through reflection
 * and supplies the page title.
 */
package com.cm.sjy.base;

import android.os.Bundle;

/**
 * 标题头返回按钮Activity 风格的 只作为单独一个fragment的二级页面使用
 * 建议非常特殊不需要继承{@link BaseSupportFragment}的情况下采用
 */
public class BackOnlyFragment extends BackFragment {

    public final static String PAGE_FRAGMENT = "PAGE_FRAGMENT";

    private String titleName = "";

    public static BackOnlyFragment newInstance(Bundle arg) {
        final BackOnlyFragment fragment = new BackOnlyFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * Builds arguments that hold only the class name; use the Bundle form to pass extra arguments
     * together with PAGE_FRAGMENT.
     */
    public static BackOnlyFragment newInstance(Class<?> cls) {
        final Bundle bundle = new Bundle();
        bundle.putString(PAGE_FRAGMENT, cls.getName());
        final BackOnlyFragment fragment = new BackOnlyFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView() {
        //V3
        setV3Title(titleName);
    }

    /**
     * The child receives this fragment's own arguments, PAGE_FRAGMENT included. If the class is
     * missing, has no accessible no-argument constructor or is not a BaseSupportFragment, the
     * error is printed, nothing is loaded and the title stays empty.
     */
    @Override
    protected void initFragments(Bundle savedInstanceState) {
        super.initFragments(savedInstanceState);
        final String fragmentName = getArguments().getString(PAGE_FRAGMENT);
        try {
            Class<?> cls = Class.forName(fragmentName);
            final BaseSupportFragment fragment = (BaseSupportFragment) cls.newInstance();
            titleName = fragment.titleName();
            fragment.setArguments(getArguments());
            loadRootFragment(fragment);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
