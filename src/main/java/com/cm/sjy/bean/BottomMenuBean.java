/*
 * One bottom-menu item: id, icon resource, text, an optional alternate selectText, enable, visible
 * and checked flags, and background and text colors. The three setters return the bean so calls
 * can chain. Constructors without an id leave it at 0.
 */
package com.cm.sjy.bean;

public class BottomMenuBean {

    public int id;
    public int drawableId;
    public String text;
    public String selectText = null;
    public boolean enable = true;
    public boolean visible = true;
    public boolean isChecked = false;

    public int backColor = 0;
    public int textColor = 0;

    public BottomMenuBean(int id, int drawableId, String text) {
        this.id = id;
        this.drawableId = drawableId;
        this.text = text;
    }

    public BottomMenuBean(int id, int drawableId, String text, boolean enable) {
        this.id = id;
        this.drawableId = drawableId;
        this.text = text;
        this.enable = enable;
    }

    /**
     * Unlike the four-argument form, id stays 0 here.
     */
    public BottomMenuBean(int drawableId, String text, boolean enable) {
        this.drawableId = drawableId;
        this.text = text;
        this.enable = enable;
    }

    /**
     * Delegates with id 0, so enable keeps its default of true.
     */
    public BottomMenuBean(int drawableId, String text) {
        this(0, drawableId, text);
    }

    /**
     * Text-only items get drawableId -100 instead of a resource id. The next constructor does the
     * same and also sets isChecked.
     */
    public BottomMenuBean(String text) {
        this.id = 0;
        this.drawableId = -100;
        this.text = text;
    }

    public BottomMenuBean(String text, boolean isChecked) {
        this.id = 0;
        this.drawableId = -100;
        this.text = text;
        this.isChecked = isChecked;
    }

    public BottomMenuBean setSelectText(String selectText) {
        this.selectText = selectText;
        return this;
    }

    /**
     * 设置背景色
     * @param backColor
     * @return
     */
    public BottomMenuBean setBackColor(int backColor) {
        this.backColor = backColor;
        return this;
    }

    /**
     * 设置字体颜色
     * @param textColor
     * @return
     */
    public BottomMenuBean setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }
}
