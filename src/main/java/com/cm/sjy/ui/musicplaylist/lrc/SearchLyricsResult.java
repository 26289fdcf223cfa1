/*
 * Plain holder for one lyrics search hit. id and accesskey have getters and setters, while
 * duration, singer name and song name are only written here and are kept as strings.
 */
package com.cm.sjy.ui.musicplaylist.lrc;

/**
 * 歌词搜索的一个候选,凭 id 和 accesskey 下载
 */
public class SearchLyricsResult {
    private String id;
    private String accesskey;
    private String duration;
    private String singerName;
    private String songName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccesskey() {
        return accesskey;
    }

    public void setAccesskey(String accesskey) {
        this.accesskey = accesskey;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }
}
