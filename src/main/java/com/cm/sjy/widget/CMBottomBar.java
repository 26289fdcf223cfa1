package com.cm.sjy.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.BottomMenuBean;
import com.cm.sjy.dialog.BottomSheetDialog;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 底部栏
 */
public class CMBottomBar extends LinearLayout {
    @ViewInject(R.id.bottom_toolbar_menu)
    public LinearLayout mBottomBarMenu;

    @ViewInject(R.id.item0)
    public CMBottomBarItem mItem0;
    @ViewInject(R.id.item1)
    public CMBottomBarItem mItem1;
    @ViewInject(R.id.item2)
    public CMBottomBarItem mItem2;
    @ViewInject(R.id.item3)
    public CMBottomBarItem mItem3;
    @ViewInject(R.id.item4)
    public CMBottomBarItem mItem4;

    /**
     * Created by the first initBottomToolbar call that overflows, then reused; later calls only
     * replace its data.
     */
    public   BottomSheetDialog mBottomSheetDialog;//菜单-更多
    /**
     * Stays null until initMoveFileActionCopyMenuDialog runs, and while null a bean with the move
     * id is not intercepted by menuClickIsUsed.
     */
    public  BottomSheetDialog mBottomMoveActionSheetDialog;//文件移动文件到
    /**
     * Stays null until initCopyFileActionMenuDialog runs, and while null a bean with the copy-to
     * id passes through to the normal click handlers.
     */
    public  BottomSheetDialog mBottomCopyActionSheetDialog;//文件复制到

    private List<BottomMenuBean> beans = new ArrayList<>();

    /**
     * Maps a bean id to its slot view, or to the bean itself when that bean lives in the more
     * sheet; replaced on each initBottomToolbar call, so lookups reflect only the latest list.
     */
    private LinkedHashMap<Integer, Object> items = new LinkedHashMap<>();

    /**
     * When true, every slot or sheet tap records the tapped label through MethodUtils.buryPoint
     * before it is dispatched.
     */
    public boolean mGeneralBuryingPoint = true;//是否统一处理按钮的点击点

    /**
     * Receives taps on slots 0 to 4 with the slot position; may be null, in which case those taps
     * do nothing further.
     */
    public OnBottomBarClick mOnBottomBarClick;

    public CMBottomBar(Context contex) {
        super(contex);
        init();
        context = contex;
    }

    //底部bar的状态，可通过属性设置
    private int status = 0;

    public CMBottomBar(Context contex, AttributeSet attrs, int defStyleAttr) {
        super(contex, attrs, defStyleAttr);
        init();
        context = contex;

        // Runs after init, so an attribute value replaces the 1 that init wrote, and a missing
        // attribute gives 0.
        TypedArray a = contex.getTheme().obtainStyledAttributes(attrs, R.styleable.CMBottomBar, defStyleAttr, 0);
        if (a != null) {
            status = a.getInteger(R.styleable.CMBottomBar_cm_bottom_bar_status, 0);
            a.recycle();
        }

    }

    public CMBottomBar(Context contex, AttributeSet attrs) {
        this(contex, attrs, 0);

    }

