/*
 * Binds DModel rows into a grid where day header rows span the full width and image cells are
 * sized squares, about a third or a quarter of the screen wide. When headCanSelected is set, each
 * header shows a select-all box in edit mode; tapping it selects or clears every file whose DModel
 * shares that header text, then redraws the whole list. While headers are bound, headIndexMap
 * records each header's position so that a tap on an image in edit mode can refresh just its day
 * header. A long press enters edit mode; taps in edit mode select the file, otherwise they go to
 * selectAction.
 */
package com.cm.sjy.ui.photoalbum.adaper;

import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ScreenUtils;
import com.cm.sjy.adapter.CMViewHolder;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.ui.photoalbum.base.PhotoAdapter;
import com.cm.sjy.ui.photoalbum.model.AlbumsBean;
import com.cm.sjy.ui.photoalbum.model.DModel;
import com.cm.sjy.ui.photoalbum.utils.DataUtils;
import com.cm.sjy.utils.CMDimenUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Grid adapter of photo cells and day header rows; view types TITLE (header), NORMAL and
 * SMALL_IMAGE (image cells) pick the layout and sizing.
 */
public class DAdapter extends PhotoAdapter<DModel> {


    /**
     * Off by default; header checkbox wiring and headIndexMap bookkeeping run only after
     * setHeadCanSelected(true).
     */
    private boolean headCanSelected = false;
    /**
     * Header text to the adapter position where that header was last bound; filled only in
     * convertHeadView and read in reloadAdapterInPostion, so two headers with equal text share one
     * entry and the later bind wins.
     */
    private ConcurrentHashMap<String, Integer> headIndexMap = new ConcurrentHashMap<>();
    /**
     * Passed to DataUtils.formatPhotoAndVideoTime when a header model carries a nonzero
     * lastModified.
     */
    private AlbumsBean albumsBean;

    public AlbumsBean getAlbumsBean() {
        return albumsBean;
    }

    public void setAlbumsBean(AlbumsBean albumsBean) {
        this.albumsBean = albumsBean;
    }

    /**
     * NORMAL and SMALL_IMAGE use the same cell layout; they differ only in span size and item
     * decoration.
     */
    public DAdapter(List<DModel> datas) {
        super(datas);
        addItemType(TITLE, R.layout.item_grid_image_title);
        addItemType(NORMAL, R.layout.item_grid_image);
        addItemType(SMALL_IMAGE, R.layout.item_grid_image);
    }

    /**
     * Three cells per row with 2dp taken off the width, e.g. a 1080px screen at 3x density gives
     * (1080 - 6) / 3 = 358px.
     */
    private int itemWidth = (ScreenUtils.getScreenWidth() - CMDimenUtils.dp2px(WorkApp.workApp, 2)) / 3;
    /**
     * Cells are square.
     */
    private int itemHeight = itemWidth;

    /**
     * Type 100 switches to four cells per row, each a quarter of the screen minus LINE_SPACE; the
     * edit and image flags below are set only by this constructor.
     */
    public DAdapter(List<DModel> datas, int type) {
        this(datas);
        if (type == 100) {
            itemWidth = ScreenUtils.getScreenWidth() / 4 - LINE_SPACE;
            itemHeight = itemWidth;
        }
        setLoadMiddleImage(false);
        setCanCloseEdit(false);
    }

    /**
     * With a span count of 3, SMALL_IMAGE cells take one span and every other type fills the whole
     * row.
     */
    public int getSpanSize(int position) {
        int type = getItemViewType(position);
        // With a header then five SMALL_IMAGE cells, the grid shows one full-width row, a row of
        // three and a row of two.
        return type == SMALL_IMAGE ? 1 : 3;
    }

    @Override
    protected void convert(CMViewHolder helper, DModel item) {
        // The model keeps the position it was last bound at.
        item.adapterPosition = helper.getAdapterPosition();
        int viewType = helper.getItemViewType();
        // View types other than these three leave the holder as it was.
        switch (viewType) {
            case NORMAL:
                setItemViewSize(helper.itemView, itemWidth, itemHeight);
                convertSmallImage(helper, item);
                break;
            case TITLE:
                convertHeadView(helper, item);
                break;
            case SMALL_IMAGE:
                setItemViewSize(helper.itemView, itemWidth, itemHeight);
                convertSmallImage(helper, item);
                break;
        }
    }

