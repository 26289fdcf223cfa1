/*
 * Base multi-type adapter for photo and album lists that holds edit mode and the multi-selection.
 * Selections are kept in `selects`, keyed by file id, with `selectsNoMe` tracking the selected
 * files that are not the user's own. `setSelect` goes through `addOrRemoveSelect`, then reports
 * the count to `selectAction` and, if asked, posts EventBus events. The select-all helpers scan
 * every row of `mData`, checking both file slots of each model. Subclasses register layouts and
 * bind rows, using the helpers here for thumbnails, video and gif tags, and selection marks.
 */
package com.cm.sjy.ui.photoalbum.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.cm.sjy.adapter.CMViewHolder;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.event.EditToolbarVisibleEvent;
import com.cm.sjy.event.SelectAllEvent;
import com.cm.sjy.event.SelectedNumChangeEvent;
import com.cm.sjy.event.action.MenuExitEditStatusEvent;
import com.cm.sjy.ui.photoalbum.model.DModel;
import com.cm.sjy.utils.FinalBitmap;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public abstract class PhotoAdapter<T extends PhotoBaseModel> extends BaseMultiItemQuickAdapter<T, CMViewHolder> {


    /**
     * View-type codes. `TITLE` is the default item type of `PhotoBaseModel`, and the `NORMAL*`
     * codes are the ones `PhotoAlbumAllListAdapter` registers layouts for.
     */
    public static final int BIG_IMAGE = 1;
    public static final int SMALL_IMAGE_TWO = 2;
    public static final int SMALL_IMAGE = 3;
    public static final int BOTTOM = 4;
    public static final int TITLE = 1092;
    public static final int NORMAL = 100;
    public static final int NORMAL_ONELINE = 101;
    public static final int NORMAL_PERSONAL = 103;
    public static final int FAMILY_DT = 102;

    /**
     * Read from resources once, when the class is loaded.
     */
    public static final int LINE_SPACE = MethodUtils.getDimensionPixelSize(R.dimen.dp1);

    public boolean isEdited = false;//是否进入编辑模式
    /**
     * Insertion order is kept, so `getSelects` returns files in the order they were selected.
     */
    protected LinkedHashMap<Integer, BaseFileItem> selects = new LinkedHashMap<>();//已选中的数据
    /**
     * Only the keys matter; the values are always null.
     */
    protected LinkedHashMap<Integer, BaseFileItem> selectsNoMe = new LinkedHashMap<>();

    protected LinkedHashMap<Integer, BaseFileItem> cacheCollect = new LinkedHashMap<>();

    private boolean openEdit = true;
    protected boolean loadMiddleImage = true;
    protected boolean canCloseEdit = true;

    public SelectAction selectAction;

    public PhotoAdapter(List<T> data) {
        super(data);
    }


    @Override
    public void setNewData(final List<T> list) {

        // Replaced before the list swap so cached collect entries do not carry over to new data.
        // Selections are not cleared here.
        cacheCollect = new LinkedHashMap<>();
        super.setNewData(list);
    }


    @Override
    public void addData(Collection<? extends T> newData) {
        super.addData(newData);
    }

    /**
     * The caller must request a new layout for the changed size to take effect.
     */
    protected void setItemViewSize(View view, int width, int height) {
        view.getLayoutParams().width = width;
        view.getLayoutParams().height = height;
    }

    public void showVideoTag(View parent, BaseFileItem baseFileItem) {

        final View imgView = parent.findViewById(R.id.img_video_play);
        if (imgView != null) {
            imgView.setVisibility(baseFileItem.isVideo() ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * 加载缩略图图片
     */
    protected void loadNetImage(ImageView imgView, BaseFileItem item) {
        // The placeholder goes in first so a recycled view does not keep showing the previous
        // item's picture while the new one loads.
        imgView.setImageResource(R.drawable.load_image_nor_bg);
        if (item.isVideo()) {
            WorkApp.finalBitmap.displayVideoThumbCorp(imgView, item.getThumbSmallUrl(), item, true);
        } else {
            WorkApp.finalBitmap.display(imgView, item.getThumbSmallUrl(), item, true);
        }
    }

    /*加载缩略图图片*/
    protected void loadNetImage(ImageView imgView, BaseFileItem item, CMViewHolder holder) {
        // `holder` is not used; this overload and `loadBigImage` both delegate to the same
        // `FinalBitmap` call.
        FinalBitmap.showThumbAndThumbBigImage(imgView, item, mContext);
    }

    protected void loadBigImage(ImageView imgView, BaseFileItem item, int position) {
        FinalBitmap.showThumbAndThumbBigImage(imgView, item, mContext);
    }



    /**
     * 多选按钮有无
     */
    public void showSelectTag(View parent, BaseFileItem baseFileItem) {
        // The mask is optional in a layout, so it is null-checked, while `img_select` is expected
        // to exist.
        final TextView mask = parent.findViewById(R.id.img_item_mask);
        final ImageView imgView = parent.findViewById(R.id.img_select);
        boolean isSelect = checkIsSelect(baseFileItem.getFileId());
        if (isEdited) {
            imgView.setVisibility(View.VISIBLE);
            if (mask != null) {
                mask.setVisibility(isSelect ? View.VISIBLE : View.GONE);
            }
            imgView.setSelected(isSelect);
        } else {
            if (mask != null)
                mask.setVisibility(View.GONE);
            imgView.setSelected(false);
            imgView.setVisibility(View.GONE);
        }
    }

    public void setLayoutTag(View parent, BaseFileItem baseFileItem) {
        parent.findViewById(R.id.layout_tag);
        View imgEdited = parent.findViewById(R.id.img_gif);
        if (imgEdited != null) {
            // The gif badge depends only on a name ending in lowercase ".gif"; ".GIF" does not
            // match.
            if (!StringUtils.isEmptyOrNull(baseFileItem.name) && baseFileItem.name.endsWith(".gif")) {
                imgEdited.setVisibility(View.VISIBLE);
            } else {
                imgEdited.setVisibility(View.GONE);
            }
        }
    }


    // 多选编辑模式相关代码
    public boolean isEdited() {
        return isEdited;
    }

    public void setEdited(boolean edited) {
        // The toolbar event is posted on every call. Leaving edit mode clears the selection, which
        // redraws; entering only redraws.
        isEdited = edited;
        EventBus.getDefault().post(new EditToolbarVisibleEvent(isEdited));
        if (!isEdited) {
            clearAllSelected();
        } else {
            notifyDataSetChanged();
        }
    }

    public void setSelect(BaseFileItem item, boolean sendEvent) {
        // Toggles: a file that is already selected is removed, otherwise it is added.
        setSelect(item, !selects.containsKey(item.getFileId()), sendEvent);
    }

    public void setSelect(BaseFileItem item, boolean select, boolean sendEvent) {
        addOrRemoveSelect(item, select);
        if (selectAction != null)
            selectAction.showSelectedNum(selects.size());
        if (sendEvent)
            sendEventBus();
        // Once the last selection is removed, an exit-edit event is posted unless `canCloseEdit`
        // was set to false.
        if (selects.isEmpty() && isCanCloseEdit()) {
            EventBus.getDefault().post(new MenuExitEditStatusEvent());
        }
    }


    public boolean isSelected(BaseFileItem item) {
        return selects.containsKey(item.getFileId());
    }

    public void sendEventBus() {
        EventBus.getDefault().post(new SelectedNumChangeEvent(getSelectedNum()));
        EventBus.getDefault().post(new SelectAllEvent(isSelectedAll()));
    }

    public void addOrRemoveSelect(BaseFileItem item, boolean select) {
        if (select) {
            // Adding puts the file in `selects` and, if it is not the user's own file, in
            // `selectsNoMe`. Removing deletes it from both maps.
            selects.put(item.getFileId(), item);
            if (!item.isMyFile()) {
                selectsNoMe.put(item.getFileId(), null);
            }
        } else {
            selects.remove(item.getFileId());
            selectsNoMe.remove(item.getFileId());
        }
    }

    public boolean selectedHasNoMeFile() {
        // Returns true when no selected file is someone else's.
        return selectsNoMe.isEmpty();
    }

    /**
     * 已经选中了所有文件,找到第一个没选中的就回返回false,这样效率
     */
    public boolean isSelectedAll() {
        // An empty list never counts as all selected. Rows whose two file slots are both null,
        // such as titles, are skipped. For example, rows with files 5 and 6 plus a title row count
        // as all selected once both 5 and 6 are selected.
        if (mData.size() == 0) {
            return false;
        }
        for (int i = 0; i < mData.size(); i++) {
            PhotoBaseModel model = mData.get(i);
            if (model.getFileItem() != null && !checkIsSelect(model.getFileItem().getFileId())) {
                return false;
            }
            if (model.getFileItem2() != null && !checkIsSelect(model.getFileItem2().getFileId())) {
                return false;
            }
        }
        return true;
    }

    public void selectAll() {
        for (int i = 0; i < mData.size(); i++) {
            PhotoBaseModel model = mData.get(i);
            // The `containsKey` guard means this class's toggling `setSelect` only adds files here
            // and never removes one.
            if (model.getFileItem() != null && !selects.containsKey(model.getFileItem().getFileId())) {
                setSelect(model.getFileItem(), false);
            }
            if (model.getFileItem2() != null && !selects.containsKey(model.getFileItem2().getFileId())) {
                setSelect(model.getFileItem2(), false);
            }
        }
        EventBus.getDefault().post(new SelectedNumChangeEvent(getSelectedNum()));
        EventBus.getDefault().post(new SelectAllEvent(isSelectedAll()));
        notifyDataSetChanged();
        if (selectAction != null) {
            selectAction.showSelectedNum(selects.size());
        }
    }

    public void clickSelectAll() {
        // The SelectAll event posted below carries `!isAll`, the state expected after the toggle,
        // rather than re-scanning the list.
        boolean isAll = isSelectedAll();
        if (isAll) {
            clearAllSelected();
        } else {
            selectAll();
        }
        EventBus.getDefault().post(new SelectedNumChangeEvent(getSelectedNum()));
        EventBus.getDefault().post(new SelectAllEvent(!isAll));
        notifyDataSetChanged();
    }

    public void clearAllSelected() {
        selects.clear();
        selectsNoMe.clear();
        notifyDataSetChanged();
        if (selectAction != null) {
            selectAction.showSelectedNum(0);
        }
    }

    public void addCacheCollect(BaseFileItem item) {
        cacheCollect.put(item.getFileId(), item);
    }

    public boolean checkIsSelect(int fileId) {
        return selects.containsKey(fileId);
    }

    public int getSelectedNum() {
        // Builds a copied list just to take its size, which equals `selects.size()`.
        return getSelects().size();
    }

    public List<BaseFileItem> getSelects() {
        // Returns a copy, so changing the list does not change the selection.
        return new ArrayList<>(selects.values());
    }

    public void setSelectAction(SelectAction selectAction) {
        this.selectAction = selectAction;
    }

    public void setOpenEdit(boolean openEdit) {
        this.openEdit = openEdit;
    }

    public boolean openEditAction() {
        return openEdit;
    }

    public void setLoadMiddleImage(boolean loadMiddleImage) {
        this.loadMiddleImage = loadMiddleImage;
    }

    public boolean isCanCloseEdit() {
        return canCloseEdit;
    }

    public void setCanCloseEdit(boolean canCloseEdit) {
        this.canCloseEdit = canCloseEdit;
    }

    public interface SelectAction {
        void showSelectedNum(int num);

        void onItemClick(BaseFileItem item);

        void onItemLongClick(DModel item, boolean mask);


    }

}
