/*
 * List entry holding either a titled header or one CMExLink; every constructor passes straight to
 * CMBaseSectionBean.
 */
package com.cm.sjy.ui.exlink.model;

import com.cm.sjy.bean.CMBaseSectionBean;

public class ExLinkSection extends CMBaseSectionBean<CMExLink> {
    public ExLinkSection(boolean isHeader, String header, int adIndex) {
        super(isHeader, header, adIndex);
    }

    public ExLinkSection(CMExLink t, int adIndex) {
        super(t, adIndex);
    }

    public ExLinkSection(CMExLink cmExLink) {
        super(cmExLink);
    }
}
