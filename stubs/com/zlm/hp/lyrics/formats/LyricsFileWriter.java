/*
 * Stand-in for the hp lyrics library's lyrics file writer (com.zlm.hp.lyrics, not served here):
 * writes a LyricsInfo as an LRC text file (UTF-8): the tags, then one "[mm:ss.xx]text" line per
 * timed line. Left out: writing the KRC/HRC/KSC formats.
 */
package com.zlm.hp.lyrics.formats;

import com.zlm.hp.lyrics.model.LyricsInfo;
import com.zlm.hp.lyrics.model.LyricsLineInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Map;

public class LyricsFileWriter {

    /** Writes the lyrics to path (its folder is created if missing); true when written. */
    public boolean writer(LyricsInfo lyricsInfo, String path) throws Exception {
        if (lyricsInfo == null || path == null) {
            return false;
        }
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, String> tag : lyricsInfo.getTags().entrySet()) {
            out.append('[').append(tag.getKey()).append(':').append(tag.getValue()).append("]\n");
        }
        for (LyricsLineInfo line : lyricsInfo.getLines()) {
            long time = line.getStartTime();
            out.append(String.format(Locale.US, "[%02d:%02d.%02d]", time / 60000, (time / 1000) % 60, (time % 1000) / 10))
                    .append(line.getText()).append('\n');
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Files.write(file.toPath(), out.toString().getBytes(StandardCharsets.UTF_8));
        return true;
    }
}
