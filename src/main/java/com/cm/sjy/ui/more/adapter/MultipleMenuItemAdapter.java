/*
 * Binds MultipleMenuItem rows of many kinds in one list. The constructor maps each ItemType to a
 * layout, and convert fills the chosen layout from the item's itemValue, whose class must match
 * that type. Callers may set a background selector and three optional listeners, which convert
 * reads when it binds a row. Every row gets its name and, when its layout has a badge view, its
 * badge flag.
 */
package com.cm.sjy.ui.more.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.item.MultipleMenuItem;
import com.cm.sjy.bean.item.MultipleMenuItem.ItemType;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

import java.util.List;

public class MultipleMenuItemAdapter extends BaseMultiItemQuickAdapter<MultipleMenuItem, BaseViewHolder> {


    /**
     * Background resource for rows; -1 keeps each layout's own background. It is applied only in
     * convert's switch branches, so the eight registered types with no case there never get it.
     */
    private int drawable_selector = -1;

    /**
     * Notified of switch changes in IMG_TEXT_TOGGLE rows, and in TOGGLE rows unless
     * onToggleCheckChangeListener is also set.
     */
    private OnItemCheckChangeListener oncheckChangeListener;//toggle image
    /**
     * Notified of changes to a TOGGLE row's switch, but only those made while the switch is
     * pressed.
     */
    private OnToggleCheckChangeListener onToggleCheckChangeListener;//toggle  switch

    /**
     * Called when the right-hand button of a RIGHT_BUTTON_TEXT row is clicked; its type is this
     * class's own nested interface.
     */
    OnItemChildClickListener onItemChildClickListener;//btn

    /**
     * The base adapter inflates the layout registered here for each item's type. Eight of these
     * types have no case in convert and get only their name and badge bound.
     */
    public MultipleMenuItemAdapter(List<MultipleMenuItem> data) {
        super(data);

        addItemType(ItemType.RADIO_TOP, R.layout.item_menu_radio_top);
        addItemType(ItemType.RADIO_BOTTOM, R.layout.item_menu_radio_bottom);
        addItemType(ItemType.RADIO_BOTTOM_AND_10, R.layout.item_menu_radio_bottom_and_10);
        addItemType(ItemType.SMALL_TITLE, R.layout.item_menu_small_title);
        addItemType(ItemType.SECTION, R.layout.item_menu_section);
        addItemType(ItemType.TEXT, R.layout.item_menu_text);
        addItemType(ItemType.TEXT_ARROW, R.layout.item_menu_text_arrow);
        addItemType(ItemType.TOGGLE, R.layout.item_menu_toggle);
        addItemType(ItemType.IMG_TEXT_ARROW, R.layout.item_menu_img_text_arrow);
        addItemType(ItemType.IMG_TEXT, R.layout.item_menu_img_text);
        addItemType(ItemType.IMG_TEXT_IMG_ARROW, R.layout.item_menu_img_text_img_arrow);
        addItemType(ItemType.RIGHT_BUTTON_TEXT, R.layout.item_menu_right_btn);
        addItemType(ItemType.TEXT_ARROW_SELECT_ITEM, R.layout.item_menu_text_arrow_select_item);
        addItemType(ItemType.TEXT_NO_TITLE, R.layout.item_menu_text_no_title);
        addItemType(ItemType.IMG_TEXT_TOGGLE, R.layout.item_menu_image_toggle);
        addItemType(ItemType.EDIT, R.layout.item_menu_edittext);

        addItemType(ItemType.IMG_TEXT_RIGHT_IMG_ARROW, R.layout.item_menu_img_text_right_img_arrow);
        addItemType(ItemType.SMALL_SPACE_16, R.layout.item_menu_space_16);
        addItemType(ItemType.SMALL_BOTTOM_LOGO, R.layout.item_menu_bottom_logo);
    }


    /**
     * Takes effect on rows bound after this call; rows already on screen keep their background
     * until they are bound again.
     */
    public void setDrawable_selector(int drawable_selector) {
        this.drawable_selector = drawable_selector;
    }

    public void setOnItemCheckChangeListener(OnItemCheckChangeListener oncheckChangeListener) {
        this.oncheckChangeListener = oncheckChangeListener;
    }

