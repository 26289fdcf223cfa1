/*
 * Stand-in for the hp lyrics library's lyrics line (com.zlm.hp.lyrics, not served here): a line's
 * start time in ms and its text.
 */
package com.zlm.hp.lyrics.model;

public class LyricsLineInfo {

    private final long startTime;
    private final String text;

    public LyricsLineInfo(long startTime, String text) {
        this.startTime = startTime;
        this.text = text;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getText() {
        return text;
    }
}
