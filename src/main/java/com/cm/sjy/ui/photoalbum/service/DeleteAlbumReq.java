/*
 * Request collecting album ids one at a time through addDeleteAlbumId; the list starts empty and
 * keeps duplicates.
 */
package com.cm.sjy.ui.photoalbum.service;

import java.util.ArrayList;
import java.util.List;

public class DeleteAlbumReq extends BasePhotoAlbumReq {

    List<Integer> albumIds = new ArrayList<Integer>();

    public void addDeleteAlbumId(int id) {
        albumIds.add(id);
    }

}