    public void setOnToggleCheckChangeListener(OnToggleCheckChangeListener onToggleCheckChangeListener) {
        this.onToggleCheckChangeListener = onToggleCheckChangeListener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener onItemChildClickListener) {
        this.onItemChildClickListener = onItemChildClickListener;
    }

    @Override
    protected void convert(BaseViewHolder helper, MultipleMenuItem item) {

        helper.setText(R.id.txt_name, item.name);

        // Each branch casts itemValue to the class its type needs, so a row built with a different
        // value class fails with ClassCastException.
        switch (helper.getItemViewType()) {


            case ItemType.IMG_TEXT_TOGGLE:
                // IMG_TEXT_TOGGLE rows must carry an ImageToggle, or the cast fails.
                MultipleMenuItem.ImageToggle data = (MultipleMenuItem.ImageToggle) item.itemValue;
                SwitchCompat switchCompat = (SwitchCompat) helper.getView(R.id.switch1);
                // The listener is detached before the checked state is set, so a reused switch
                // does not report this bind to a listener left over from an earlier item.
                switchCompat.setOnCheckedChangeListener(null);
                helper.setImageResource(R.id.img_icon, data.leftDrawableId)
                        .setChecked(R.id.switch1, data.isChecked);
                // Unlike the TOGGLE branch, this listener does not filter on isPressed, so any
                // later change to the switch is reported.
                switchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {

                    if (oncheckChangeListener != null) {
                        oncheckChangeListener.onCheckChange(helper, item, isChecked);
                    }
                });

                if (drawable_selector != -1) {
                    helper.itemView.setBackgroundResource(drawable_selector);
                }
                break;
            case ItemType.TOGGLE:
                // The previous row's listener is cleared before the checked state is applied, so
                // it does not fire for this change.
                boolean flag = ((MultipleMenuItem.ItemToggle) item.itemValue).isChecked;
                ((SwitchCompat) helper.getView(R.id.switch1)).setOnCheckedChangeListener(null);
                helper.setChecked(R.id.switch1, flag);
                int position = helper.getAdapterPosition();
                SwitchCompat checkBox = (SwitchCompat) helper.getView(R.id.switch1);

                if (oncheckChangeListener != null) {
                    checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {

                        oncheckChangeListener.onCheckChange(helper, item, isChecked);
                    });
                }
                // If both listeners are set, this second call replaces the first, so only
                // onToggleCheckChangeListener is called. If neither is set, the switch is left
                // with no listener after the reset above.
                if (onToggleCheckChangeListener != null) {
                    checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {

                        // 判断是否是点击的
                        if (!buttonView.isPressed()) {
                            return;
                        }

                        // A setChecked call from code leaves the view unpressed, so only changes
                        // made while the user presses the switch reach this listener.
                        onToggleCheckChangeListener.onCheckChange(helper, item, isChecked);
                    });
                }

                if (drawable_selector != -1) {
                    helper.itemView.setBackgroundResource(drawable_selector);
                }
                break;


            case ItemType.IMG_TEXT_RIGHT_IMG_ARROW:
            case ItemType.IMG_TEXT_IMG_ARROW:
            case ItemType.IMG_TEXT_ARROW:
            case ItemType.IMG_TEXT:

                // These four types must all carry an ItemImgText.
                MultipleMenuItem.ItemImgText imgText = (MultipleMenuItem.ItemImgText) item.itemValue;
                helper.setText(R.id.txt_des, imgText.des);

                // 用资源
                if (imgText.leftDrawableId != -1) {
                    // A drawable resource takes precedence, and the URL is used only when
                    // leftDrawableId is -1. If neither is set, the icon view is left as it was.
                    helper.setImageResource(R.id.img_icon, imgText.leftDrawableId);
                }
                else if (imgText.imageURL != null) {
                    // The URL is loaded as a circular image by the shared WorkApp.finalBitmap
                    // loader.
                    WorkApp.finalBitmap.displayCircle(helper.getView(R.id.img_icon), imgText.imageURL);
                }

                // Only the IMG_TEXT_ARROW layout has the warning and new tag views.
                if (helper.getItemViewType() == ItemType.IMG_TEXT_ARROW) {
                    helper.setVisible(R.id.img_is_warning, imgText.showWarning);
                    helper.setVisible(R.id.img_is_new, imgText.showNewTag);
                }
                if (drawable_selector != -1) {
                    helper.itemView.setBackgroundResource(drawable_selector);
                }
                break;

            case ItemType.TEXT_ARROW:
            case ItemType.EDIT:
            case ItemType.TEXT:
                // These three types must all carry an ItemText.
                MultipleMenuItem.ItemText itemText = (MultipleMenuItem.ItemText) item.itemValue;
                helper.setText(R.id.txt_des, itemText.des);
                if (helper.getItemViewType() == ItemType.TEXT_ARROW)
                    helper.setVisible(R.id.img_is_warning, itemText.showWarn);
                if (helper.getItemViewType() == ItemType.TEXT_ARROW) {
                    // Only a positive resource id adds a right-side drawable; 0 or -1 leaves the
                    // text view as it was.
                    if (itemText.drawableRight > 0) {
                        Drawable dr = MethodUtils.getDrawable(itemText.drawableRight);
                        // setCompoundDrawables draws the drawable within its own bounds, so the
                        // bounds are first set to its minimum size; without them it would have
                        // empty bounds and not show.
                        dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
                        TextView textView = helper.getView(R.id.txt_des);
                        textView.setCompoundDrawables(null, null, dr, null);
                    }
                }
                if (drawable_selector != -1) {
                    helper.itemView.setBackgroundResource(drawable_selector);
                }
                // 设置颜色
                if (itemText.color != -1) {
                    // The colour is set on every bind, with -1 meaning the sub_txt default, so a
                    // reused row never keeps an earlier item's colour.
                    helper.setTextColor(R.id.txt_des, MethodUtils.getColor(itemText.color));
                }
                else {
                    helper.setTextColor(R.id.txt_des, MethodUtils.getColor(R.color.sub_txt));
                }
                break;

            case ItemType.TEXT_ARROW_SELECT_ITEM:

                MultipleMenuItem.ItemSelectText itemSelectText = (MultipleMenuItem.ItemSelectText) item.itemValue;
                helper.setText(R.id.txt_select_id, itemSelectText.id);
                // txt_des is visible only when isSelect is true.
                helper.setVisible(R.id.txt_des, itemSelectText.isSelect);
                if (drawable_selector != -1) {
                    helper.itemView.setBackgroundResource(drawable_selector);
                }

                break;
            case ItemType.RIGHT_BUTTON_TEXT:

                MultipleMenuItem.BtnItemtext itemBtn = (MultipleMenuItem.BtnItemtext) item.itemValue;
                helper.setText(R.id.txt_des, itemBtn.des);
                Button btn_right = helper.getView(R.id.btn_right);
                if (btn_right != null) {

                    if (!itemBtn.showRight) {
                        btn_right.setVisibility(View.GONE);
                    }
                    else {
                        btn_right.setVisibility(View.VISIBLE);
                    }
                    // A positive btnTextId takes precedence over the literal btnText; for example,
                    // btnTextId 0 with btnText set shows btnText.
                    if (itemBtn.btnTextId > 0) {
                        btn_right.setText(itemBtn.btnTextId);
                    }
                    else {
                        btn_right.setText(itemBtn.btnText);
                    }
                    // The listener field is read at click time, so a listener set after binding is
                    // still used; with none set, a click does nothing.
                    btn_right.setOnClickListener(v -> {
                        if (onItemChildClickListener != null) {
                            onItemChildClickListener.onClick(helper, item);
                        }
                    });
                }

                if (drawable_selector != -1) {
                    helper.itemView.setBackgroundResource(drawable_selector);
                }

                break;
        }
//提示
        if (helper.getView(R.id.badge) != null) {
            // This runs after the switch for every row type, but only layouts that contain a badge
            // view get the flag applied.
            helper.setVisible(R.id.badge, item.badge);
        }
    }

    /**
     * Receives the holder and item of the RIGHT_BUTTON_TEXT row whose button was clicked.
     */
    public interface OnItemChildClickListener {
        void onClick(BaseViewHolder helper, MultipleMenuItem item);
    }

    /**
     * Receives the new checked state of a toggle row's switch, whether the user or code changed
     * it.
     */
    public interface OnItemCheckChangeListener {
        void onCheckChange(BaseViewHolder holder, MultipleMenuItem item, boolean isCheck);
    }

    /**
     * Receives the new checked state of a TOGGLE row's switch for changes made while it was
     * pressed.
     */
    public interface OnToggleCheckChangeListener {
        void onCheckChange(BaseViewHolder holder, MultipleMenuItem item, boolean isCheck);
    }
}
