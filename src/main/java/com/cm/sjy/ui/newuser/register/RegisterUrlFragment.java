/*
 * Container for one agreement page. It sets the title from its arguments and loads a
 * RegisterUrlContentFragment as its root child. It hands over the same bundle, so the child reads
 * the same "url" and "title" keys.
 */
package com.cm.sjy.ui.newuser.register;

import android.os.Bundle;

import com.cm.sjy.base.BackFragment;

public class RegisterUrlFragment extends BackFragment {

    Bundle bundle ;

    public static RegisterUrlFragment newInstance(String url,String title) {
        RegisterUrlFragment registerUrlFragment = new RegisterUrlFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        registerUrlFragment.setArguments(bundle);
        return registerUrlFragment;
    }

    @Override
    protected void initView() {
        bundle = getArguments();
        setTitle(bundle.getString("title"));
    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        super.initFragments(savedInstanceState);
        RegisterUrlContentFragment registerUrlContentFragment = RegisterUrlContentFragment.newInstance(getArguments());
        loadRootFragment(registerUrlContentFragment);
    }

}
