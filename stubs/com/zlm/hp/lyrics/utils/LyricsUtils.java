/*
 * Stand-in for the hp lyrics library's LyricsUtils (com.zlm.hp.lyrics, not served here): finds a
 * song's lyrics file in a folder.
 */
package com.zlm.hp.lyrics.utils;

import java.io.File;

public final class LyricsUtils {

    private static final String[] EXTENSIONS = {".krc", ".lrc"};

    private LyricsUtils() {
    }

    /** The file fileName + .krc or .lrc in lrcDir (in that order), or null when neither exists. */
    public static File getLrcFile(String fileName, String lrcDir) {
        for (String extension : EXTENSIONS) {
            File file = new File(lrcDir, fileName + extension);
            if (file.isFile()) {
                return file;
            }
        }
        return null;
    }
}
