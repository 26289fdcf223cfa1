/*
 * Shows a strip of up to four round avatars of album users who have added photos. Clicking the
 * strip opens the album's user list through PhotoAlbumActivity. init inflates the layout, sets the
 * click listener, injects the views and hides everything. setAlbumBeans then fills the slots and
 * decides whether the strip shows. setDisplayOneImage is a separate mode that shows one avatar and
 * removes the click.
 */
package com.cm.sjy.ui.photoalbum.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.ui.photoalbum.AlbumInfoHasAddUserFragment;
import com.cm.sjy.ui.photoalbum.PhotoAlbumActivity;
import com.cm.sjy.ui.photoalbum.model.AlbumsBean;
import com.cm.sjy.ui.photoalbum.model.UserInfosBean;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Describe: 相册内容头日用的添加了人的 头像预览栏
 */
public class AlbumInfoFileOwerHeadImageView extends FrameLayout {

    @ViewInject(R.id.image1)
    RelativeLayout image1;

    @ViewInject(R.id.image2)
    RelativeLayout image2;

    @ViewInject(R.id.image3)
    RelativeLayout image3;

    @ViewInject(R.id.image4)
    RelativeLayout image4;

    @ViewInject(R.id.layout)
    View layout;

    @ViewInject(wspeer.R.id.right)
    ImageView right;

    /**
     * Read when a click happens, so the click passes the bean from the latest setAlbumBeans call.
     */
    AlbumsBean albumsBean;

    public AlbumInfoFileOwerHeadImageView(Context context) {
        super(context);
        init(context);
    }

    public AlbumInfoFileOwerHeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AlbumInfoFileOwerHeadImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        // The layout must be inflated before x.view().inject runs, because injection looks up the
        // slot ids in the inflated views.
        inflate(context, R.layout.views_album_inof_file_owers, this);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated fast clicks on the same view id are dropped, so only one screen opens.
                if (ViewClickUtil.isFastDoubleClick(v.getId())) {
                    return;
                }
                PhotoAlbumActivity.starActivity(context, AlbumInfoHasAddUserFragment.class.getName(), albumsBean);
            }
        });

        x.view().inject(this);
        // The strip stays hidden until setAlbumBeans or setDisplayOneImage shows it.
        setVisibility(View.GONE);
        image1.setVisibility(View.GONE);
        image2.setVisibility(View.GONE);
        image3.setVisibility(View.GONE);
        image4.setVisibility(View.GONE);
    }

    /**
     * Every call hides all four slots first, so a shorter user list leaves no old avatars behind.
     * Only users with isAddPhoto take a slot, in list order. For users [A no, B yes, C yes], B
     * goes in image1 and C goes in image2. getUserInfos must not be null.
     */
    public void setAlbumBeans(AlbumsBean albumBeans) {
        this.albumsBean = albumBeans;
        List<RelativeLayout> visibilityLayouts = new ArrayList<>();

        image1.setVisibility(View.GONE);
        visibilityLayouts.add(image1);

        image2.setVisibility(View.GONE);
        visibilityLayouts.add(image2);

        image3.setVisibility(View.GONE);
        visibilityLayouts.add(image3);

        image4.setVisibility(View.GONE);
        visibilityLayouts.add(image4);

        //设置显示头像
        for (int i = 0; i < albumBeans.getUserInfos().size(); i++) {
            UserInfosBean userInfosBean = albumBeans.getUserInfos().get(i);
            if (albumBeans.getUserInfos().get(i).isAddPhoto() && !visibilityLayouts.isEmpty()) {
                // Each slot's first child is cast to ImageView, so the layout must put an
                // ImageView first in every slot.
                WorkApp.finalBitmap.displayCircle((ImageView) visibilityLayouts.get(0).getChildAt(0), userInfosBean.getHeadImg());
                visibilityLayouts.get(0).setVisibility(VISIBLE);
                visibilityLayouts.remove(0);
            }
            // Once all four slots are used, the remaining users are not looked at.
            if (visibilityLayouts.isEmpty()) {
                break;
            }
        }
        // A list still holding four slots means no avatar was placed, so the whole strip is
        // hidden.
        if (visibilityLayouts.size() != 4) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    public void setDisplayOneImage(String url) {
        //当只有一张图片时没有点击事件
        setOnClickListener(null);
        // Single-avatar mode: the height is set to the dp16 size, and the margins below are
        // tightened for the lone avatar.
        layout.getLayoutParams().height = MethodUtils.getDimensionPixelSize(R.dimen.dp16);
        WorkApp.finalBitmap.displayCircle((ImageView) image1.getChildAt(0), url);
        image1.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
        ((ConstraintLayout.LayoutParams) right.getLayoutParams()).rightMargin = MethodUtils.getDimensionPixelSize(R.dimen.dp3);
        ((ConstraintLayout.LayoutParams) image1.getLayoutParams()).rightMargin = MethodUtils.getDimensionPixelSize(R.dimen.dp6);
    }
}
