/*
 * Shows a top-anchored popup that lists photo albums (BucketBean) in a vertical RecyclerView, each
 * row with the album name, a formatted item count and a cover image loaded through
 * WorkApp.finalBitmap. The constructor builds the list, wires row taps and caps the popup height
 * when the rows would fill the screen. Tapping a row passes the click to the optional
 * OnPopItemClickListener and then closes the popup. Show and dismiss both use a 200 ms translation
 * from and toward the top.
 */
package com.cm.sjy.ui.upload.files;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.BucketBean;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

import java.util.List;

import razerdp.basepopup.BasePopupWindow;
import razerdp.util.animation.AnimationHelper;
import razerdp.util.animation.Direction;
import razerdp.util.animation.TranslationConfig;

/**
 * 上传手机空间的分类弹出框
 */
public class SelectAlbumsPop extends BasePopupWindow {


    private RecyclerView mRecyclerView;

    private AlbumsPopAdapter mAdapter;


    private OnPopItemClickListener mOnPopItemClickListener;


    public SelectAlbumsPop(Activity activity, List<BucketBean> data) {
        super(activity);
        mRecyclerView = findViewById(R.id.recy);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new AlbumsPopAdapter(data);
        // The listener runs before dismiss(), so it still sees the popup open; with no listener
        // set, a tap only closes the popup.
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (mOnPopItemClickListener != null) {
                mOnPopItemClickListener.onItemClick(adapter, view, position);
            }
            dismiss();
        });

        int screenHeightPixels = WorkApp.mScreenHeight;
        // size is how many 60dp rows fit in the screen height, using integer division. For
        // example, a 2340 px screen with dp60 = 180 px gives 13. With 13 or more albums the popup
        // is capped at (int)(2340 * 0.8) = 1872 px, and fewer albums leave the height uncapped.
        int size = screenHeightPixels / MethodUtils.getDimensionPixelSize(R.dimen.dp60);
        if (mAdapter.getData().size() >= size) {
            setMaxHeight((int) (WorkApp.mScreenHeight * 0.8));
        }

        mRecyclerView.setAdapter(mAdapter);
        getContentView().setFocusable(true);
        getContentView().setFocusableInTouchMode(false);
        setAlignBackground(true);
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.popup_select_albums);
    }


    @Override
    protected Animation onCreateShowAnimation() {
        return AnimationHelper
                .asAnimation()
                .withTranslation(new TranslationConfig().duration(200).from(Direction.TOP))
                .toShow();
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return AnimationHelper
                .asAnimation()
                .withTranslation(new TranslationConfig().duration(200).to(Direction.TOP))
                .toShow();
    }

    public void setOnPopItemClickListener(OnPopItemClickListener listener) {
        this.mOnPopItemClickListener = listener;
    }


    @Override
    public void showPopupWindow() {
        super.showPopupWindow();

    }


    public void showAsDropDown(PopupWindow popupWindow, View v, int offsetX, int offsetY) {
        showPopupWindow(v);
    }


    /**
     * position indexes the adapter's data list, which is the list given to the constructor.
     */
    public interface OnPopItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }


    public class AlbumsPopAdapter extends BaseQuickAdapter<BucketBean, BaseViewHolder> {

        public AlbumsPopAdapter(List<BucketBean> data) {
            super(R.layout.item_select_albums_pop, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, BucketBean item) {
            // display_name + "" turns a null name into the text "null". The count is inserted into
            // the photo_num format string.
            holder.setText(R.id.txt_album_name, item.display_name + "")
                    .setText(R.id.txt_des, String.format(MethodUtils.getString(R.string.photo_num), item.count));

            WorkApp.finalBitmap.display((ImageView) holder.getView(R.id.img_thumb), item.cover_path);
        }
    }


}