    /**
     * Inflation must come before x.view().inject, because injection looks up the item and menu
     * views inside this layout and also binds onNewClick to them.
     */
    private void init() {
        status = 1;
        View.inflate(getContext(), R.layout.cm_bottombar, this);
        setOrientation(VERTICAL);
        x.view().inject(this);
        // An empty listener makes the menu row clickable, so taps between slots are consumed here
        // instead of reaching views underneath.
        mBottomBarMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Set on every initBottomToolbar call, even with a null list; the move and copy sheets forward
     * their taps to whatever listener is stored here when the tap happens.
     */
    OnItemClickListener extendBottomBarItemClickListener;//额外的监听 不同页面不同处理

    /**
     * Assigned after init has run, so it is still null during inflation and injection.
     */
    Context context;

    /**
     * 设置底部栏bean  根据bean来生成底部条
     *
     * @param mBottomMenuList       底部栏bean的集合
     * @param bottomBarItemListener 底部栏item点击事件
     */
    public void initBottomToolbar(List<BottomMenuBean> mBottomMenuList,
                                  OnItemClickListener bottomBarItemListener) {
        items = new LinkedHashMap<>();
        this.extendBottomBarItemClickListener = bottomBarItemListener;//记录点击事件了
        // A null list leaves the slots as they were, but the items map is already empty, so every
        // id lookup afterwards finds nothing.
        if (null == mBottomMenuList) {
            LogUtils.i("if return");
            return;
        }
        try {
            // Example with 5 slots and 7 beans: slots 0 to 3 get beans 0 to 3, slot 4 stays
            // visible with no content and a null tag, and beans 4 to 6 go to the more sheet.
            int childCount = mBottomBarMenu.getChildCount();
            int beanSize = mBottomMenuList.size();
            for (int i = 0; i < childCount; i++) {
                // Every child of the menu row must be a CMBottomBarItem; any other view makes this
                // cast throw, and the catch below ends the pass.
                CMBottomBarItem barItem = (CMBottomBarItem) mBottomBarMenu.getChildAt(i);
                // Resets the slot before reuse, so the single-bean styling from an earlier call
                // does not carry over to the new list.
                barItem.reSetItems();//重新设置
                TextView view = barItem.getTextView();
                if (i < beanSize) {

                    //最后一个item是更多，显示不开时不设置内容
                    if (i != childCount - 1 || beanSize <= childCount) {
                        //设置text
                        if ((mBottomMenuList.get(i).drawableId == -100 || mBottomMenuList.get(i).backColor != 0) && beanSize == 1) {
                            // Single-bean case with a drawableId of -100 or a nonzero backColor:
                            // the main label is hidden and the second text view shows the label
                            // instead, using the bean's text colour or white.
                            view.setVisibility(View.GONE);
                            view.setText(mBottomMenuList.get(i).text);

                            TextView textViewDrawableEmpty = barItem.getTextViewDrawableEmpty();
                            textViewDrawableEmpty.setText(mBottomMenuList.get(i).text);
                            if (beanSize == 1) {//只有一个的时候那就来做不同的操作
                                if (mBottomMenuList.get(i).textColor != 0) {

                                    textViewDrawableEmpty.setTextColor(mBottomMenuList.get(i).textColor);
                                } else {
                                    textViewDrawableEmpty.setTextColor(Color.WHITE);
                                }
                                // Here backColor is passed as a background resource id, so it
                                // replaces the default selector that reSetItems applied.
                                barItem.setBackgroundResource(mBottomMenuList.get(i).backColor);
                            }
                        } else {
                            // Usual case: the label goes in the main text view, with the bean's
                            // drawableId set as its icon.
                            view.setText(mBottomMenuList.get(i).text);
                            MethodUtils.setTextDrawable(view, mBottomMenuList.get(i).drawableId, 1);
                        }


                        // The slot keeps its bean so that setMenuSelected can later swap between
                        // text and selectText.
                        barItem.setBottomMenuBean(mBottomMenuList.get(i));

                    }
                    // The overflow slot is shown too, even though its text was not set from a bean
                    // in this pass.
                    MethodUtils.setVisible(barItem, true);
                } else {
                    // Slots beyond the bean count are hidden but keep their old tag.
                    MethodUtils.setVisible(barItem, false);
                }

                if (i < beanSize) {
                    // The overflow slot gets a null tag, which is how onNewClick tells it apart
                    // and opens the sheet; the other slots carry their bean so menuClickIsUsed can
                    // read its id.
                    barItem.setTag(i == childCount - 1 && beanSize > childCount ? null : mBottomMenuList.get(i));//设置tag bean
                    // For the overflow slot this maps the first sheet bean's id to the slot view;
                    // the sheet loop below then overwrites that entry with the bean itself.
                    items.put(mBottomMenuList.get(i).id, barItem);
                }

            }


            //更多的处理
            boolean extendShow = beanSize > childCount;
            if (extendShow) {
                // With 5 slots and 7 beans this gives subList(4, 7), that is beans 4, 5 and 6, so
                // the bean whose slot became the more button moves into the sheet.
                List<BottomMenuBean> extendBeans = mBottomMenuList.subList(childCount - 1, beanSize);
                LogUtils.i("extendBeans =" + extendBeans.toString());

                for (int i = 0; i < extendBeans.size(); i++) {
                    items.put(extendBeans.get(i).id, extendBeans.get(i));
                }

                // Because the sheet is built only once, its listener keeps the
                // bottomBarItemListener from the first call that built it; later calls change only
                // the data.
                if (mBottomSheetDialog == null) {
                    mBottomSheetDialog = new BottomSheetDialog(getContext(), extendBeans, new OnItemClickListener() {
                        @Override
                        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                            if (mGeneralBuryingPoint) {
                                BottomMenuBean bottomMenuBean = (BottomMenuBean) adapter.getItem(position);
                                MethodUtils.buryPoint(context, bottomMenuBean.text);
                            }
                            // Runs before the page listener, so a move or copy bean opens its own
                            // sheet and the page never sees the tap.
                            boolean itemhadused = menuClickIsUsed(view);
                            if (itemhadused)
                                return;
                            bottomBarItemListener.onSimpleItemClick(adapter, view, position);
                        }
                    });
                } else {
                    mBottomSheetDialog.setNewData(extendBeans);
                }
            }
            LogUtils.i("beanSize = " + beanSize + " - childCount=" + childCount);
        } catch (Exception e) {
            // On any exception the slots handled so far keep their new state and the rest keep
            // their old one.
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }

    /**
     * Returns true only when the tapped view's tag is a bean with the move id or the copy-to id
     * and the matching sheet has been built; otherwise callers go on with their normal handling.
     */
    private boolean menuClickIsUsed(View view) {
        //移动、复制菜单在这里统一弹出对应的对话框
        if (mBottomMoveActionSheetDialog != null) {
            Object tagobj = view.getTag();
            if (tagobj != null && tagobj instanceof BottomMenuBean) {//移动文件到
                if (((BottomMenuBean) tagobj).id == R.id.cmbottombar_move) {
                    mBottomMoveActionSheetDialog.show();
                    return true;
                }
            }
        }
        if (mBottomCopyActionSheetDialog != null) {
            Object tagobj = view.getTag();
            if (tagobj != null && tagobj instanceof BottomMenuBean) {//复制文件到
                if (((BottomMenuBean) tagobj).id == R.id.cmbottombar_copy_to) {
                    mBottomCopyActionSheetDialog.showAndCheckExternal();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 依次四个菜单项，最后一个是更多
     */
    @Event(value = {R.id.item0, R.id.item1, R.id.item2, R.id.item3, R.id.item4})
    private void onNewClick(View v) {
        LogUtils.i("v= " + v);

        if (mGeneralBuryingPoint) {
            // The recorded label is read from the slot's main text view, so for a single-bean slot
            // showing the second text view it is the text set on the hidden label.
            MethodUtils.buryPoint(context, ((CMBottomBarItem) v).getTextView().getText().toString());
        }

        boolean itemhadused = menuClickIsUsed(v);
        if (itemhadused)
            return;
        // Slots 0 to 3 always report their fixed position; only slot 4 decides between the
        // callback and the more sheet.
        switch (v.getId()) {
            case R.id.item0:
                if (this.mOnBottomBarClick != null)
                    mOnBottomBarClick.onBottomBarClick(v, 0);
                break;
            case R.id.item1:
                if (this.mOnBottomBarClick != null)
                    mOnBottomBarClick.onBottomBarClick(v, 1);
                break;
            case R.id.item2:
                if (this.mOnBottomBarClick != null)
                    mOnBottomBarClick.onBottomBarClick(v, 2);
                break;
            case R.id.item3:
                if (this.mOnBottomBarClick != null)
                    mOnBottomBarClick.onBottomBarClick(v, 3);
                break;
            case R.id.item4:
                // Slot 4 holds a bean tag unless it is the overflow slot, which opens the sheet.
                if (mBottomSheetDialog == null || v.getTag() != null) {
                    if (this.mOnBottomBarClick != null)
                        mOnBottomBarClick.onBottomBarClick(v, 4);
                } else {
                    mBottomSheetDialog.show();
                }
                break;
        }
    }

    // 在添加一个子view
    public void addCustomItem(View item) {
        // The new child is appended to the menu row, so on the next initBottomToolbar it counts as
        // a slot and, being last, becomes the overflow slot.
        mBottomBarMenu.addView(item);
    }

    // 设置对应的item设置它是否可以用

    public void setItemEnable(int i, boolean enable) {
        // Indexes are slot positions 0 to 4; any other value is ignored.
        switch (i) {
            case 0:
                mItem0.setEnabled(enable);
                break;
            case 1:
                mItem1.setEnabled(enable);
                break;
            case 2:
                mItem2.setEnabled(enable);
                break;
            case 3:
                mItem3.setEnabled(enable);
                break;
            case 4:
                mItem4.setEnabled(enable);
                break;
        }
    }

    // 通过是否设置bottombar是否可用
    public void setItemEnable(boolean enable) {
        // Disabling a slot also shows its mark overlay through CMBottomBarItem.setEnabled.
        mItem0.setEnabled(enable);
        mItem1.setEnabled(enable);
        mItem2.setEnabled(enable);
        mItem3.setEnabled(enable);
        mItem4.setEnabled(enable);
    }

    /**
     * 用于判断底部bar有木有那个item 不显示才会木有item
     *
     * @return FALSE就木有
     */
    public boolean hasMenuById(int index) {
        // The key is a bean id, not a position; this is false before the first initBottomToolbar
        // and for ids missing from the latest list, and true for beans in the more sheet.
        return items.containsKey(index);
    }

    /**
     * 判断是否是选中的状态
     */
    public boolean getItemSelected(int index) {
        // Only slot views have a selected state; ids that belong to sheet beans always return
        // false.
        if (items.containsKey(index)) {
            Object menuItem = items.get(index);
            if (menuItem != null && menuItem instanceof CMBottomBarItem) {
                return ((CMBottomBarItem) menuItem).getTextView().isSelected();
            }
        }
        return false;
    }

    /**
     * 设置某一个菜单的选中状态
     */
    public void setMenuSelected(int index, boolean select) {
        if (items.containsKey(index)) {
            Object menuItem = items.get(index);
            if (menuItem != null && menuItem instanceof CMBottomBarItem) {
                ((CMBottomBarItem) menuItem).setMenuSelected(select);
            }
        }
    }

    /**
     * 设置某一个菜单的可显示状态
     */
    public void setMenuVisable(int index, boolean visable) {
        // A slot view is shown or hidden directly, while a sheet bean only has its visible flag
        // changed before the sheet refreshes.
        if (items.containsKey(index)) {
            Object menuItem = items.get(index);
            if (menuItem != null && menuItem instanceof CMBottomBarItem) {
                ((CMBottomBarItem) menuItem).setVisibility(visable ? View.VISIBLE : View.GONE);
            } else if (menuItem != null && menuItem instanceof BottomMenuBean) {
                ((BottomMenuBean) menuItem).visible = visable;
                // Assumes the more sheet exists, which holds whenever an overflow bean is in the
                // map, because initBottomToolbar builds the sheet in the same pass.
                mBottomSheetDialog.changeVisibleShow();
            }
        }
    }

    /**
     * 设置某一个菜单的使能
     */
    public void setMenuEnable(int index, boolean enable) {
        // For a sheet bean only the enable field changes, and nothing here asks the sheet to
        // redraw.
        if (items.containsKey(index)) {
            Object menuItem = items.get(index);
            if (menuItem != null && menuItem instanceof CMBottomBarItem) {
                ((CMBottomBarItem) menuItem).setEnabled(enable);
            } else if (menuItem != null && menuItem instanceof BottomMenuBean) {
                ((BottomMenuBean) menuItem).enable = enable;
            }
        }
    }

    /**
     * Returns an empty string when the id is not in the map.
     */
    public String getMenuText(int index) {
        String menuText = "";
        if (items.containsKey(index)) {
            Object menuItem = items.get(index);
            if (menuItem != null && menuItem instanceof CMBottomBarItem) {
                menuText += ((CMBottomBarItem) menuItem).getTextView().getText().toString();
            } else if (menuItem != null && menuItem instanceof BottomMenuBean) {
                menuText = ((BottomMenuBean) menuItem).text;
            }
        }
        return menuText;
    }

    public void setMenuText(int index, int resid) {
        setMenuText(index, MethodUtils.getString(resid));
    }

    /**
     * 设置某一个菜单的文字，同时包括底部菜单与更多菜单中的
     */
    public void setMenuText(int index, String text) {
        // The "" + text concatenation turns a null text into the string "null" on a slot, while a
        // sheet bean stores the null as is.
        if (items.containsKey(index)) {
            Object menuItem = items.get(index);
            if (menuItem != null && menuItem instanceof CMBottomBarItem) {
                ((CMBottomBarItem) menuItem).getTextView().setText("" + text);
            } else if (menuItem != null && menuItem instanceof BottomMenuBean) {
                ((BottomMenuBean) menuItem).text = text;
            }
        }
    }

    //初始化文件移动
    public void initMoveFileActionCopyMenuDialog() {
        // Builds the move targets: the user-file entry always, the group-file entry and the
        // safety-box entry only when the device checks allow them.
        List<BottomMenuBean> moveToDatas = new ArrayList<>();
        moveToDatas.add(new BottomMenuBean(R.id.cmbottombar_move_to_userfile, R.drawable.cmtoolbar_move, MethodUtils.getString(R.string.move_to_userfile)));

        if (CMDeviceUtils.hasGroupFileFunction())
            moveToDatas.add(new BottomMenuBean(R.id.cmbottombar_move_to_groupfile, R.drawable.cmtoolbar_move, MethodUtils.getString(R.string.move_to_groupfile)));

        if (!CMDeviceUtils.isCM1(WorkApp.getDeviceModel().deviceSN) && CMDeviceUtils.isSupportV2_5() && !CMDeviceUtils.isCMM())
            moveToDatas.add(new BottomMenuBean(R.id.cmbottombar_move_to_safetybox, R.drawable.cmtoolbar_move, MethodUtils.getString(R.string.move_to_safetybox)));

        // Built once and afterwards only refilled, so the device checks above are evaluated again
        // on every call.
        if (mBottomMoveActionSheetDialog == null) {

            mBottomMoveActionSheetDialog = new BottomSheetDialog(getContext(), moveToDatas, new OnItemClickListener() {
                @Override
                public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                    BottomMenuBean bottomMenuBean = (BottomMenuBean) adapter.getItem(position);
                    if (mGeneralBuryingPoint) {
                        MethodUtils.buryPoint(context, bottomMenuBean.text);
                    }
                    // Relies on initBottomToolbar having stored a listener; the page listener gets
                    // the tap together with the position inside the move sheet.
                    extendBottomBarItemClickListener.onSimpleItemClick(adapter, view, position);
                }
            });
        } else {
            mBottomMoveActionSheetDialog.setNewData(moveToDatas);
        }

    }

    public void initCopyFileActionMenuDialog(boolean hasBackup) {//初始化文件复制
        List<BottomMenuBean> copyToDatas = new ArrayList<>();
        BottomMenuBean externalBottomMenuBean = null;
        // The user-file copy target is left out when the upload permission value is 2.
        if (CMDeviceUtils.getDeviceInfo2().getUploadPermission() != 2) {
            copyToDatas.add(new BottomMenuBean(R.id.cmbottombar_copy_to_userfile, R.drawable.cmtoolbar_move, MethodUtils.getString(R.string.copy_to_userfile)));
        }

        if (CMDeviceUtils.hasGroupFileFunction())
            copyToDatas.add(new BottomMenuBean(R.id.cmbottombar_copy_to_groupfile, R.drawable.cmtoolbar_move, MethodUtils.getString(R.string.move_to_groupfile)));

        // When hasBackup is true the external entry is left out, and a null external bean is
        // handed to the sheet.
        if (!hasBackup) {//不隐藏时添加复制到外设备
            externalBottomMenuBean = new BottomMenuBean(R.id.cmbottombar_copy_to_external, R.drawable.cmtoolbar_move, MethodUtils.getString(R.string.move_to_external));
            copyToDatas.add(externalBottomMenuBean);
        }

        // On first use the external bean is set right after construction; on later calls it is set
        // before the new data.
        if (mBottomCopyActionSheetDialog == null) {
            (mBottomCopyActionSheetDialog = new BottomSheetDialog(getContext(), copyToDatas, new OnItemClickListener() {
                @Override
                public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                    BottomMenuBean bottomMenuBean = (BottomMenuBean) adapter.getItem(position);
                    if (mGeneralBuryingPoint) {
                        MethodUtils.buryPoint(context, bottomMenuBean.text);
                    }
                    // Only the user-file entry is checked for personal-file permission; every
                    // other entry is forwarded straight to the page listener.
                    boolean noPersionUsedPermssion = true;
                    if (bottomMenuBean.id == R.id.cmbottombar_copy_to_userfile) {//个人权限判断
                        noPersionUsedPermssion = CMDeviceUtils.checkCanUsedPersonalFilePermission(true);
                    }
                    if (noPersionUsedPermssion)
                        extendBottomBarItemClickListener.onSimpleItemClick(adapter, view, position);
                }
            })).setExternalBean(externalBottomMenuBean);//数据上使用bean给传过去
        } else {
            mBottomCopyActionSheetDialog.setExternalBean(externalBottomMenuBean);
            mBottomCopyActionSheetDialog.setNewData(copyToDatas);
        }

    }

    /**
     * index is the tapped slot's position, 0 to 4, and v is that slot view.
     */
    public interface OnBottomBarClick {
        public void onBottomBarClick(View v, int index);
    }
}
