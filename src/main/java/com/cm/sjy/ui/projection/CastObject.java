/*
 * Base type for what can be cast. CastVideo carries a final url, id and display name, and can only
 * be built through newInstance because its constructor is private.
 */
package com.cm.sjy.ui.projection;

/**
 * 投屏的内容,交给 DLNACastManager.cast
 */
public class CastObject {

    /**
     * 投屏视频:播放地址、投屏 id、显示名称
     */
    public static class CastVideo extends CastObject {
        public final String url;
        public final String id;
        public final String name;

        private CastVideo(String url, String id, String name) {
            this.url = url;
            this.id = id;
            this.name = name;
        }

        public static CastVideo newInstance(String url, String id, String name) {
            return new CastVideo(url, id, name);
        }
    }
}
