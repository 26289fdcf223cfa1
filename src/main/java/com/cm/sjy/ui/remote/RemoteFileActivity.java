/*
 * Hosts one file-list screen chosen from the ClassficationBean in the launching intent's extras.
 * initFragments maps the bean's classification type to the root page. Label selection events push
 * SelectLabelFragment on top, built with the same bean.
 */
package com.cm.sjy.ui.remote;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.cm.sjy.base.V3AppActivity;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.event.SelectObjLabelEvent;
import com.cm.sjy.ui.label.SelectLabelFragment;
import com.cm.sjy.ui.remote.classification.DocFragment;
import com.cm.sjy.ui.remote.classification.VideoFragment;
import com.cm.sjy.ui.remote.external.copy.DeviceMoveCopyFileErrorListFragment;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.LogUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RemoteFileActivity extends V3AppActivity {

    private ClassficationBean mBean;

    @Override
    public boolean isAlaways() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Extras and bean are read before super.onCreate, so they are already set for any base
        // setup that runs inside it.
        mBundle = getIntent().getExtras();
        mBean = getClassBean();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        super.initFragments(savedInstanceState);
        // Type 3 opens DocFragment and 39 opens the copy-error list. Type 1 opens VideoFragment
        // only when the device supports V2_5 and isSomeDay is false. Otherwise it opens
        // RemoteFileFragment, as every other type does, and that page receives the whole extras
        // bundle instead of the bean.
        switch (mBean.getClassficationType()) {
            case 3:
                loadRootFragment(DocFragment.newInstance(mBean));
                break;
            case 1:
                if (CMDeviceUtils.isSupportV2_5()) {
                    if (mBean.isSomeDay) {
                        loadRootFragment(RemoteFileFragment.newInstance(mBundle));
                    } else {
                        loadRootFragment(VideoFragment.newInstance(mBean));
                    }
                } else {
                    loadRootFragment(RemoteFileFragment.newInstance(mBundle));
                }
                break;
            case 39://拷贝报错
                loadRootFragment(DeviceMoveCopyFileErrorListFragment.newInstance(mBean));
                break;
            default:
                loadRootFragment(RemoteFileFragment.newInstance(mBundle));
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectObjLabelEvent(SelectObjLabelEvent event) {
        try {
            // Failures to open the label page are only logged.
            start(SelectLabelFragment.newInstance(mBean, event));
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }
}
