/*
 * Hosts the photo-album screens in one activity and picks the root fragment from a class-name
 * string in the "ALBUM_PAGE" extra. An optional Serializable in "ALBUM_MODEL" is passed to that
 * fragment. The "boolean" extra, set only by the album-info launcher, switches to a layout without
 * a bar and a transparent, light status bar.
 */
package com.cm.sjy.ui.photoalbum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cm.sjy.base.V3AppActivity;
import com.cm.sjy.ui.photoalbum.model.AlbumModel;
import com.cm.weixiangji.R;
import com.jaeger.library.StatusBarUtil;

import java.io.Serializable;

public class PhotoAlbumActivity extends V3AppActivity {
    /**
     * Only the first data value is sent; with none, the target fragment receives null.
     */
    public static void starActivity(Context context, String page, Serializable... data) {
        Intent intent = new Intent(context, PhotoAlbumActivity.class);
        intent.putExtra("ALBUM_PAGE", page);
        if (data.length != 0) intent.putExtra("ALBUM_MODEL", data[0]);
        context.startActivity(intent);
    }

    public static void starActivityAlbumInfo(Context context, AlbumModel ap) {
        Intent intent = new Intent(context, PhotoAlbumActivity.class);
        intent.putExtra("ALBUM_PAGE", PhotoAlbumInfoFragment.class.getName());
        intent.putExtra("ALBUM_MODEL", ap);
        intent.putExtra("boolean", true);
        context.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        // Read again in initView; both must agree for the no-bar layout and the status bar
        // styling.
        return getIntent().getBooleanExtra("boolean", false) ? R.layout.activity_v3_base_nobar_white_nofits : super.getContentView();
    }

    @Override
    protected void initView() {
        if (getIntent().getBooleanExtra("boolean", false)) {
            StatusBarUtil.setColor(this, getResources().getColor(R.color.transparent), 0);
            StatusBarUtil.setLightMode(this);
        } else super.initView();
    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        super.initFragments(savedInstanceState);
        String page = getIntent().getStringExtra("ALBUM_PAGE");
        Serializable data = getIntent().getSerializableExtra("ALBUM_MODEL");

        // No page opens the default album screen. A name matching none of these branches loads no
        // root fragment. FamilyPermissionSetFragment casts data to AlbumsBean, so that page needs
        // one.
        if (page == null) loadRootFragment(PhotoAlbumFragment.newInstance());
        else if (page.equals(CreatePhotoAlbumFragment.class.getName()))
            loadRootFragment(CreatePhotoAlbumFragment.newInstance(data));
        else if (page.equals(PhotoAlbumAllListFragment.class.getName()))
            loadRootFragment(PhotoAlbumAllListFragment.newInstance(data));
        else if (page.equals(AddImgToAlbumFindAllFragment.class.getName()))
            loadRootFragment(AddImgToAlbumFindAllFragment.newInstance(data));
        else if (page.equals(PhotoAlbumInfoFragment.class.getName()))
            loadRootFragment(PhotoAlbumInfoFragment.newInstance(data));
        else if (page.equals(FamilyPermissionSetFragment.class.getName()))
            loadRootFragment(FamilyPermissionSetFragment.newInstance(data));
        else if (page.equals(AlbumInfoHasAddUserFragment.class.getName()))
            loadRootFragment(AlbumInfoHasAddUserFragment.newInstance(data));
        else if (page.equals(PhotoAlbumMainFragment.class.getName()))
            loadRootFragment(PhotoAlbumMainFragment.newInstance());
    }
}
