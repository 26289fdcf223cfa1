/*
 * Bottom navigation bar that switches the home item between a go-to-top look and the normal look,
 * and drops rapid repeat selections. It also stops long-press tooltips, and shows or hides menu
 * items 1 and 2 together with matching children of space_layout. The home state lives only in item
 * 0's title, which isShowTopState reads back.
 */
package com.cm.sjy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class BottomBar extends BottomNavigationViewEx {
    public BottomBar(Context context) {
        super(context);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addItemBgView(View view, int pos){ // 在BottomNavigationItemView中增加指示器或其他布局
        // Index 0 puts the added view before the item's existing children, so it is drawn beneath
        // the icon and label.
        getBottomNavigationItemView(pos).addView(view, 0);
    }

    public void setGoToTopState(boolean goForTop) {
        if (goForTop) {
            getMenu().getItem(0).setIcon(MethodUtils.getDrawable(R.drawable.cmmainbar_home_gotop));
            getMenu().getItem(0).setTitle(R.string.main_home_go);
        } else {
            getMenu().getItem(0).setIcon(MethodUtils.getDrawable(R.drawable.cmmainbar_home_selector));
            getMenu().getItem(0).setTitle(R.string.main_home);
        }
    }

    public boolean isShowTopState(){
        // The title is the only record of the state, so it is compared with the localized
        // go-to-top string.
        String goTopTitle = MethodUtils.getString(R.string.main_home_go);
        CharSequence title = getMenu().getItem(0).getTitle();
        if(title.equals(goTopTitle)){
            return true;
        }
        return false;
    }

    public void checkHomeToCheckHasTopState(){
        // Re-applies the state already shown, refreshing item 0's icon and title without changing
        // which state is active.
        boolean showTopState = isShowTopState();
        setGoToTopState(showTopState);
    }

    /**
     * 屏蔽底部 item 长按时弹出的提示
     */
    public void  clearToast(){
        try {
            BottomNavigationItemView[] views = getBottomNavigationItemViews();
            for (int i=0;i<views.length;i++){
                // Returning true consumes the long click, which suppresses the default tooltip;
                // any failure while fetching the item views is only printed.
                views[i].setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return true;
                    }//返回真时屏蔽toast
                });
            }
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
    }

    //控制 BottomBar item 点击事件：快速连续点击时忽略，正在处理选择时忽略重复触发
    private boolean isSelected=false;//是否正在处理选择
    /**
     * A second click on the same item id within 300 ms is dropped. Otherwise listener runs with
     * isSelected set, so a reentrant selection during that call returns false. The flag is cleared
     * afterwards, also when listener throws, and a throw yields false.
     */
    public void setItemSelectedListener(final BottomNavigationView.OnNavigationItemSelectedListener listener){
        setOnNavigationItemSelectedListener(new OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected( MenuItem item) {
                boolean result = false;
                boolean fastClick = ViewClickUtil.isFastDoubleClick(item.getItemId(),300);// item 点击间隔 时间再 300 ms 内只执行一次
                if ( fastClick){
                    return false;
                }

                try{
                    if (isSelected){ //正在处理选择，忽略
                        result= false;
                    }else{
                        isSelected = true;
                         result = listener.onNavigationItemSelected(item);
                    }
                   isSelected = false;//处理完成，重置状态

                }catch (Throwable throwable){
                    isSelected=false;
                    result =  false;
                }

                return  result;
            }
        });
    }

    /**
     * 检查个人文件授权 则显示相应item
     */
    public void checkCcnUsedPersonalFilePermission(ImageButton cmViewMainChatDraftRedDot){
        boolean personalFilePermission = CMDeviceUtils.checkCanUsedPersonalFilePermission(false);

        // Five visible items means the permission items are already shown, and three means they
        // are already hidden, so nothing is redone when the state already matches.
        if (personalFilePermission && ((MenuBuilder)getMenu()).getVisibleItems().size() == 5){
            return;
        }

        if (!personalFilePermission && ((MenuBuilder)getMenu()).getVisibleItems().size() == 3){
            return;
        }
        MethodUtils.setVisible(cmViewMainChatDraftRedDot,personalFilePermission);
        getMenu().getItem(1).setVisible(personalFilePermission);
        getMenu().getItem(2).setVisible(personalFilePermission);
        ((MenuBuilder)getMenu()).onItemsChanged(true);

        // Children 1 and 2 of space_layout are toggled so they match the visibility of menu items
        // 1 and 2.
        LinearLayout spaceLayout=findViewById(R.id.space_layout);
        spaceLayout.getChildAt(1).setVisibility(personalFilePermission?View.VISIBLE:View.GONE);
        spaceLayout.getChildAt(2).setVisibility(personalFilePermission?View.VISIBLE:View.GONE);

    }

    public View getMoreLayout(){
        LinearLayout spaceLayout=findViewById(R.id.space_layout);
        // Child 4 is found by fixed position, whether or not the children before it are hidden.
        return spaceLayout.getChildAt(4);
    }

    public void setMoreBadge(int count){
        LinearLayout spaceLayout=findViewById(R.id.space_layout);
        // The badge is the last child of the last entry in space_layout; it is shown for any
        // nonzero count, negative ones included.
        ConstraintLayout lastEntry = (ConstraintLayout)spaceLayout.getChildAt(spaceLayout.getChildCount()-1);
        MethodUtils.setVisible(lastEntry.getChildAt(lastEntry.getChildCount()-1),count!=0);
    }
}
