/*
 * Describes rows of a multi-type settings list. Each row carries an item type constant, an id, a
 * label, a badge flag and a type-specific payload in itemValue. The main constructor normalizes
 * the payload: a String becomes an ItemText, a Boolean becomes an ItemToggle, and text and toggle
 * rows get a default when no value is given. getItemType implements the library's MultiItemEntity
 * interface, so one adapter can tell row kinds apart. The nested classes are the payload shapes,
 * from plain text and toggles to disk and image-text rows.
 */
package com.cm.sjy.bean.item;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class MultipleMenuItem implements MultiItemEntity {
    /**
     * Set only by a constructor and never checked against the ItemType constants.
     */
    private int itemType;
    public int id;
    public String name;
    /**
     * Holds one of the nested payload types or any other object; readers have to cast it according
     * to itemType.
     */
    public Object itemValue;
    public boolean badge;

    /**
     * Delegates to the full constructor with badge false, so a String or Boolean value is still
     * wrapped.
     */
    public MultipleMenuItem(int id, int itemType, String name, Object itemValue) {
        this(id, itemType, name, itemValue, false);
    }

    /**
     * Unlike the other constructors, this one stores itemValue as given, with no wrapping or
     * defaults, and leaves id at 0 and badge false; a String passed here stays a raw String rather
     * than an ItemText.
     */
    public MultipleMenuItem(int itemType, String name, Object itemValue) {
        this.itemType = itemType;
        this.name = name;
        this.itemValue = itemValue;
    }

    public MultipleMenuItem(int id, int itemType, String name, Object itemValue, boolean badge) {
        this.id = id;
        this.itemType = itemType;
        this.name = name;

        // Without a value, text and toggle types get a default; image arrow types require one
        if (itemValue == null) {
            // Types not listed here, such as SECTION or EDIT, leave itemValue null.
            switch (itemType) {
                case ItemType.TEXT:
                case ItemType.TEXT_ARROW:
                    this.itemValue = new ItemText("");
                    break;
                case ItemType.TOGGLE:
                    this.itemValue = new ItemToggle(false);
                    break;
                case ItemType.IMG_TEXT_ARROW:
                case ItemType.IMG_TEXT_IMG_ARROW:
                    // Example: new MultipleMenuItem(5, ItemType.IMG_TEXT_ARROW, "Photos") reaches
                    // this case through the three-argument constructor and fails during
                    // construction.
                    throw new RuntimeException("itemValue NonNull");
            }
        } else {
            // Wrapping depends only on the value's class, not on itemType: true passed with TEXT
            // still yields an ItemToggle, and "12 GB" with any type yields ItemText("12 GB").
            if (itemValue instanceof String) {
                this.itemValue = new ItemText((String) itemValue);
            } else if (itemValue instanceof Boolean) {
                this.itemValue = new ItemToggle((Boolean) itemValue);
            } else {
                // Other objects, such as a prebuilt ItemImgText or ItemDisk, are stored unchanged.
                this.itemValue = itemValue;
            }
        }

        this.badge = badge;
    }

    /**
     * Passes a null value, so the switch in the full constructor picks the default payload or
     * throws.
     */
    public MultipleMenuItem(int id, int itemType, String name) {
        this(id, itemType, name, null);
    }

    /**
     * There is no setter, so a row's type is fixed at construction.
     */
    @Override
    public int getItemType() {
        return itemType;
    }

    /**
     * Row kinds returned by getItemType; every value is distinct, with IMG_TEXT at 41 and the
     * remaining kinds from 1000 upward.
     */
    public interface ItemType {
        int SECTION = 0;
        int TEXT = 1;
        int TEXT_ARROW = 2;
        int TOGGLE = 3;
        int IMG_TEXT_ARROW = 4;
        /**
         * 带图文，有一个图标文字，右边有，">"
         */
        int IMG_TEXT_IMG_ARROW = 5;

        int RIGHT_BUTTON_TEXT = 6;

        int TEXT_ARROW_SELECT_ITEM = 7;

        int TEXT_NO_TITLE = 8;

        int DISK_ITEM = 9;

        int IMG_TEXT_TOGGLE = 10;
        int DISK_ITEM_FOR_FILE = 11;

        int TITLE_AND_VALUE = 12;

        int EDIT = 13;

        int DISK_ITEM_FOR_REPEAT_FILE = 14;

        int DISK_ITEM_NO_format = 15;

        int IMG_TEXT_RIGHT_IMG_ARROW = 16;

        int IMG_TEXT = 41;

        int RADIO_TOP = 1000;
        int RADIO_BOTTOM = 1001;
        /**
         * 小标题类型
         */
        int SMALL_TITLE = 1002;
        int SMALL_SPACE_16 = 1003;
        int SMALL_BOTTOM_LOGO = 1004;
        int RADIO_BOTTOM_AND_10 = 1005;

    }

    /**
     * Payload for text rows; a String itemValue becomes one of these with only des set.
     */
    public static class ItemText {
        public String des;
        public boolean showWarn = false;
        public int drawableRight = 0;
        /**
         * Stays -1 unless setColor is called; drawableRight likewise stays 0 unless the int
         * constructor sets it.
         */
        public int color = -1;

        public ItemText(String des) {
            this.des = des;
        }

        public ItemText(String des, int drawableRight) {
            this.des = des;
            this.drawableRight = drawableRight;
        }

        public ItemText(String des, boolean showWarn) {
            this.des = des;
            this.showWarn = showWarn;
        }

        public void setColor(int color) {
            this.color = color;
        }
    }


    /**
     * Payload for toggle rows; a Boolean itemValue, or a null value on a TOGGLE row, becomes one
     * of these.
     */
    public static class ItemToggle {
        public boolean isChecked;

        public ItemToggle(boolean isChecked) {
            this.isChecked = isChecked;
        }
    }

    public static class ImageToggle {
        public boolean isChecked;
        public int leftDrawableId;

        public ImageToggle(boolean isChecked, int leftDrawableId) {
            this.isChecked = isChecked;
            this.leftDrawableId = leftDrawableId;
        }

        /**
         * Leaves isChecked false.
         */
        public ImageToggle(int leftDrawableId) {
            this.leftDrawableId = leftDrawableId;
        }
    }

    /**
     * Takes the button label either as a resource id in btnTextId or as text in btnText; the
     * String-label constructor leaves btnTextId 0, and the int forms leave btnText null.
     */
    public static class BtnItemtext {
        public String des;
        public int btnTextId;
        public String btnText;
        public boolean bind = false;
        /**
         * Starts true, so only the constructors that take showRight can turn it off; bind starts
         * false.
         */
        public boolean showRight = true;

        public BtnItemtext(String des) {
            this.des = des;
        }

        public BtnItemtext(String des, boolean bind, boolean showRight) {
            this.des = des;
            this.bind = bind;
            this.showRight = showRight;
        }

        public BtnItemtext(String des, int btnTextId) {
            this.des = des;
            this.btnTextId = btnTextId;
        }

        public BtnItemtext(String des, int btnTextId, boolean bind) {
            this.des = des;
            this.btnTextId = btnTextId;
            this.bind = bind;
        }

        public BtnItemtext(String des, int btnTextId, boolean bind, boolean showRight) {
            this.des = des;
            this.btnTextId = btnTextId;
            this.bind = bind;
            this.showRight = showRight;
        }

        public BtnItemtext(String des, String btnText) {
            this.des = des;
            this.btnText = btnText;
        }

    }

    public static class ItemSelectText {
        public String id;
        public boolean isSelect;

        public ItemSelectText(String id, boolean isSelect) {
            this.id = id;
            this.isSelect = isSelect;
        }

        public String des;

        /**
         * Leaves id and des null and isSelect false; no constructor sets des.
         */
        public ItemSelectText() {
        }
    }

    public static class TitleAndValueItem {
        public String title;
        public String value;

        public TitleAndValueItem(String title, String value) {
            this.title = title;
            this.value = value;
        }
    }

    public static class DiskForFileItem {
        public int type = 0;

        public boolean isFormat = true;
        public String diskMountStatus;
        public String diskSerial;
        public boolean isNormal = false;
        public long capacity;
        public long userdCapacity;
        public String filePath;
        public String des;
        public JSONObject data;
        public String name;
        public String diskSn;
        public boolean isDiskInit = false;

        /**
         * Sets only these four fields, leaving type and the capacities at 0 and isNormal false.
         */
        public DiskForFileItem(boolean isFormat, String diskSerial, String name, String des) {
            this.isFormat = isFormat;
            this.diskSerial = diskSerial;
            this.name = name;
            this.des = des;
        }

        public DiskForFileItem() {
        }
    }

    /**
     * hasDisk and isFormat start true, so constructors that do not take them leave both true.
     */
    public static class ItemDisk implements Serializable {
        public boolean hasDisk = true;
        public boolean isFormat = true;
        public String internalPath;
        public String des;
        public JSONObject data;
        public String name;
        public String diskSn;
        public String diskMountStatus;
        public String diskSerial;
        public List<String> values;
        public boolean isDiskInit = false;

        public ItemDisk() {
        }

        public ItemDisk(boolean hasDisk) {
            this.hasDisk = hasDisk;
        }

        public ItemDisk(boolean hasDisk, List<String> values) {
            this.hasDisk = hasDisk;
            this.values = values;
        }

        public ItemDisk(String internalPath, List<String> values) {
            this.internalPath = internalPath;
            this.values = values;
        }

        public ItemDisk(boolean hasDisk, boolean isFormat, String internalPath, List<String> values) {
            this.hasDisk = hasDisk;
            this.isFormat = isFormat;
            this.internalPath = internalPath;
            this.values = values;
        }

        public ItemDisk(boolean hasDisk, boolean isFormat, List<String> values) {
            this.hasDisk = hasDisk;
            this.isFormat = isFormat;
            this.values = values;
        }

        public ItemDisk(List<String> values) {
            this.values = values;
        }
    }


    public static class ItemImgText {

        public int leftDrawableId;
        public String des;
        public String imageURL;
        /**
         * 是否文字后面带问号!号显示
         */
        public boolean showWarning = false;

        public boolean showNewTag = false;

        /**
         * Returns this so the flag can be set in one expression, as in new ItemImgText(icon,
         * "Backup").showNewTag(true).
         */
        public ItemImgText showNewTag(boolean some) {
            this.showNewTag = some;
            return this;
        }

        public ItemImgText(int leftDrawableId, String des, boolean showWarning) {
            this.leftDrawableId = leftDrawableId;
            this.des = des;
            this.showWarning = showWarning;
        }

        public ItemImgText(int leftDrawableId, String des) {
            this.leftDrawableId = leftDrawableId;
            this.des = des;
        }

        /**
         * Sets leftDrawableId to -1 instead of leaving it 0 when the icon is given as a URL.
         */
        public ItemImgText(String url, String des) {
            this.leftDrawableId = -1;
            this.imageURL = url;
            this.des = des;
        }
    }
}
