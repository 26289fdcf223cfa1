/*
 * Binds XPhoto items into grid cells that show an image or video thumbnail, a play icon for videos
 * and a selection overlay. Each holder forwards clicks, with the adapter position, to the listener
 * it captured when it was created. Videos without a stored thumb path get a thumbnail generated
 * through VideoProvider. That bitmap is cached in MediaChooserActivity.videoMap by file path, so
 * rebinding a cell reuses it. Selection state lives in selectMap, keyed by adapter position, and
 * is read only during binding.
 */
package com.cm.sjy.ui.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.XPhoto;
import com.cm.sjy.provider.VideoProvider;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.widget.OnRecyclerViewItemClickListener;
import com.cm.weixiangji.R;

import java.util.HashMap;
import java.util.List;

public class MediaChooserAdapter extends RecyclerView.Adapter<MediaChooserAdapter.MyHolder> {

    private List<XPhoto> datas;
    private Context context;
    private OnRecyclerViewItemClickListener mItemClickListener;

    /**
     * Replacing the map changes nothing on screen until cells are bound again, for example after
     * notifyDataSetChanged.
     */
    public void setSelectMap(HashMap<Integer, XPhoto> selectMap) {
        this.selectMap = selectMap;
    }

    public HashMap<Integer, XPhoto> getSelectMap() {
        return selectMap;
    }

    private HashMap<Integer, XPhoto> selectMap = new HashMap<>();
    /**
     * When true, an image without a thumb path is not loaded from its full file.
     */
    private boolean isPriAlbum = false;

    public MediaChooserAdapter(Context context, List<XPhoto> datas, boolean isPriAlbum) {
        this.context = context;
        this.datas = datas;
        this.isPriAlbum = isPriAlbum;
    }

    @Override
    public int getItemCount() {
        // Null data yields an empty grid.
        if (datas != null) {
            return datas.size();
        } else {
            return 0;
        }
    }

    public void setListsClear(List<XPhoto> datas) {
        // Clears the held list, then copies in the argument. Passing the held list itself would
        // leave it empty, and the held list must be mutable.
        this.datas.clear();
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }

    public List<XPhoto> getDatas() {
        return this.datas;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the RecyclerView's layout params are not applied to the
        // root at this point.
        View itemView = View.inflate(context, R.layout.img_list_item, null);
        MyHolder holder = new MyHolder(itemView, mItemClickListener);
        itemView.setTag(holder);
        return holder;
    }


    @Override
    public void onBindViewHolder(MediaChooserAdapter.MyHolder holder, int position) {
        holder.setDataAndRefreshUI(this.datas.get(position), position);
    }


    public class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView ItemImage;
        public ImageView img_mark;
        public ImageView img_video_play;
        public ImageView img_item_mask;
        public TextView txt_name;
        public ImageView img_select;
        public FrameLayout layout_item;

        /**
         * Copied from the adapter when the holder is created, so setOnItemClickListener must be
         * called before holders are created for them to receive it.
         */
        private OnRecyclerViewItemClickListener mListener;


        public MyHolder(View itemView, OnRecyclerViewItemClickListener listener) {
            super(itemView);
            this.mListener = listener;
            txt_name = (TextView) itemView.findViewById(R.id.txt_name);
            ItemImage = (ImageView) itemView.findViewById(R.id.ItemImage);
            img_mark = (ImageView) itemView.findViewById(R.id.img_mark);
            img_select = (ImageView) itemView.findViewById(R.id.img_select);
            img_video_play = (ImageView) itemView.findViewById(R.id.img_video_play);
            img_item_mask = (ImageView) itemView.findViewById(R.id.img_item_mask);
            layout_item = (FrameLayout) itemView.findViewById(R.id.layout_item);

            itemView.setOnClickListener(this);
            //设置item的高度
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout_item.getLayoutParams();
            // Cell height is a third of the screen width, matching the three columns; for example,
            // a 1080 px wide screen gives 360 px.
            layoutParams.height = (int) (WorkApp.mScreenWidth/3f);
            layout_item.setLayoutParams(layoutParams);

        }

        //按类型显示图片或视频缩略图
        public void setDataAndRefreshUI(XPhoto data, final int p) {
            // Reset first because holders are recycled and may still carry state from a previous
            // item.
            img_mark.setVisibility(View.GONE);
            txt_name.setVisibility(View.GONE);

            if ("image/*".equals(data.getMimeType())) {
                img_video_play.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(data.getThumb_path())) {
                    WorkApp.finalBitmap.display(ItemImage, "file://" + data.getThumb_path());
                } else {
                    if (!isPriAlbum) {
                        WorkApp.finalBitmap.display(ItemImage, "file://" + data.getFile_path());
                    }
                }

            } else if ("video/*".equals(data.getMimeType())) {
                if (StringUtils.isEmptyOrNull(data.getThumb_path())) {
                    Bitmap bitmap = null;
                    // The shared cache is checked before a thumbnail is generated from the video
                    // file, so the video is not decoded again on every bind.
                    if (MediaChooserActivity.videoMap.containsKey(data.getFile_path())) {
                        bitmap = MediaChooserActivity.videoMap.get(data.getFile_path());
                    } else {
                        bitmap = VideoProvider.getInstance(context).getVideoThumbnail(data.getFile_path());
                    }
                    if (bitmap != null) {
                        // Putting a bitmap that was already cached just overwrites the entry with
                        // the same value.
                        MediaChooserActivity.videoMap.put(data.getFile_path(), bitmap);
                        ItemImage.setImageBitmap(bitmap);
                    } else {
                        // Reached when no thumbnail could be generated; the stored thumb path is
                        // handed to the image loader instead.
                        WorkApp.finalBitmap.display(ItemImage, "file://" + data.getThumb_path());
                    }
                } else {
                    WorkApp.finalBitmap.display(ItemImage, "file://" + data.getThumb_path());
                }
                // Shown for every video, whichever thumbnail source was used.
                img_video_play.setVisibility(View.VISIBLE);
            }

            // Selection is looked up by position, so the map's keys must follow the items if their
            // positions change.
            if (selectMap.containsKey(p)) {
                img_select.setVisibility(View.VISIBLE);
                img_item_mask.setVisibility(View.VISIBLE);
            } else {
                img_select.setVisibility(View.GONE);
                img_item_mask.setVisibility(View.GONE);
            }

        }


        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // Reports the holder's current position to the listener, along with the clicked
                // item view.
                mListener.onItemClick(v, getPosition());
            }
        }
    }


    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mItemClickListener = listener;
    }
}
