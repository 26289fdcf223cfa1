/*
 * Binds album rows for an album list in three layouts and picks the layout from each item's view
 * type in `convert`. Album subject codes map to type models, which supply a tag name and a default
 * cover when an album has no cover file. Updated album beans can be queued in `cacheAlbumsBeans`
 * by album id; the next bind of that row applies the bean and removes it from the queue. In this
 * subclass, selection is a toggle keyed by album id, and taps on a row's delete button go to a
 * `DeleteAction`.
 */
package com.cm.sjy.ui.photoalbum.adaper;

import android.view.View;
import android.widget.ImageView;

import com.cm.sjy.adapter.CMViewHolder;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.ui.photoalbum.base.PhotoAdapter;
import com.cm.sjy.ui.photoalbum.model.AlbumModel;
import com.cm.sjy.ui.photoalbum.model.AlbumTypeModel;
import com.cm.sjy.ui.photoalbum.model.AlbumsBean;
import com.cm.sjy.ui.photoalbum.service.PhotoService;
import com.cm.sjy.ui.photoalbum.views.AlbumInfoFileOwerHeadImageView;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.TimeHelper;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 相册列表
 * 普通模式下,显示相册类型
 *
 */
public class PhotoAlbumAllListAdapter extends PhotoAdapter<AlbumModel> {

    private DeleteAction deleteAction;
    /**
     * Maps a subject code (1 to 7) to its album type model; `getSubTypeName` and
     * `setDefultImageResource` read it.
     */
    private HashMap<Integer, AlbumTypeModel> subTypeMap = new HashMap<>();

    //是否是全部分类
    private boolean isAllType = false;

    /**
     * Holds pending album beans keyed by album id until their rows are bound again; `setNewData`
     * replaces the map.
     */
    private ConcurrentHashMap<Integer, AlbumsBean> cacheAlbumsBeans = new ConcurrentHashMap<>();

    /**
     * Null is ignored, and a later bean with the same id overwrites the earlier one. Nothing is
     * redrawn here, so the bean shows only when its row is next bound.
     */
    public void setCacheAlbumsBeans(AlbumsBean albumsBean) {
        if (albumsBean != null) {
            cacheAlbumsBeans.put(albumsBean.getId(), albumsBean);
        }
    }

    public PhotoAlbumAllListAdapter(List<AlbumModel> data) {
        super(data);
        // Only these three view types get a layout; `convert` binds nothing for any other type.
        addItemType(NORMAL, R.layout.item_all_list);
        addItemType(NORMAL_PERSONAL, R.layout.item_all_list_personal);
        addItemType(NORMAL_ONELINE, R.layout.item_all_list_oneline);
        // A subject outside 1 to 7 has no entry, so it falls back to the "未知" tag and the
        // `album_photo_empty` cover.
        subTypeMap.put(3, PhotoService.type_lx());
        subTypeMap.put(1, PhotoService.type_bb());
        subTypeMap.put(2, PhotoService.type_jnr());
        subTypeMap.put(4, PhotoService.type_pt());
        subTypeMap.put(5, PhotoService.type_zp());
        subTypeMap.put(6, PhotoService.type_ms());
        subTypeMap.put(7, PhotoService.type_dzw());
    }


    @Override
    public void setNewData(List<AlbumModel> data) {
        // A fresh map is made before the list is swapped, so beans queued for the old list are not
        // applied to new rows that share an album id.
        cacheAlbumsBeans = new ConcurrentHashMap<>();
        super.setNewData(data);
    }

    public void setAllType(boolean isAllType) {
        this.isAllType = isAllType;
    }

    @Override
    protected void convert(CMViewHolder helper, AlbumModel item) {
        if (helper.getItemViewType() == NORMAL) {
            convertNormal(helper, item);
        } else if (helper.getItemViewType() == NORMAL_PERSONAL) {
            convertNormalPersonal(helper, item);
        } else if (helper.getItemViewType() == NORMAL_ONELINE) {
            convertNormalOneline(helper, item);
        }
    }


