/*
 * Adds nothing to BaseFileESAdapter; it only passes the section list to the parent constructor.
 */
package com.cm.sjy.ui.repeatfile;

import com.cm.sjy.adapter.BaseFileESAdapter;
import com.cm.sjy.bean.section.BaseFileSection;

import java.util.List;

public class RepeatFileSelectDirAdapter extends BaseFileESAdapter {

    public RepeatFileSelectDirAdapter(List<BaseFileSection> data) {
        super(data);
    }
}
