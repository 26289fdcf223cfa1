/*
 * Extends the quick-adapter view holder with chainable binders for file icons, tag markers, group
 * avatars, members, users and import status. Static helpers find the bound holder for a list
 * position or for the last attached child, and set the item animator's durations to zero. setGone
 * takes a hidden view out of the layout, while setVisible only makes it invisible. Both skip ids
 * that the current layout lacks, which lets the file adapters call them for views that only some
 * layouts contain.
 */
package com.cm.sjy.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.item.AbsFileItem;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.bean.item.ExternalFileItem;
import com.cm.sjy.bean.item.GroupsItem;
import com.cm.sjy.bean.item.UsersAuthItem;
import com.cm.sjy.bean.section.UsersAuthSection;
import com.cm.sjy.config.PublicType;
import com.cm.sjy.protocol.Group;
import com.cm.sjy.protocol.Member;
import com.cm.sjy.utils.CMExtensionUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.widget.WrapStaggeredManager;
import com.cm.weixiangji.R;

public class CMViewHolder extends BaseViewHolder {
    public CMViewHolder(View view) {
        super(view);
    }

    /**
     * Staggered managers look the view up by position. Any other manager is cast to
     * LinearLayoutManager, and the child index is the position minus the first visible position:
     * first visible 12 and position 15 give child 3. A position above the first visible one
     * returns null, and any exception is logged and also yields null.
     */
    public static CMViewHolder getViewHolder(RecyclerView recyclerView, int currentPosition) {
        try {
            if (recyclerView.getLayoutManager() instanceof WrapStaggeredManager) {
                View view = ((WrapStaggeredManager) recyclerView.getLayoutManager()).findViewByPosition(currentPosition);
                if (recyclerView.getChildViewHolder(view) != null) {
                    return (CMViewHolder) recyclerView.getChildViewHolder(view);
                }
            } else {
                //得到当前界面，第一个子View的位置
                int firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                LogUtils.d("findFirstVisibleItemPosition:" + firstVisibleItem + " currentPosition:" + currentPosition);
                //得到要更新的item的view
                int visibleItemIndex = currentPosition - firstVisibleItem;
                if (visibleItemIndex >= 0) {
                    View view = recyclerView.getChildAt(visibleItemIndex);
                    if (recyclerView.getChildViewHolder(view) != null) {
                        return (CMViewHolder) recyclerView.getChildViewHolder(view);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return null;
    }

    /**
     * Takes the last attached child. Any exception is logged and yields null.
     */
    public static CMViewHolder getLastViewHolder(RecyclerView recyclerView) {
        try {
            View view = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
            if (recyclerView.getChildViewHolder(view) != null) {
                return (CMViewHolder) recyclerView.getChildViewHolder(view);
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return null;
    }

    /**
     * Sets all four item animator durations to zero. This requires the RecyclerView to have an
     * item animator.
     */
    public static void closeDefaultAnimator(RecyclerView recyclerView) {
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
    }

    /**
     * Names starting with "." get the unknown-type icon. Other files get an icon chosen from the
     * MIME type and the upper-cased extension, and folders get the folder icon.
     */
    public CMViewHolder setFileIcon(int viewId, AbsFileItem item) {
        if (item.isFile) {
            String ext = "" + item.name;
            ext = MethodUtils.getExtensionUpper(ext);
            int drawableId;
            if (item.name.startsWith(".")) {
                drawableId = R.drawable.type_unknown;
            } else {
                drawableId = CMExtensionUtils.getInstance().getDrawableIdV2(item.getMime_type(), ext);
            }
            setImageResource(viewId, drawableId);
            return this;
        } else {
            setImageResource(viewId, R.drawable.type_folder);
        }
        return this;
    }

    public CMViewHolder setLabel(int resId, BaseFileItem item, boolean hideLabelTag) {
        if (item != null && item.isFile) {
            // A label is shown only for files that have a nonzero labelId and a non-empty
            // labelName. Null items and folders hide it.
            setGone(resId, item.labelId != 0 && !TextUtils.isEmpty(item.labelName));
        } else {
            setGone(resId, false);
        }
        return this;
    }

    public CMViewHolder showCollect(int resId, BaseFileItem item) {
        // Shown only for collected files; a null item or a folder hides it.
        setGone(resId, item != null && item.isFile && item.isCollect);
        return this;
    }

    public CMViewHolder showTagImage(int resId, BaseFileItem item) {
        setGone(resId, item != null && item.isFile && item.labelId != 0 && !TextUtils.isEmpty(item.labelName));
        return this;
    }

    public CMViewHolder showPublicTag(int resId, BaseFileItem item) {
        // PublicType.NONE hides the tag; PublicType.ALL shows it in its selected state, other
        // values unselected.
        setGone(resId, item != null && item.publicType != PublicType.NONE);
        setSelected(resId, item != null && item.publicType == PublicType.ALL);
        return this;
    }

    /**
     * The avatar slots depend on member count. One member uses the full-size image. Two use
     * left-top and right-bottom. Three use center-top, left-bottom and right-bottom. Four or more
     * use the four corners, and zero shows none. The loop then walks layout_left_head's children
     * in order and gives each visible slot the next member's picture, so it depends on the
     * visibility set just above.
     */
    public CMViewHolder adjustItemHead(GroupsItem groupsItem) {
        Group data = (Group) groupsItem.extendObj;
        int size = data.members.size();
        setVisible(R.id.img_header_left_top, size >= 4 || size == 2)
                .setVisible(R.id.img_header_right_top, size >= 4)
                .setVisible(R.id.img_header_left_bottom, size >= 4 || size == 3)
                .setVisible(R.id.img_header_right_bottom, size >= 4 || size == 3 || size == 2)
                .setVisible(R.id.img_header_center_top, size == 3)
                .setVisible(R.id.img_header_match, size == 1);

        FrameLayout content = (FrameLayout) getView(R.id.layout_left_head);
        ImageView itemIv;
        int memberIndex = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            itemIv = ((ImageView) content.getChildAt(i));
            if (itemIv.getVisibility() == View.VISIBLE) {
                WorkApp.finalBitmap.displayCircle(itemIv, data.members.get(memberIndex).headImg);
                memberIndex++;
            }
        }
        return this;
    }

    public CMViewHolder covertGroup(GroupsItem groupsItem) {
        adjustItemHead(groupsItem);
        // The file count is both shown and filled only when fileNum is positive. The appended
        // empty string turns a null name or description into the text "null".
        setText(R.id.txt_name, groupsItem.name + "")
                .setText(R.id.txt_des, groupsItem.des + "")
                .setVisible(R.id.txt_file_num, groupsItem.fileNum > 0)
                .setText(R.id.txt_file_num, groupsItem.fileNum > 0 ? MethodUtils.getString(R.string._1_d_base_file_num, groupsItem.fileNum) : "");
        return this;
    }

    public CMViewHolder convertMember(Member data) {
        WorkApp.finalBitmap.displayCircle(((ImageView) getView(R.id.img_thumb)), data.headImg);
        setText(R.id.txt_name, data.markName + "");
        return this;
    }

    public CMViewHolder convertUsers(UsersAuthSection item) {
        UsersAuthItem data = item.t;
        WorkApp.finalBitmap.displayCircle(((ImageView) getView(R.id.img_thumb)), data.headUrl);
        setText(R.id.txt_name, data.name).setVisible(R.id.img_owner_tag, data.isOwner).setText(R.id.txt_des, data.des);
        return this;
    }

    /**
     * For files, import status 1 hides both views, 2 shows only the text, and 3 shows only the
     * cloud image. Any other value leaves visibility as it was. Folders hide both views.
     */
    protected void setImportedStatus(int imageviewId, int textviewId, ExternalFileItem item) {
        if (item.isFile) {
            setImageResource(imageviewId, R.drawable.mark_cloud);
            switch (item.importStatus) {
                case 1:
                    setVisible(imageviewId, false).setVisible(textviewId, false);
                    break;
                case 2:
                    setVisible(imageviewId, false).setVisible(textviewId, true);
                    break;
                case 3:
                    setVisible(imageviewId, true).setVisible(textviewId, false);
                    break;
            }
        } else {
            setVisible(imageviewId, false).setVisible(textviewId, false);
        }
    }

    @Override
    public BaseViewHolder setGone(int viewId, boolean visible) {
        View view = getView(viewId);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    @Override
    public BaseViewHolder setVisible(int viewId, boolean visible) {
        View view = getView(viewId);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
        return this;
    }

    public BaseViewHolder setSelected(int viewId, boolean selected) {
        View view = getView(viewId);
        if (view != null) {
            view.setSelected(selected);
        }
        return this;
    }

    public BaseViewHolder setBackgroundResource(int viewId, int background) {
        View view = getView(viewId);
        if (view != null) {
            view.setBackgroundResource(background);
        }
        return this;
    }

    /**
     * The tag is cast to the caller's type without a check. A missing view is logged and yields
     * null.
     */
    protected <T> T getTag(int viewId) {
        try {
            return (T) getView(viewId).getTag();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
            return null;
        }
    }
}
