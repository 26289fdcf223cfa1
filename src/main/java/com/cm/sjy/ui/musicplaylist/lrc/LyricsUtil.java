/*
 * Keeps an in-memory cache of LyricsReader objects keyed by song hash and fills it in a background
 * task. loadLyricsUtil first looks for a lyrics file in the local lyrics directory. If none
 * exists, it searches a remote lyrics service, takes the first candidate, downloads it in krc
 * format and decodes it from Base64. Callers follow progress through LyricsInitLinistener and then
 * read the result with getLyricsUtil, while setUseLrcUtil replaces a cached reader and writes its
 * lyrics back to disk in the background. downloadAlbumImg separately asks a song-info service for
 * an album image URL sized to the screen width.
 */
package com.cm.sjy.ui.musicplaylist.lrc;

import android.util.Base64;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.utils.CMFileUtils;
import com.cm.sjy.utils.StringUtils;
import com.zlm.hp.lyrics.LyricsReader;
import com.zlm.hp.lyrics.model.LyricsInfo;
import com.zlm.hp.lyrics.utils.LyricsIOUtils;
import com.zlm.hp.lyrics.utils.LyricsUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.task.AbsTask;
import org.xutils.x;

public class LyricsUtil {
    /**
     * Static, so shared by every caller. An entry exists for a hash once loading has finished,
     * even when no lyrics were found.
     */
    private static Map<String, LyricsReader> mLyricsUtils = new HashMap<>();
    public static boolean showLyricsInPlay = false;

    /**
     * Holder class: the single LyricsUtil is created when instance() first touches Inner.
     */
    private static final class Inner {
        private static LyricsUtil manager = new LyricsUtil();
    }

    public static LyricsUtil instance() {
        return Inner.manager;
    }

