/*
 * Stand-in for the hp lyrics library's LyricsInfo (com.zlm.hp.lyrics, not served here): the tags of
 * a lyrics file (ti, ar, al, by, offset, ...) in file order and its timed lines in time order.
 */
package com.zlm.hp.lyrics.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LyricsInfo {

    private final Map<String, String> tags = new LinkedHashMap<>();
    private final List<LyricsLineInfo> lines = new ArrayList<>();

    public Map<String, String> getTags() {
        return tags;
    }

    /** The timed lines, sorted by start time. */
    public List<LyricsLineInfo> getLines() {
        return lines;
    }

    /** The [offset:] tag in ms (positive: lines come earlier), 0 when absent or not a number. */
    public long getOffset() {
        try {
            String offset = tags.get("offset");
            return offset == null ? 0 : Long.parseLong(offset.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
