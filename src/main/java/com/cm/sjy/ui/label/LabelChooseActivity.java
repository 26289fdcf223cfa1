/*
 * Opens a SelectLabelFragment page for one classification. startActivity puts the classification
 * bean and a SelectObjLabelEvent into the intent, and initView passes the class bean and the event
 * read from mBundle to the fragment.
 */
package com.cm.sjy.ui.label;

import android.content.Context;
import android.content.Intent;

import com.cm.sjy.base.BaseSupportActivity;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.event.SelectObjLabelEvent;

public class LabelChooseActivity extends BaseSupportActivity {



    @Override
    protected void initView() {
        // With no bundle there is no event to pass, so the activity closes instead of showing an
        // empty page.
        if (mBundle != null) {
            SelectObjLabelEvent event = (SelectObjLabelEvent) mBundle.getSerializable("LABEL_EVENT");
            loadRootFragment(SelectLabelFragment.newInstanceClosePage(this.getClassBean(), event));
        } else {
            this.finish();
        }
    }

    public static void startActivity(Context context, ClassficationBean classficationBean, SelectObjLabelEvent selectObjLabelEvent) {
        Intent intent = new Intent(context, LabelChooseActivity.class);
        intent.putExtra("getFileListFromClassType", classficationBean);
        // The key LABEL_EVENT must match the one initView reads back with getSerializable.
        intent.putExtra("LABEL_EVENT", selectObjLabelEvent);
        context.startActivity(intent);
    }
}
