/*
 * Wraps each playlist operation as a device command. Every method picks one fixed name from
 * CmdNames and hands a body and the caller's callback to DeviceCmdAgent.postDevice, which does the
 * sending and answering. Create and modify post the whole model, getPlaylistList posts a BaseReq,
 * and the remaining methods build a small map of ids and paging numbers.
 */
package com.cm.sjy.ui.musicplaylist.service;

import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.protocol.request.BaseReq;
import com.cm.sjy.ui.musicplaylist.model.MusicPlayListModel;

import java.util.HashMap;

/**
 * 歌单的设备命令
 */
public class MPLManager {

    /**
     * Created on the first instance() call and reused for every later one.
     */
    private static MPLManager manager;

    /**
     * Command names passed to postDevice; each method sends exactly one of them.
     */
    public interface CmdNames {
        String createPlaylist = "createPlaylist";
        String modifyPlaylist = "modifyPlaylist";
        String deletePlaylist = "deletePlaylist";
        String getPlaylistInfo = "getPlaylistInfo";
        String getPlaylistList = "getPlaylistList";
        String getPlaylistFileList = "getPlaylistFileList";
        String addMusicToPlaylist = "addMusicToPlaylist";
        String delRelatePlaylist = "delRelatePlaylist";
    }

    public static MPLManager instance() {
        if (manager == null) {
            manager = new MPLManager();
        }
        return manager;
    }

    /**
     * 创建歌单,返回 playlistId
     */
    public void createPlaylist(MusicPlayListModel model, WXJHttpBaseInter callback) {
        DeviceCmdAgent.postDevice(model, CmdNames.createPlaylist, callback);
    }

    /**
     * 修改歌单名称、封面、简介、标签
     */
    public void modifyPlaylist(MusicPlayListModel model, WXJHttpBaseInter callback) {
        DeviceCmdAgent.postDevice(model, CmdNames.modifyPlaylist, callback);
    }

    public void deletePlaylist(MusicPlayListModel model, WXJHttpBaseInter callback) {
        HashMap<String, Object> params = new HashMap<>();
        // Only the id is sent; the model's other fields play no part in deletion.
        params.put("playlistId", model.getId());
        DeviceCmdAgent.postDevice(params, CmdNames.deletePlaylist, callback);
    }

    /**
     * 歌单详情
     */
    public void getPlaylistInfo(MusicPlayListModel model, WXJHttpBaseInter callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("playlistId", model.getId());
        DeviceCmdAgent.postDevice(params, CmdNames.getPlaylistInfo, callback);
    }

    /**
     * 歌单列表,分页
     */
    public void getPlaylistList(BaseReq req, WXJHttpBaseInter callback) {
        DeviceCmdAgent.postDevice(req, CmdNames.getPlaylistList, callback);
    }

    /**
     * 歌单内的歌曲,从 offset 开始取 pageSize 条
     */
    public void getPlaylistFileList(int playlistId, int offset, int pageSize, WXJHttpBaseInter callback) {
        // Worked example: offset 40 with pageSize 20 asks for songs 41 to 60 of the playlist.
        HashMap<String, Object> params = new HashMap<>();
        params.put("playlistId", playlistId);
        params.put("offset", offset);
        params.put("pageSize", pageSize);
        DeviceCmdAgent.postDevice(params, CmdNames.getPlaylistFileList, callback);
    }

    /**
     * 把歌曲加入歌单,参数 playlistIds、fileIds
     */
    public void addMusicToPlaylist(HashMap params, WXJHttpBaseInter callback) {
        // The map is posted unchanged, unlike the other methods, which build their own; the caller
        // must fill in the keys itself.
        DeviceCmdAgent.postDevice(params, CmdNames.addMusicToPlaylist, callback);
    }

    /**
     * 把歌曲移出歌单
     */
    public void delRelatePlaylist(int playlistId, int fileId, WXJHttpBaseInter callback) {
        // Removes one song from one playlist per call; removing several songs takes one call each.
        HashMap<String, Object> params = new HashMap<>();
        params.put("playlistId", playlistId);
        params.put("fileId", fileId);
        DeviceCmdAgent.postDevice(params, CmdNames.delRelatePlaylist, callback);
    }
}
