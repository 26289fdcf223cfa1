/*
 * Wraps either a header row or an XPhoto as a section item, and counts two items as equal when
 * both carry a photo whose file paths match.
 */
package com.cm.sjy.ui.local.bean;

import com.cm.sjy.bean.CMBaseSectionBean;
import com.cm.sjy.bean.XPhoto;

public class LocalImgSectionBean extends CMBaseSectionBean<XPhoto>{

    public LocalImgSectionBean(boolean isHeader, String header, int size) {
        super(isHeader, header, size);
    }

    public LocalImgSectionBean(XPhoto xPhoto, int size) {
        super(xPhoto, size);
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Returns false whenever either item's photo is null or this photo's path is null, even when
     * an item is compared with itself; otherwise the two file path strings decide the result.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof LocalImgSectionBean) {
            LocalImgSectionBean bean = (LocalImgSectionBean) o;
            if (t != null && bean.t != null) {
                if (t != null && t.getFile_path() != null) {
                    if (t.getFile_path().equals(bean.t.getFile_path())) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
