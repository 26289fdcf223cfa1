/*
 * A home-screen card showing up to four service shortcuts in two rows of two, and opening the
 * service screen when tapped. init loads every menu model into a tag-keyed map once.
 * checkDiplayServerItem takes the chosen tags from DeviceSettingManager and fills the slots in
 * order. It redraws only when the config's homeServerFunState string differs from the one last
 * drawn. checkCanUsedPersonalFilePermission shows or hides the whole card.
 */
package com.cm.sjy.ui.home.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cm.sjy.data.source.local.setting.DeviceSettingManager;
import com.cm.sjy.ui.home.service.HomeServiceActivity;
import com.cm.sjy.ui.home.service.HomeServiceItem;
import com.cm.sjy.utils.LocalDataProvider;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import java.util.LinkedHashMap;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ViewHomeServiceLayout extends FrameLayout {
    @ViewInject(R.id.home_server_item1)
    HomeServiceItem mItem1;
    @ViewInject(R.id.home_server_item2)
    HomeServiceItem mItem2;
    @ViewInject(R.id.home_server_item3)
    HomeServiceItem mItem3;
    @ViewInject(R.id.home_server_item4)
    HomeServiceItem mItem4;
    @ViewInject(R.id.home_server_layout1)
    View home_server_layout1;
    @ViewInject(R.id.home_server_layout2)
    View home_server_layout2;
    /**
     * Maps a service tag to its item model. It is filled once in init, so models loaded later are
     * not picked up here.
     */
    LinkedHashMap<Integer, HomeServiceItem.Model> modelLinkedHashMap;
    /**
     * homeServerFunState as of the last redraw. A matching value makes checkDiplayServerItem
     * return early.
     */
    String lastDisplayHomeService = "";

    public ViewHomeServiceLayout(@NonNull Context context) {
        super(context);
    }

    public ViewHomeServiceLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewHomeServiceLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void init(Context context, @Nullable AttributeSet attrs) {
        inflate(context, R.layout.home_view_server_layout, this);
        x.view().inject(this);
        // The menus are loaded before the map is read, so the map reflects them.
        LocalDataProvider.getInstance().loadHomeSeverMenus();
        modelLinkedHashMap = LocalDataProvider.getInstance().loadMenusMapAll();
        checkDiplayServerItem();
    }


    @Event(R.id.home_server_item)
    private void onClick(View view) {
        toHomeServicer(view);
    }

    public void checkCanUsedPersonalFilePermission(boolean canUsed) {
        MethodUtils.setVisible(this, canUsed);
    }

    public void toHomeServicer(View view) {
        if (ViewClickUtil.isFastDoubleClick(view.getId())) return;
        HomeServiceActivity.startActivity(getContext());
    }

    public void checkDiplayServerItem() {
        LocalDataProvider.getInstance().loadHomeSeverMenus();
        String homeServerFunState = DeviceSettingManager.getInstance().getConfig().homeServerFunState;
        // The menu reload above runs on every call, even when this early return skips the redraw.
        if (lastDisplayHomeService.equals(homeServerFunState)) return;
        List<Integer> list = DeviceSettingManager.getInstance().loadHomeServiceTags();
        // Every row and item is hidden first, so slots left over from a longer earlier list
        // disappear.
        home_server_layout1.setVisibility(GONE);
        mItem1.setVisibility(GONE);
        mItem2.setVisibility(GONE);
        home_server_layout2.setVisibility(GONE);
        mItem3.setVisibility(GONE);
        mItem4.setVisibility(GONE);
        // Slots are filled in list order. Tags past the fourth are ignored. For three tags, row
        // one shows items 1 and 2, and row two shows item 3 with item 4 INVISIBLE, so item 3 keeps
        // its half of the row.
        for (int i = 0; i < list.size(); i++) {
            HomeServiceItem.Model model = modelLinkedHashMap.get(list.get(i));
            // This mutates the model stored in the shared map, not a copy.
            model.isShowHome = false;
            if (i == 0) {
                home_server_layout1.setVisibility(VISIBLE);
                mItem1.setVisibility(VISIBLE);
                mItem1.initDatas(model);
                mItem2.setVisibility(View.INVISIBLE);
            } else if (i == 1) {
                mItem2.setVisibility(VISIBLE);
                mItem2.initDatas(model);
            } else if (i == 2) {
                home_server_layout2.setVisibility(VISIBLE);
                mItem3.setVisibility(VISIBLE);
                mItem3.initDatas(model);
                mItem4.setVisibility(View.INVISIBLE);
            } else if (i == 3) {
                mItem4.setVisibility(VISIBLE);
                mItem4.initDatas(model);
            }
        }
        // Recorded only after all the slots are filled, so the next call with the same state skips
        // the redraw.
        lastDisplayHomeService = homeServerFunState;
    }
}
