/*
 * Renders duplicate-file rows and keeps a multi-selection over them. convert fills each row with
 * the file name, its path trimmed to the part after the user's access-id folder, a description and
 * a thumbnail chosen by MIME type. It then calls refreshSelectOnlyHolderNew to style the row from
 * the shared selection state. selects holds the chosen models, and each change to it is reported
 * to SelectListener. recordIds holds the record ids of duplicate groups, looked up in md5InSize by
 * MD5, whose members are all selected; those rows get a highlighted background.
 */
package com.cm.sjy.ui.repeatfile;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cm.sjy.adapter.CMViewHolder;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.repeatfile.RepeatFileModel;
import com.cm.sjy.config.MimeTypeMore;
import com.cm.sjy.utils.CMFileUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class RepeatFileAdapter extends BaseQuickAdapter<RepeatFileModel, CMViewHolder> {

    List<Integer> decoration = new ArrayList<> ();
    /**
     * Maps a file MD5 to the models in that duplicate group; checkSelectAllGroup compares each
     * group against selects.
     */
    ConcurrentHashMap<String, List<RepeatFileModel>> md5InSize = new ConcurrentHashMap<> ();
    /**
     * Models currently chosen; membership is tested with contains and remove, so model equality
     * decides it.
     */
    List<RepeatFileModel> selects = new ArrayList<>();
    private boolean isSelectAll = false;
    /**
     * Set once select-all is used; calSelect then syncs model flags instead of collecting them,
     * until resetState clears it.
     */
    private boolean isClickSelectAll = false;
    /**
     * Record ids, stored as strings, of groups whose members are all in selects.
     */
    List<String> recordIds = new ArrayList<>();

    SelectListener selectListener;

    public interface SelectListener {
        void select(List<RepeatFileModel> selects);
    }

    public RepeatFileAdapter(List<RepeatFileModel> data) {
        super(R.layout.item_repeat_file,data);
    }

    public void setDecoration(List<Integer> decoration) {
        this.decoration = decoration;
    }

    public void setMd5InSize(ConcurrentHashMap<String, List<RepeatFileModel>> md5InSize) {
        this.md5InSize = md5InSize;
    }

    @Override
    protected void convert(CMViewHolder helper, RepeatFileModel item) {
        String str = "";
        if (item.filePath != null){
            // Example: path /data/abc/docs/a.txt with access id abc finds the separator at 5, so
            // substring(9) gives /docs/a.txt and removing the name leaves /docs/.
            String splitStr = "/"+ WorkApp.getUserMe().getAccessId()+"/";
            int i = item.filePath.indexOf(splitStr);
            // Falls back to the full path when the separator is absent or nothing follows the id.
            if (i == -1 || (i + WorkApp.getUserMe().getAccessId().length()+1 >= item.filePath.length())){
                str = item.filePath;
            }else {
                str = item.filePath.substring(i + WorkApp.getUserMe().getAccessId().length() + 1);
            }
        }
        // Every occurrence of the name is removed, leaving only the folder part.
        str = str.replace(item.name,"");
        helper.setText(R.id.txt_file_name, item.name)
                .setText(R.id.txt_filepath, str)
                .setText(R.id.txt_des, CMFileUtils.getFileDes(item))
                .addOnClickListener(R.id.cb_selected).addOnClickListener(R.id.view_right);
        String mimeType = item.getMime_type();
        // The type guessed from the extension overrides the stored MIME type when it is non-empty.
        String type = MimeTypeMore.getMineType(MethodUtils.getExtension(item.name));
        if (!TextUtils.isEmpty(type)){
            mimeType = type;
        }
        if (TextUtils.isEmpty(mimeType)) {
            helper.setFileIcon(R.id.img_thumb, item);
        } else if (mimeType.contains("video/")) {
            WorkApp.finalBitmap.displayVideoThumbCorpRadius(
                    (ImageView) helper.getView(R.id.img_thumb), item.getThumbSmallUrl(), item, true);
        } else if (mimeType.contains("image/")) {
            WorkApp.finalBitmap.displayForPhotoListItem(
                    (ImageView) helper.getView(R.id.img_thumb), item.getThumbSmallUrl(), item, true);
        } else {
            helper.setFileIcon(R.id.img_thumb, item);
        }
        refreshSelectOnlyHolderNew (helper,item);
    }

    /**
     * Deleted rows are greyed out and unclickable, and show the deleted label with no checkbox.
     * Live rows show the checkbox only when selected and view_right only when not.
     */
    private void refreshSelectOnlyHolderNew(CMViewHolder helper, RepeatFileModel lastBean) {
        boolean isSelect = selects.contains(lastBean);
        if (lastBean.isDelete) {
            helper.getView(R.id.cb_selected).setVisibility(View.GONE);
            helper.getView(R.id.view_right).setVisibility(View.GONE);
            helper.getView(R.id.txt_is_delete).setVisibility(View.VISIBLE);
            helper.getView(R.id.layout_file_item).setBackgroundResource(R.color.white);
            helper.getView(R.id.layout_file_item).setClickable(false);
            helper.setTextColor(R.id.txt_file_name, MethodUtils.getColor(R.color.msg_time))
                    .setTextColor(R.id.txt_filepath, MethodUtils.getColor(R.color.msg_time))
                    .setTextColor(R.id.txt_des, MethodUtils.getColor(R.color.msg_time));
        } else {
            helper.getView(R.id.txt_is_delete).setVisibility(View.GONE);
            helper.getView(R.id.cb_selected).setSelected(isSelect);
            helper.getView(R.id.cb_selected).setVisibility(isSelect ? View.VISIBLE : View.GONE);
            helper.getView(R.id.view_right).setVisibility(isSelect ? View.GONE : View.VISIBLE);
            helper.getView(R.id.layout_file_item).setBackgroundResource(R.drawable.common_white_selector);
            helper.getView(R.id.layout_file_item).setClickable(true);
            helper.setTextColor(R.id.txt_file_name, MethodUtils.getColor(R.color.black))
                    .setTextColor(R.id.txt_filepath, MethodUtils.getColor(R.color.v3_grey_color))
                    .setTextColor(R.id.txt_des, MethodUtils.getColor(R.color.v3_grey_color));
            // Overrides the background set above, so rows whose group is fully selected get the
            // repeat_selector highlight.
            if (recordIds.contains(lastBean.recordId+"")){
                helper.setBackgroundRes(R.id.layout_file_item, R.drawable.repeat_selector);
            }else {
                helper.setBackgroundRes(R.id.layout_file_item, R.drawable.common_white_selector);
            }
        }
    }

    /**
     * Toggles between all and none: every model's selected flag follows the new state, and selects
     * is rebuilt to hold either all of mData or nothing before the listener is told.
     */
    public void selectAll(){
        isClickSelectAll = true;
        isSelectAll = !isSelectAll;
        selects.clear();
        for (RepeatFileModel model : mData){
            model.selected = isSelectAll;
        }
        if (isSelectAll){
            selects.addAll(mData);
        }
        notifyDataSetChanged();
        if (null != selectListener) {
            selectListener.select(selects);
        }
    }
    public boolean isSelectAll() {
        return isSelectAll;
    }
    public void resetState(){
        selects.clear();
        isSelectAll = false;
        isClickSelectAll = false;
    }
    public void setSelectListener(SelectListener selectListener){
        this.selectListener = selectListener;
    }
    public int getSelectCount(){
        return selects.size();
    }

    public List<RepeatFileModel> getSelects(){
        return selects;
    }
    /**
     * Without select-all, appends flagged models to selects without clearing it first; after
     * select-all, only copies isSelectAll onto each model's flag.
     */
    public void calSelect(){
        for (RepeatFileModel model : mData){
            if (isClickSelectAll) {
                model.selected = isSelectAll;
            } else if (model.selected) {
                selects.add(model);
            }
        }
    }
    /**
     * Rebuilds selects from the models' selected flags, or empties it when isChecked is false, and
     * drops every group highlight.
     */
    public void selectHolderNew(boolean isChecked) {
        selects.clear();
        if (isChecked) {
            for (RepeatFileModel model : mData){
                if (model.selected) {
                    selects.add(model);
                }
            }
        }
        recordIds.clear();
        notifyDataSetChanged();
        if (null != selectListener) {
            selectListener.select(selects);
        }
    }
    /**
     * Toggles the model at position, restyles only that holder, reports the new selection, then
     * rechecks the model's duplicate group.
     */
    public void setSelectOnlyHolderNew(int position, CMViewHolder helper) {
        RepeatFileModel lastBean = mData.get(position);
        if (!selects.contains(lastBean)) {
            selects.add(lastBean);
        } else {
            selects.remove(lastBean);
        }
        refreshSelectOnlyHolderNew(helper, lastBean);
        if (null != selectListener) {
            selectListener.select(selects);
        }
        checkSelectAllGroup(lastBean);
    }

    /**
     * Adds the record id when every model of this MD5 group is in selects and the id is not -1,
     * and otherwise removes it. An MD5 missing from md5InSize leaves recordIds unchanged. The full
     * redraw lets every row of the group pick up the new background.
     */
    public void checkSelectAllGroup(RepeatFileModel model){
        //判断是否需要全选
        String md5 = model.fileMd5;
        if (md5InSize.containsKey(md5)){
            int recordId = model.recordId;
            if (selects.containsAll(md5InSize.get(md5)) && recordId != -1){
                recordIds.add(recordId + "");
            }else {
                recordIds.remove(recordId + "");
            }
        }
        notifyDataSetChanged();
    }
}
