/*
 * Binds each failed move/copy entry to a list row, filling an icon, a display name, a source label
 * and an error reason taken from the entry's fields. In edit mode the row shows the selection
 * checkbox and hides the right-hand view; in normal mode it does the reverse. The header callbacks
 * are left empty, so section headers get no bound content from this adapter.
 */
package com.cm.sjy.ui.remote.external.copy;

import com.cm.sjy.adapter.CMViewHolder;
import com.cm.sjy.base.EditSectionAdapter;
import com.cm.sjy.config.MimeTypeMore;
import com.cm.sjy.data.source.remote.TransfersErrorCodeLogic;
import com.cm.sjy.utils.CMExtensionUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

import java.util.List;

public class MoveCopyFileErrorAdapter extends EditSectionAdapter<MoveCopyFileErrorSection> {

    public MoveCopyFileErrorAdapter(List<MoveCopyFileErrorSection> datas) {
        // Passes the row layout for entries and a separate stub layout for section headers, along
        // with the list of sections to show.
        super(R.layout.adapter_move_copy_error_item, R.layout.item_section_stub, datas);
    }

    @Override
    protected void setSelectedRefreshView(CMViewHolder helper, boolean selected) {
        // Selection is shown through the view's selected state rather than a checked state, so the
        // checkbox drawable must react to the selected state.
        helper.getView(R.id.cb_selected).setSelected(selected);
    }

    @Override
    protected void refreshHeaderView(CMViewHolder mHeaderHelper, boolean isEdit) {

    }

    @Override
    protected void convertHead(CMViewHolder helper, MoveCopyFileErrorSection item) {
    }

    @Override
    protected int[] getViewIdsNormalVisible() {
        return new int[]{R.id.view_right};
    }

    @Override
    protected int[] getViewIdsEditVisible() {
        return new int[]{R.id.cb_selected};
    }

    @Override
    protected int[] getViewIdsNormalGone() {
        return new int[]{R.id.cb_selected};
    }

    @Override
    protected int[] getViewIdsEditGone() {
        return new int[]{R.id.view_right};
    }

    @Override
    protected void convert(CMViewHolder helper, MoveCopyFileErrorSection item) {
        // Lets the base class do its shared binding first; the entry-specific fields are filled in
        // afterwards.
        super.convert(helper, item);
        MoveCopyFileErrorListResponse.ListPathBean datas = item.t;

        String extension = MethodUtils.getExtensionUpper(datas.getName() + "");
        int imgId;
        // Names that start with a dot skip the type lookup and always get the unknown icon. For
        // example, ".config" gets type_unknown, while "a.jpg" gets an icon chosen from the MIME
        // type for its extension together with the extension returned by getExtensionUpper.
        if (datas.getName().startsWith(".")) {
            imgId = R.drawable.type_unknown;
        } else {
            String mineType = MimeTypeMore.getMineType(MethodUtils.getExtension(datas.getName()));
            imgId = CMExtensionUtils.getInstance().getDrawableIdV2(mineType, extension);
        }
        helper.setImageResource(R.id.img_thumb, imgId);

        // An entry standing for several failures shows the formatted title with the name and the
        // count. With num 3 the title string receives the name and 3; with num 0 or 1 only the
        // bare name is shown.
        if (datas.getNum() > 1) {
            helper.setText(R.id.name, MethodUtils.getString(R.string.device_copy_file_error_title, datas.getName(), datas.getNum()));
        } else {
            helper.setText(R.id.name, datas.getName());
        }

        // The source label depends on the source type of the failed file
        String showGroupType = "";
        // Types 1, 3, 4, 8 and 10 share one label built from the parent folder name, and types 6,
        // 7, 9 and 11 share one built from the group name. Types 2 and 5 each use their own string
        // with the parent folder name, and any other type leaves the label empty.
        switch (datas.getType()) {
            case 8:
            case 3:
            case 1:
            case 10:
            case 4:
                showGroupType = MethodUtils.getString(R.string.device_copy_file_type1, datas.getParentFileName());
                break;
            case 11:
            case 9:
            case 7:
            case 6:
                showGroupType = MethodUtils.getString(R.string.device_copy_file_type2, datas.getGroupName());
                break;
            case 2:
                showGroupType = MethodUtils.getString(R.string.device_copy_file_type3, datas.getParentFileName());
                break;
            case 5:
                showGroupType = MethodUtils.getString(R.string.device_copy_file_type4, datas.getParentFileName());
                break;
        }

        helper.setText(R.id.group_type, showGroupType);
        // The fail code is resolved to a message through TransfersErrorCodeLogic, and that message
        // is then placed inside the reason template.
        helper.setText(R.id.error_reson, MethodUtils.getString(R.string.device_copy_file_error_reson, TransfersErrorCodeLogic.loadCodeErrorMessage(datas.getFailcode()).getErrorMsg()));

        // Registers child clicks on the checkbox and the right-hand view, so taps on them reach
        // the adapter's child-click handling instead of the plain row click.
        helper.addOnClickListener(R.id.cb_selected).addOnClickListener(R.id.view_right);
    }
}
