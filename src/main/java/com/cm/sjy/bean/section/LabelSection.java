/*
 * Section row for CMLabel entries; the one-argument form passes no type, and the others add a type
 * or build a header.
 */
package com.cm.sjy.bean.section;

import com.cm.sjy.bean.CMBaseSectionBean;
import com.cm.sjy.protocol.CMLabel;

public class LabelSection extends CMBaseSectionBean<CMLabel> {

    public LabelSection(CMLabel cmLabel) {
        super(cmLabel);
    }

    public LabelSection(CMLabel cmLabel, int type) {
        super(cmLabel, type);
    }

    public LabelSection(boolean isHeader, String header, int type) {
        super(isHeader, header, type);
    }
}
