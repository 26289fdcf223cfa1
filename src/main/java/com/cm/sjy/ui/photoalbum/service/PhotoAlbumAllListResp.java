/*
 * Paged list of albums with user infos and a separate AlbumNum count. getRespSize counts only the
 * Albums in this page, so it can differ from AlbumNum.
 */
package com.cm.sjy.ui.photoalbum.service;

import com.cm.sjy.protocol.request.v3.V3BasePageResp;
import com.cm.sjy.ui.photoalbum.model.AlbumsBean;
import com.cm.sjy.ui.photoalbum.model.UserInfosBean;

import java.util.ArrayList;
import java.util.List;

public class PhotoAlbumAllListResp extends V3BasePageResp {

    private int AlbumNum;
    private List<UserInfosBean> UserInfos = new ArrayList<>();
    private List<AlbumsBean> Albums = new ArrayList<>();

    @Override
    public int getRespSize() {
        return Albums.size();
    }

    public int getAlbumNum() {
        return AlbumNum;
    }

    public List<UserInfosBean> getUserInfos() {
        return UserInfos;
    }

    public List<AlbumsBean> getAlbums() {
        return Albums;
    }
}
