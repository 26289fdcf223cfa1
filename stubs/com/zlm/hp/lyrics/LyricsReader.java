/*
 * Stand-in for the hp lyrics library's LyricsReader (com.zlm.hp.lyrics, not served here): a real
 * LRC parser. It reads "[ti:...]"-style tags and "[mm:ss.xx]" timed lines (several time stamps on
 * one line give one entry each), from a file or from bytes (UTF-8, else GBK); bytes that parse to
 * lines are also saved as LRC to the given file. Left out: the KRC/HRC/KSC formats (KRC is
 * encrypted; such content yields no lines and is not saved).
 */
package com.zlm.hp.lyrics;

import com.zlm.hp.lyrics.model.LyricsInfo;
import com.zlm.hp.lyrics.model.LyricsLineInfo;
import com.zlm.hp.lyrics.utils.LyricsIOUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LyricsReader {

    private static final Pattern TAG = Pattern.compile("^\\[([^\\[\\]]*)\\]");
    private static final Pattern TIME = Pattern.compile("(\\d+):(\\d{1,2})(?:[.:](\\d{1,3}))?");
    private static final Pattern KEY_VALUE = Pattern.compile("([A-Za-z#]+):(.*)");

    private LyricsInfo lyricsInfo;
    private String lrcFilePath;

    public void loadLrc(File lrcFile) throws Exception {
        lrcFilePath = lrcFile.getPath();
        lyricsInfo = parse(decode(Files.readAllBytes(lrcFile.toPath())));
    }

    public void loadLrc(byte[] data, File saveLrcFile, String fileName) throws Exception {
        LyricsInfo info = parse(decode(data));
        lyricsInfo = info;
        if (saveLrcFile != null) {
            lrcFilePath = saveLrcFile.getPath();
            if (!info.getLines().isEmpty()) {
                LyricsIOUtils.getLyricsFileWriter(lrcFilePath).writer(info, lrcFilePath);
            }
        }
    }

    /** The parsed lyrics, null until a load. */
    public LyricsInfo getLyricsInfo() {
        return lyricsInfo;
    }

    public String getLrcFilePath() {
        return lrcFilePath;
    }

    private static String decode(byte[] data) {
        int start = data.length >= 3 && (data[0] & 0xFF) == 0xEF && (data[1] & 0xFF) == 0xBB
                && (data[2] & 0xFF) == 0xBF ? 3 : 0;
        try {
            return StandardCharsets.UTF_8.newDecoder()
                    .onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT)
                    .decode(ByteBuffer.wrap(data, start, data.length - start)).toString();
        } catch (CharacterCodingException e) {
            return new String(data, Charset.forName("GBK"));
        }
    }

    private static LyricsInfo parse(String text) {
        LyricsInfo info = new LyricsInfo();
        for (String rawLine : text.split("\r\n|\r|\n")) {
            String line = rawLine.trim();
            List<Long> times = new ArrayList<>();
            Matcher tag;
            while ((tag = TAG.matcher(line)).find()) {
                String content = tag.group(1).trim();
                Matcher time = TIME.matcher(content);
                if (time.matches()) {
                    times.add(toMillis(time));
                } else if (times.isEmpty()) {
                    Matcher keyValue = KEY_VALUE.matcher(content);
                    if (keyValue.matches()) {
                        info.getTags().put(keyValue.group(1).toLowerCase(Locale.ROOT), keyValue.group(2).trim());
                    }
                }
                line = line.substring(tag.end());
            }
            for (long time : times) {
                info.getLines().add(new LyricsLineInfo(time, line.trim()));
            }
        }
        info.getLines().sort((a, b) -> Long.compare(a.getStartTime(), b.getStartTime()));
        return info;
    }

    private static long toMillis(Matcher time) {
        long minutes = Long.parseLong(time.group(1));
        long seconds = Long.parseLong(time.group(2));
        long millis = 0;
        String fraction = time.group(3);
        if (fraction != null) {
            millis = Long.parseLong(fraction);
            if (fraction.length() == 1) {
                millis *= 100;
            } else if (fraction.length() == 2) {
                millis *= 10;
            }
        }
        return (minutes * 60 + seconds) * 1000 + millis;
    }
}