    private void convertHeadView(CMViewHolder helper, final DModel item) {
        String[] split = null;
        // Models with a timestamp get a formatted date; others use their stored header text.
        if (item.lastModified != 0) {
            split = DataUtils.formatPhotoAndVideoTime(item.lastModified, albumsBean).split(" ");
        } else {
            split = item.getHeadViewText().split(" ");
        }
        // Exactly two space-separated parts fill the two text views; any other count puts the
        // unsplit getHeadViewText, not the formatted date, into txt_time alone.
        if (split.length == 2) {
            helper.setText(R.id.txt_time, split[0]).setText(R.id.txt_time2, split[1]);
        } else {
            helper.setText(R.id.txt_time, item.getHeadViewText());
        }
        if (headCanSelected) {
            // Recorded on every bind so reloadAdapterInPostion can refresh this header later.
            headIndexMap.put(item.getHeadViewText(), helper.getAdapterPosition());
            final ImageView cb_head_selected = ((ImageView) helper.getView(R.id.cb_head_selected));
            MethodUtils.setVisible(cb_head_selected, isEdited());
            // Recomputed on each bind by scanning the whole data list for this day.
            cb_head_selected.setSelected(checkOneDayAllSelect(item));
            cb_head_selected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    headClick(item, cb_head_selected);
                }
            });
        }
    }

    /**
     * Inverts the box's current state for the whole day; a full notifyDataSetChanged is used
     * because that day's images can span many rows.
     */
    public void headClick(DModel item, ImageView cb_head_selected) {
        selectOneDayAll(item, !cb_head_selected.isSelected());
        notifyDataSetChanged();
        sendEventBus();
        if (selectAction != null) selectAction.showSelectedNum(selects.size());
    }


    private void convertBigImage(CMViewHolder helper, DModel item) {
        displayImage(helper.itemView, item.getFileItem(), item, helper);
    }


    /**
     * Fills item1 and, when present, item2; a missing second file leaves item2 INVISIBLE so it
     * still takes its space.
     */
    private void convertSmallImage2(CMViewHolder helper, DModel item) {
        displayImage(helper.getView(R.id.item1), item.getFileItem(), item, helper);
        if (item.getFileItem2() != null) {
            displayImage(helper.getView(R.id.item2), item.getFileItem2(), item, helper);
        } else {
            helper.getView(R.id.item2).setVisibility(View.INVISIBLE);
        }
    }

    private void convertSmallImage(CMViewHolder helper, DModel item) {
        displayImage(helper.itemView, item.getFileItem(), item, helper);
    }

    /**
     * Order matters: setLayoutTag stores the tag that mItemDecoration reads while laying out this
     * cell.
     */
    private void displayImage(final View itemView, final BaseFileItem item, final DModel dModel, CMViewHolder helper) {
        itemView.setVisibility(View.VISIBLE);
        ImageView img_thumb = itemView.findViewById(R.id.img_thumb);
        loadNetImage(img_thumb, item, helper);
        showVideoTag(itemView, item);
        showSelectTag(itemView, item);
        setLayoutTag(itemView, item);
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The first long press selects the file, turns on edit mode and reports false;
                // later long presses only report true.
                if (openEditAction()) {
                    if (!isEdited()) {
                        setSelect(item, true);
                        setEdited(true);
                        if (selectAction != null) selectAction.onItemLongClick(dModel, false);
                    } else {
                        if (selectAction != null) selectAction.onItemLongClick(dModel, true);
                    }
                }
                // Returning false leaves the long press unconsumed, so the click listener also
                // runs on release.
                return false;
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refreshes the day header so its select-all box follows, then redraws this cell's
                // marker and tag directly.
                if (isEdited()) {
                    setSelect(item, true);
                    showSelectTag(v, item);
                    reloadAdapterInPostion(dModel);
                    showSelectTag(v, item);
                    setLayoutTag(v, item);
                } else {
                    if (selectAction != null) selectAction.onItemClick(item);
                }
            }
        });
    }

    /**
     * Every cell gets LINE_SPACE on top; headers get only that.
     */
    public RecyclerView.ItemDecoration mItemDecoration() {
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                int itemViewType = parent.getAdapter().getItemViewType(position);
                outRect.top = LINE_SPACE;

                // NORMAL and SMALL_IMAGE_TWO always get a left gap; SMALL_IMAGE gets one only when
                // its tag is 3; any other case leaves left at 0.
                if (itemViewType == SMALL_IMAGE_TWO) {
                    outRect.left = LINE_SPACE;
                } else if (itemViewType == NORMAL) {
                    outRect.left = LINE_SPACE;
                } else if (itemViewType == SMALL_IMAGE) {
                    // the layout tag stored under R.id.txt marks the cell's column
                    int spanIndex = (int) view.getTag(R.id.txt);
                    if (spanIndex == 3) {
                        outRect.left = LINE_SPACE;
                        return;
                    }
                }
            }
        };
        return itemDecoration;
    }

    public void setHeadCanSelected(boolean headCanSelected) {
        this.headCanSelected = headCanSelected;
    }

    /**
     * Scans every model with the same header text, header rows included, and passes removeOrAdd
     * for each non-null file.
     */
    private void selectOneDayAll(DModel headItem, boolean removeOrAdd) {
        for (int i = 0; i < mData.size(); i++) {
            DModel item = mData.get(i);
            if (headItem.getHeadViewText().equals(item.getHeadViewText())) {
                if (item.getFileItem() != null) {
                    addOrRemoveSelect(item.getFileItem(), removeOrAdd);
                }
                if (item.getFileItem2() != null) {
                    addOrRemoveSelect(item.getFileItem2(), removeOrAdd);
                }
            }
        }
    }

    /**
     * True unless some file of that day is missing from selects, keyed by file id; a day with no
     * files gives true. Example: files a and b with only a selected gives true for a, then false
     * for b and stops.
     */
    public boolean checkOneDayAllSelect(DModel headItem) {
        boolean removeOrAdd = true;
        for (int i = 0; i < mData.size(); i++) {
            DModel item = mData.get(i);
            if (headItem.getHeadViewText().equals(item.getHeadViewText())) {
                if (item.getFileItem() != null) {
                    removeOrAdd = selects.containsKey(item.getFileItem().getFileId());
                    if (!removeOrAdd) {
                        break;
                    }
                }
                if (item.getFileItem2() != null) {
                    removeOrAdd = selects.containsKey(item.getFileItem2().getFileId());
                    if (!removeOrAdd) {
                        break;
                    }
                }
            }
        }
        return removeOrAdd;
    }

    /**
     * Does nothing until headers are selectable and this day's header has been bound once.
     */
    public void reloadAdapterInPostion(DModel item) {
        if (headCanSelected) {
            if (headIndexMap.containsKey(item.getHeadViewText())) {
                refreshNotifyItemChanged(headIndexMap.get(item.getHeadViewText()));
            }
        }
    }

}
