/*
 * Answer of the paged playlist query; playlists starts as an empty list rather than null.
 */
package com.cm.sjy.ui.musicplaylist.service;

import com.cm.sjy.ui.musicplaylist.model.MusicPlayListModel;

import java.util.ArrayList;
import java.util.List;

/**
 * getPlaylistList 的返回
 */
public class MPLAllListResp {
    public List<MusicPlayListModel> playlists = new ArrayList<>();
}