    protected void convertNormalOneline(final CMViewHolder helper, final AlbumModel item) {

        // A file id above zero means the album has a cover file to load; otherwise a default image
        // chosen by subject is shown.
        if (item.getFileItem().getFileId() > 0) {
            loadNetImage(helper.getView(R.id.img_thumb), item.getFileItem());
        } else {
            setDefultImageResource(helper.getView(R.id.img_thumb), item);
        }
        helper.setText(R.id.album_name, item.getAlbumsBean().getName()).setText(R.id.album_createTime, String.format(mContext.getString(R.string.string_album_created), TimeHelper.millis2StringYMD(item.getAlbumsBean().getCreateTime())));
        // Looks up the selection by album id, because the overridden `setSelect` stores album ids
        // as keys.
        boolean select = checkIsSelect(item.getFileItem().getAlbumId());
        // In edit mode the checkbox replaces the right-hand view.
        helper.setVisible(R.id.view_right, !isEdited()).setVisible(R.id.cb_selected, isEdited());
        helper.getView(R.id.cb_selected).setSelected(select);
        helper.getView(R.id.img_item_mask).setSelected(select);
        if (item.getAlbumsBean().getType() == PhotoService.AlbumType.TYPE_FAMILY) {
            helper.setImageResource(R.id.album_type, R.drawable.album_list_family).setVisible(R.id.album_type, true);
        } else if (item.getAlbumsBean().getType() == PhotoService.AlbumType.TYPE_PERSONAL) {
            helper.setImageResource(R.id.album_type, R.drawable.album_list_persion).setVisible(R.id.album_type, true);
        } else {
            helper.setGone(R.id.album_type, false);
        }
        // The listener is set again on each bind so it captures this row's item. Any tap enters
        // edit mode and then toggles the row.
        helper.convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isEdited()) {
                    setEdited(true);
                }
                setSelect(item.getFileItem(), false);
            }
        });
    }

    @Override
    public void setSelect(BaseFileItem item, boolean sendEvent) {
        // Toggles by album id instead of file id and ignores `sendEvent`. It posts no EventBus
        // events and sends no exit event when the selection becomes empty; only `selectAction`
        // gets the new count.
        int albumId = item.getAlbumId();
        if (selects.containsKey(albumId)) {
            selects.remove(albumId);
        } else {
            selects.put(albumId, item);
        }
        notifyDataSetChanged();
        if (selectAction != null) {
            selectAction.showSelectedNum(getSelectedNum());
        }
    }

    private void setDefultImageResource(ImageView imgView, AlbumModel item) {
        // For example, subject 3 shows the `type_lx()` model's list image for the album's type,
        // while subject 0 shows `album_photo_empty`.
        imgView.setImageResource(subTypeMap.containsKey(item.getAlbumsBean().getSubject()) ? subTypeMap.get(item.getAlbumsBean().getSubject()).getListDefoutImageRes(item.getAlbumsBean().getType()) : R.drawable.album_photo_empty);
    }

    protected void convertNormalPersonal(final CMViewHolder helper, final AlbumModel item) {
        int id = item.getAlbumsBean().getId();
        // Uses a queued bean once: it replaces the item's bean, removes the bean from the cache,
        // and writes the item back into `mData` at its binding position. For example, after
        // `setCacheAlbumsBeans` with an album bean of id 42, the next bind of the row for album 42
        // shows the new name and file count.
        if (cacheAlbumsBeans.containsKey(id)) {
            item.setAlbumsBean(cacheAlbumsBeans.get(id));
            cacheAlbumsBeans.remove(id);
            mData.set(helper.getBindingAdapterPosition(), item);
        }
        if (item.getFileItem().getFileId() > 0) {
            loadBigImage(helper.getView(wspeer.R.id.image), item.getFileItem(), helper.getAbsoluteAdapterPosition());
        } else {
            setDefultImageResource(helper.getView(wspeer.R.id.image), item);
        }
        // The delete button shows only in edit mode when the item allows it. Unlike
        // `convertNormal`, the tag is always visible here, and the size text joins the create time
        // and the file count.
        helper.setVisible(R.id.album_delete, canEdited(item)).setText(R.id.album_tag, "" + getSubTypeName(item.getAlbumsBean().getSubject())).setVisible(R.id.album_tag, true).setText(R.id.album_name, item.getAlbumsBean().getName()).setText(R.id.album_size, MethodUtils.formatCurrentTime5(item.getAlbumsBean().getCreateTime()) + " " + String.format(MethodUtils.getString(R.string.string_album_filenum), item.getAlbumsBean().getFileNum()));

        helper.getView(R.id.album_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops a tap that quickly follows an earlier one, so a double tap does not
                // request the delete twice.
                if (ViewClickUtil.isFastDoubleClick())
                    return;

                if (deleteAction != null)
                    deleteAction.onDelete(item);
            }
        });
        // Clicks on the "more" view are sent to the adapter's item-child click listener, not
        // handled here.
        helper.addOnClickListener(R.id.more);
    }


    protected void convertNormal(final CMViewHolder helper, final AlbumModel item) {
        int id = item.getAlbumsBean().getId();
        if (cacheAlbumsBeans.containsKey(id)) {
            item.setAlbumsBean(cacheAlbumsBeans.get(id));
            cacheAlbumsBeans.remove(id);
            mData.set(helper.getBindingAdapterPosition(), item);
        }
        if (item.getFileItem().getFileId() > 0) {
            loadBigImage(helper.getView(wspeer.R.id.image), item.getFileItem(), helper.getAbsoluteAdapterPosition());
        } else {
            setDefultImageResource(helper.getView(wspeer.R.id.image), item);
        }
        WorkApp.finalBitmap.displayCircle((ImageView) helper.getView(R.id.img_user_head), item.getUserInfosBean().getHeadImg());
        // When the current user is among the file owners, their own avatar is shown in the
        // overlay.
        if (item.getAlbumsBean().getFileOwers().contains(WorkApp.accessId)) {
            helper.setVisible(R.id.img_my_hasImage_layout, true);
            ((AlbumInfoFileOwerHeadImageView) helper.getView(R.id.img_my_hasImage_layout)).setDisplayOneImage(WorkApp.getUserMe().getHeadImg());
        } else {
            helper.setVisible(R.id.img_my_hasImage_layout, false);
        }
        helper.setVisible(R.id.album_delete, canEdited(item)).setText(R.id.album_tag, "" + getSubTypeName(item.getAlbumsBean().getSubject())).setVisible(R.id.album_tag, isAllType).setText(R.id.album_name, item.getAlbumsBean().getName()).setText(R.id.album_size, String.format(MethodUtils.getString(R.string.string_album_filenum), item.getAlbumsBean().getFileNum()));
        // With zero or one owner, only the nickname is shown. With more, the format string gets
        // the nickname and the owner count, for example 3.
        if (item.getAlbumsBean().getFileOwers().size() <= 1) {
            helper.setText(R.id.album_userName, item.getUserInfosBean().getNickName());
        } else {
            helper.setText(R.id.album_userName, String.format(MethodUtils.getString(R.string.string_album_list_userName), item.getUserInfosBean().getNickName(), item.getAlbumsBean().getFileOwers().size()));
        }

        helper.getView(R.id.album_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewClickUtil.isFastDoubleClick())
                    return;

                if (deleteAction != null)
                    deleteAction.onDelete(item);
            }
        });
    }


    private boolean canEdited(AlbumModel item) {
        // True only when the list is in edit mode and the item itself allows editing.
        return isEdited() && item.canEdited();
    }

    private String getSubTypeName(int subject) {
        AlbumTypeModel albumType = subTypeMap.get(subject);
        if (albumType != null) {
            return albumType.getName();
        } else {
            return "未知";
        }
    }

    @Override
    public void setEdited(boolean edited) {
        this.isEdited = edited;
        notifyDataSetChanged();
    }

    public void setOnDeleteAction(DeleteAction deleteAction) {
        this.deleteAction = deleteAction;
    }

    /**
     * Receives the album whose delete button was tapped, after the double-tap filter.
     */
    public interface DeleteAction {
        void onDelete(AlbumModel albumModel);
    }
}
