/*
 * Holds one video's details, all set once through the constructor; formatTime is the only field
 * with a getter.
 */
package com.cm.sjy.bean;

import java.io.Serializable;

/**
 * 手机上的视频 (one row of the media store)
 */
public class VideoBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String title;
    private String album;
    private String artist;
    private String displayName;
    private String mimeType;
    private String path;
    private String localThumbnails;
    private long size;
    private long duration;
    private long dateTaken;
    /**
     * Passed in ready-made; nothing here derives it from dateTaken.
     */
    private String formatTime;

    /**
     * Many neighbouring parameters share a type (seven Strings, three longs), so arguments given
     * in the wrong order still compile; keep calls in this exact order.
     */
    public VideoBean(int id, String title, String album, String artist, String displayName, String mimeType, String path,
                     String localThumbnails, long size, long duration, long dateTaken, String formatTime) {
        this.id = id;
        this.title = title;
        this.album = album;
        this.artist = artist;
        this.displayName = displayName;
        this.mimeType = mimeType;
        this.path = path;
        this.localThumbnails = localThumbnails;
        this.size = size;
        this.duration = duration;
        this.dateTaken = dateTaken;
        this.formatTime = formatTime;
    }

    /**
     * 拍摄日期 as text (the key videos are grouped by)
     */
    public String getFormatTime() {
        return formatTime;
    }
}
