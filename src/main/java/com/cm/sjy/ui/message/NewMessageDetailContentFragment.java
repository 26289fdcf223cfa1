/*
 * A web page fragment built from the given bundle: when "DATA" holds a Push, its title becomes the
 * page title and its url the address to load.
 */
package com.cm.sjy.ui.message;

import android.os.Bundle;

import com.cm.sjy.data.message.Push;
import com.cm.sjy.ui.webview.WebFragment;

import java.io.Serializable;

public class NewMessageDetailContentFragment extends WebFragment {

    public static NewMessageDetailContentFragment newInstance(Bundle args) {
        NewMessageDetailContentFragment fragment = new NewMessageDetailContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        super.initView();
        // The arguments must be non-null; newInstance passes the caller's bundle straight through.
        Serializable data = getArguments().getSerializable("DATA");
        if (data != null && data instanceof Push) {
            Push push = (Push) data;
            setTitle(push.getTitle());
            url = push.getUrl();
        }
    }

}
