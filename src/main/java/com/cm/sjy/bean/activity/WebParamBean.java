package com.cm.sjy.bean.activity;

/**
 * 网页调用App的命令: cmd names the action, cbn the JavaScript function that gets the answer, param
 * the action's values.
 */
public class WebParamBean {
    private String cmd;
    private String cbn;
    private Param param;

    public String getCmd() {
        return cmd;
    }

    public String getCbn() {
        return cbn;
    }

    public Param getParam() {
        return param;
    }

    /**
     * 命令参数: the text to copy, or the page to share (url, title, description, text).
     */
    public static class Param {
        private String text;
        private String title;
        private String desc;
        private String url;

        public String getText() {
            return text;
        }

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public String getUrl() {
            return url;
        }
    }
}
