/*
 * Maps file extensions to MIME type strings through one static table that is filled once, when the
 * class loads. getMineType lower-cases the input and drops one leading dot before the lookup. It
 * returns an empty string, never null, for an unknown or null extension, so callers can check the
 * result with isEmpty.
 */
package com.cm.sjy.config;

import java.util.HashMap;
import java.util.Locale;

/**
 * 扩展名对应的 MIME 类型, for the file kinds the system table does not know (or knows by another
 * type).
 */
public class MimeTypeMore {

    /**
     * Keys are lower case and have no dot; an added extension must be in that form, or getMineType
     * will never find it.
     */
    private static final HashMap<String, String> MIME_TYPES = new HashMap<>();

    static {
        // Entries are grouped as images, video, audio, text, documents, archives and other files;
        // several extensions share one type, so the table cannot be read backwards to find a
        // single extension.
        MIME_TYPES.put("jpg", "image/jpeg");
        MIME_TYPES.put("jpeg", "image/jpeg");
        MIME_TYPES.put("jpe", "image/jpeg");
        MIME_TYPES.put("png", "image/png");
        MIME_TYPES.put("gif", "image/gif");
        MIME_TYPES.put("bmp", "image/bmp");
        MIME_TYPES.put("webp", "image/webp");
        MIME_TYPES.put("heic", "image/heic");
        MIME_TYPES.put("heif", "image/heif");
        MIME_TYPES.put("tif", "image/tiff");
        MIME_TYPES.put("tiff", "image/tiff");
        MIME_TYPES.put("ico", "image/x-icon");
        MIME_TYPES.put("svg", "image/svg+xml");
        MIME_TYPES.put("psd", "image/vnd.adobe.photoshop");
        MIME_TYPES.put("raw", "image/x-raw");
        MIME_TYPES.put("dng", "image/x-adobe-dng");
        MIME_TYPES.put("cr2", "image/x-canon-cr2");
        MIME_TYPES.put("nef", "image/x-nikon-nef");
        MIME_TYPES.put("arw", "image/x-sony-arw");
        MIME_TYPES.put("mp4", "video/mp4");
        MIME_TYPES.put("m4v", "video/x-m4v");
        MIME_TYPES.put("3gp", "video/3gpp");
        MIME_TYPES.put("3g2", "video/3gpp2");
        MIME_TYPES.put("avi", "video/x-msvideo");
        MIME_TYPES.put("mkv", "video/x-matroska");
        MIME_TYPES.put("mov", "video/quicktime");
        MIME_TYPES.put("wmv", "video/x-ms-wmv");
        MIME_TYPES.put("flv", "video/x-flv");
        MIME_TYPES.put("f4v", "video/x-f4v");
        // rm and rmvb map to the same type.
        MIME_TYPES.put("rm", "video/vnd.rn-realvideo");
        MIME_TYPES.put("rmvb", "video/vnd.rn-realvideo");
        MIME_TYPES.put("mpg", "video/mpeg");
        MIME_TYPES.put("mpeg", "video/mpeg");
        MIME_TYPES.put("ts", "video/mp2t");
        MIME_TYPES.put("m2ts", "video/mp2t");
        MIME_TYPES.put("mts", "video/mp2t");
        MIME_TYPES.put("vob", "video/x-ms-vob");
        MIME_TYPES.put("webm", "video/webm");
        MIME_TYPES.put("asf", "video/x-ms-asf");
        MIME_TYPES.put("mp3", "audio/mpeg");
        MIME_TYPES.put("wav", "audio/x-wav");
        MIME_TYPES.put("aac", "audio/aac");
        MIME_TYPES.put("m4a", "audio/mp4");
        MIME_TYPES.put("flac", "audio/flac");
        MIME_TYPES.put("ogg", "audio/ogg");
        MIME_TYPES.put("ape", "audio/ape");
        MIME_TYPES.put("wma", "audio/x-ms-wma");
        MIME_TYPES.put("amr", "audio/amr");
        MIME_TYPES.put("mid", "audio/midi");
        MIME_TYPES.put("midi", "audio/midi");
        MIME_TYPES.put("opus", "audio/opus");
        // Plain text also covers log here and lrc below.
        MIME_TYPES.put("txt", "text/plain");
        MIME_TYPES.put("log", "text/plain");
        MIME_TYPES.put("htm", "text/html");
        MIME_TYPES.put("html", "text/html");
        MIME_TYPES.put("xml", "text/xml");
        MIME_TYPES.put("csv", "text/csv");
        MIME_TYPES.put("css", "text/css");
        MIME_TYPES.put("rtf", "text/rtf");
        MIME_TYPES.put("js", "application/javascript");
        MIME_TYPES.put("json", "application/json");
        MIME_TYPES.put("lrc", "text/plain");
        MIME_TYPES.put("md", "text/markdown");
        MIME_TYPES.put("pdf", "application/pdf");
        MIME_TYPES.put("doc", "application/msword");
        MIME_TYPES.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        MIME_TYPES.put("xls", "application/vnd.ms-excel");
        MIME_TYPES.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        MIME_TYPES.put("ppt", "application/vnd.ms-powerpoint");
        MIME_TYPES.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        // These three office-suite extensions map onto the common word-processor, spreadsheet and
        // presentation types.
        MIME_TYPES.put("wps", "application/vnd.ms-works");
        MIME_TYPES.put("et", "application/vnd.ms-excel");
        MIME_TYPES.put("dps", "application/vnd.ms-powerpoint");
        MIME_TYPES.put("epub", "application/epub+zip");
        MIME_TYPES.put("mobi", "application/x-mobipocket-ebook");
        MIME_TYPES.put("umd", "application/umd");
        MIME_TYPES.put("chm", "application/vnd.ms-htmlhelp");
        MIME_TYPES.put("zip", "application/zip");
        MIME_TYPES.put("rar", "application/rar");
        MIME_TYPES.put("7z", "application/x-7z-compressed");
        MIME_TYPES.put("gz", "application/x-gzip");
        MIME_TYPES.put("tar", "application/x-tar");
        MIME_TYPES.put("apk", "application/vnd.android.package-archive");
        MIME_TYPES.put("vcf", "text/x-vcard");
        MIME_TYPES.put("torrent", "application/x-bittorrent");
        MIME_TYPES.put("iso", "application/x-iso9660-image");
        MIME_TYPES.put("exe", "application/x-msdownload");
    }

    /**
     * The MIME type of an extension (with or without the dot, any case), "" when unknown.
     */
    public static String getMineType(String extension) {
        // Returns an empty String rather than null, so callers never get null back.
        if (extension == null) {
            return "";
        }
        // Locale.ROOT keeps lower-casing the same in every device locale. Under a Turkish locale,
        // for example, "MIDI" would lower-case with a dotless i and would not match "midi".
        String key = extension.toLowerCase(Locale.ROOT);
        // Only one leading dot is removed: ".MP4" becomes "mp4" and gives "video/mp4", but "..mp4"
        // leaves ".mp4" and finds nothing. A full file name such as "a.mp4" is not split, so it
        // also finds nothing.
        if (key.startsWith(".")) {
            key = key.substring(1);
        }
        String mime = MIME_TYPES.get(key);
        // Also returns "" for an empty input, since no key is empty.
        return mime == null ? "" : mime;
    }
}
