/*
 * Stand-in for the hp lyrics library's LyricsIOUtils (com.zlm.hp.lyrics, not served here): the
 * writer for a lyrics file path. Every path gets the LRC writer (the only format written here).
 */
package com.zlm.hp.lyrics.utils;

import com.zlm.hp.lyrics.formats.LyricsFileWriter;

public final class LyricsIOUtils {

    private LyricsIOUtils() {
    }

    public static LyricsFileWriter getLyricsFileWriter(String path) {
        return new LyricsFileWriter();
    }
}