    /**
     * Builds a path under the lyrics directory and makes sure the directories exist. With null or
     * an empty name, the lyrics directory itself is created and returned; otherwise only the
     * parent of the named file is created. For example, "song.krc" yields the lyrics directory
     * path plus "song.krc" without creating that file.
     */
    public static String getFilePath(String args) {
        if (args == null) {
            args = "";
        }

        String path = CMFileUtils.SDPATH_SHOW + "lyrics" + File.separator + args;

        File file = new File(path);

        if (!args.equals("")) {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
        } else {
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        return path;
    }

    public void loadLyricsUtil(final String filename, final String pkey, final String duration, final String hash, final LyricsInitLinistener linistener) {

        //初始化做成异步加载
        x.task().start(new AbsTask<Object>() {
            @Override
            protected Object doBackground() throws Throwable {
                // onSearching is called inside doBackground together with the lookup, not from the
                // result callbacks.
                linistener.onSearching(hash);

                // A hash already in the cache, including one cached with an empty reader, is never
                // searched or downloaded again until setUseLrcUtil replaces it.
                if (mLyricsUtils.containsKey(hash)) {
                    // 已加载过，不再处理
                } else {
                    File file = LyricsUtils.getLrcFile(filename, getFilePath(null));
                    if (file != null) {
                        LyricsReader reader = new LyricsReader();
                        // A reader that fails to load is still cached, so a broken local file does
                        // not lead to a download.
                        try {
                            reader.loadLrc(file);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mLyricsUtils.put(hash, reader);
                    } else {
                        //回调开始下载
                        linistener.onDownloading(hash);
                        // Target file for downloaded lyrics: filename plus ".krc" inside the
                        // lyrics directory.
                        File downLoadLrcFile = new File(getFilePath(filename + ".krc"));

                        byte[] data = downloadLyric(pkey, duration, hash);
                        // Only payloads over 1024 bytes are loaded. Null, the empty array returned
                        // when no candidate exists, or an 800-byte payload all end in an empty
                        // reader, which counts as "no lyrics" for this hash.
                        if (data != null && data.length > 1024) {
                            LyricsReader reader = new LyricsReader();
                            try {
                                reader.loadLrc(data, downLoadLrcFile, downLoadLrcFile.getName());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mLyricsUtils.put(hash, reader);
                        } else { // 没找到将一个空的对象存入
                            LyricsReader reader = new LyricsReader();
                            mLyricsUtils.put(hash, reader);
                        }
                    }
                }

                return null;
            }

            // Success and error both end in onLoaded, so the callback alone cannot tell them
            // apart. If the background work threw before caching, getLyricsUtil still returns null
            // for that hash.
            @Override
            protected void onSuccess(Object result) {
                linistener.onLoaded(hash);
            }

            @Override
            protected void onError(Throwable ex, boolean isCallbackError) {
                linistener.onLoaded(hash);
            }
        });

    }

    /**
     * Returns null until loadLyricsUtil has finished caching this hash or setUseLrcUtil has stored
     * a reader.
     */
    public LyricsReader getLyricsUtil(String hash) {
        return mLyricsUtils.get(hash);
    }

    /**
     * 用户手动赋值
     *
     * @param hash
     * @param reader
     */
    public void setUseLrcUtil(String hash, LyricsReader reader) {
        if (mLyricsUtils.containsKey(hash)) {
            mLyricsUtils.remove(hash);
        }

        // The new reader replaces any cached one, and its lyrics are then written to the reader's
        // own file path. Write failures inside the background task are only printed.
        mLyricsUtils.put(hash, reader);

        //保存用户最新选定歌词
        saveLrcFile(reader.getLrcFilePath(), reader.getLyricsInfo());
    }

    private void saveLrcFile(String lrcFilePath, LyricsInfo lyricsInfo) {
        //异步保存
        x.task().start(new AbsTask<Object>() {
            @Override
            protected Object doBackground() throws Throwable {
                try {
                    LyricsIOUtils.getLyricsFileWriter(lrcFilePath).writer(lyricsInfo, lrcFilePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onSuccess(Object result) {

            }

            @Override
            protected void onError(Throwable ex, boolean isCallbackError) {

            }
        });

    }


    /**
     * 下载歌词
     *
     * @param id
     * @param accesskey
     * @param fmt
     * @return
     */
    public static DownloadLyricsResult downloadLyrics(String id, String accesskey, String fmt) {
        // Returns null when offline, when the response is missing or its status is not 200, or
        // when the request or JSON parsing throws.
        if (WorkApp.isNoNetWork()) {
            return null;
        }
        try {
            Map<String, Object> data = new HashMap<>();
            data.put("ver", "1");
            data.put("client", "pc");
            data.put("id", id);
            data.put("accesskey", accesskey);

            String charset = "utf8";
            data.put("charset", charset);
            data.put("fmt", fmt);
            String r = HttpClientUtils.httpGetRequest("http://lyrics.kugou.com/download", data);
            if (r != null) {
                JSONObject json = new JSONObject(r);
                if (json.getInt("status") == 200) {
                    DownloadLyricsResult o = new DownloadLyricsResult();
                    // The charset recorded is the one requested, not one read from the response.
                    // Content stays Base64 text for the caller to decode.
                    o.setCharset(charset);
                    o.setContent(json.getString("content"));
                    o.setFmt(json.getString("fmt"));
                    return o;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Two kinds of failure are kept apart. Null means offline, a failed search or a Base64 decode
     * error, while an empty array means the search found no candidate or the download returned no
     * content. Only the first candidate is fetched, in krc format.
     */
    public static byte[] downloadLyric(String pkey, String duration, String hash) {
        if (WorkApp.isNoNetWork()) {
            return null;
        }
        List<SearchLyricsResult> list;
        list = searchLyrics(pkey, duration, hash);
        if (list == null) {
            return null;
        }
        if (list.isEmpty()) {
            return new byte[0];
        }
        SearchLyricsResult data = list.get(0);
        DownloadLyricsResult downloadLyricsResult = downloadLyrics(data.getId(), data.getAccesskey(), "krc");
        if (downloadLyricsResult == null || downloadLyricsResult.getContent() == null) {
            return new byte[0];
        }
        try {
            return Base64.decode(downloadLyricsResult.getContent(), Base64.NO_WRAP);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 搜索歌词
     *
     * @param pkey
     * @param duration
     * @param hash
     * @return
     */
    public static List<SearchLyricsResult> searchLyrics(String pkey, String duration, String hash) {
        if (WorkApp.isNoNetWork()) {
            return null;
        }
        try {
            Map<String, Object> data = new HashMap<>();
            data.put("ver", "1");
            data.put("man", "yes");
            data.put("client", "pc");
            data.put("keyword", pkey);
            data.put("duration", duration);
            // The hash filter is sent only when non-empty; keyword and duration are added as
            // given.
            if (hash != null && !hash.equals("")) {
                data.put("hash", hash);
            }
            String r = HttpClientUtils.httpGetRequest("http://lyrics.kugou.com/search", data);
            if (r != null) {
                JSONObject json = new JSONObject(r);
                if (json.getInt("status") == 200) {
                    List<SearchLyricsResult> list = new ArrayList<>();
                    JSONArray array = json.getJSONArray("candidates");
                    for (int i = 0; i < array.length(); ++i) {
                        JSONObject o = array.getJSONObject(i);
                        SearchLyricsResult result = new SearchLyricsResult();
                        // getString throws when a candidate lacks any of these fields. The outer
                        // catch then turns the whole search into null rather than skipping that
                        // candidate.
                        result.setId(o.getString("id"));
                        result.setAccesskey(o.getString("accesskey"));
                        result.setDuration(o.getString("duration"));
                        result.setSingerName(o.getString("singer"));
                        result.setSongName(o.getString("song"));
                        String productFrom = o.getString("product_from") + " ";
                        boolean isRecommended = (productFrom.equals("官方推荐歌词"));
                        list.add(result);

                    }
                    return list;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String downloadAlbumImg(String hash) {
        if (WorkApp.isNoNetWork()) {
            return null;
        }
        try {
            Map<String, Object> data = new HashMap<>();
            data.put("cmd", "playInfo");
            data.put("hash", hash);
            String r = HttpClientUtils.httpGetRequest("http://m.kugou.com/app/i/getSongInfo.php", data);
            if (r != null) {
                JSONObject json = new JSONObject(r);

                // A missing album_img key throws here, and the method returns null.
                String imgurl = json.getString("album_img");

                // Only absolute http or https addresses, checked case-insensitively, are returned;
                // anything else gives null.
                if (imgurl != null && !StringUtils.isEmptyOrNull(imgurl)
                        && (imgurl.toLowerCase().startsWith("http://") || imgurl.toLowerCase().startsWith("https://"))) {
                    int localSize = WorkApp.mScreenWidth;
                    // Any "{size}" placeholder is filled with the screen width, so a width of 1080
                    // turns "{size}/a.jpg" into "1080/a.jpg".
                    imgurl = imgurl.replace("{size}", "" + localSize);
                    return imgurl;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Callback order for one load: onSearching, then onDownloading only when no cached reader and
     * no local file exist, then onLoaded.
     */
    public interface LyricsInitLinistener {
        void onSearching(String hash);

        void onDownloading(String hash);

        void onLoaded(String hash);
    }

}
