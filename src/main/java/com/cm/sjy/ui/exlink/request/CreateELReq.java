/*
 * Request body for creating an external link: extraction code, title and a list of resource type
 * and id pairs.
 */
package com.cm.sjy.ui.exlink.request;

import java.util.ArrayList;
import java.util.List;

public class CreateELReq {
    private String extractedCode;
    private String title;
    private List<Bean> resouces;

    public void setExtractedCode(String extractedCode) {
        this.extractedCode = extractedCode;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    /**
     * The list stays null until the first call; repeated pairs are all kept.
     */
    public void addBean(int restype, int resId) {
        if (resouces == null) {
            resouces = new ArrayList<>();
        }
        resouces.add(new Bean(restype, resId));
    }

    public static class Bean {
        int resType;
        int resId;

        public Bean(int resType, int resId) {
            this.resType = resType;
            this.resId = resId;
        }
    }
}
