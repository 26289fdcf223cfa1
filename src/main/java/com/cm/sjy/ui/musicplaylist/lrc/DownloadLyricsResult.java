/*
 * Holds one downloaded lyrics answer: its charset, content and format are filled through setters,
 * and only the content can be read back here.
 */
package com.cm.sjy.ui.musicplaylist.lrc;

/**
 * 下载到的歌词,content 为 base64 编码的歌词文件内容
 */
public class DownloadLyricsResult {
    private String charset;
    private String content;
    private String fmt;//歌词格式 krc/lrc

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFmt(String fmt) {
        this.fmt = fmt;
    }
}
