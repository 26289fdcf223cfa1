/*
 * Shows a single intro image: newInstance stores the drawable id in the argument bundle, and
 * initView reads it back into the injected ImageView.
 */
package com.cm.sjy.ui.intro;

import android.os.Bundle;
import android.widget.ImageView;

import com.cm.sjy.base.BaseSupportFragment;
import com.cm.weixiangji.R;

import org.xutils.view.annotation.ViewInject;

public class IntroPagerFragment extends BaseSupportFragment {

    public static final String INTRO_DRAWABLE_ID = "intro_drawable_id";
    @ViewInject(R.id.img_intro)
    private ImageView mImgIntro;

    public static IntroPagerFragment newInstance(int drawableId) {
        Bundle arguments = new Bundle();
        // Arguments, unlike constructor fields, survive the system recreating the fragment.
        arguments.putInt(INTRO_DRAWABLE_ID, drawableId);
        IntroPagerFragment fragment = new IntroPagerFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected void initView() {
        // Needs the arguments set by newInstance; getArguments() is null for a fragment built any
        // other way.
        mImgIntro.setImageResource(getArguments().getInt(INTRO_DRAWABLE_ID));
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_intro_pager;
    }
}
