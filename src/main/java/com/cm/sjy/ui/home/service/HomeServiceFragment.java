/*
 * Shows every device menu entry in a two-column grid and, in edit mode, a second grid holding the
 * entries chosen for the home page, capped at four. Tapping an entry's control button in the full
 * grid appends it to the home grid, tapping it in the home grid removes it, and long-press drags
 * reorder the home grid. After each add or remove the full grid's cache is refreshed so its
 * markers follow the pending selection. The choice is stored in the device config as a '#'-joined
 * string of classficationType values, either by the save event or from the prompt shown when
 * leaving edit mode with unsaved changes.
 */
package com.cm.sjy.ui.home.service;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cm.sjy.base.RVFragment;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.data.source.local.setting.DeviceSettingManager;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.event.EditToolbarVisibleEvent;
import com.cm.sjy.event.action.MenuExitEditStatusEvent;
import com.cm.sjy.event.action.MenuSelectAllEvent;
import com.cm.sjy.utils.LocalDataProvider;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import yqritc.recyclerviewflexibledivider.SpaceItemDecoration;

public class HomeServiceFragment extends RVFragment<HomeServiceItem.Model, BaseViewHolder, HomeServiceAdapter> {
    @ViewInject(R.id.txt_edit_center)
    TextView txt_edit_center;

    public static HomeServiceFragment newInstance() {
        Bundle args = new Bundle();
        HomeServiceFragment fragment = new HomeServiceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_service;
    }


    @Override
    protected void initToolbar(View mRoot) {
        super.initToolbar(mRoot);
        setBack();
    }

    @Override
    protected void initView() {
        super.initView();
        setV3CenterTitle(R.string.home_view_server_page_title);
        txt_edit_center.setText(R.string.home_view_server_page_title_edit);
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        // The full grid lists every entry from loadMenusListOnDevcies, marked against the saved
        // home selection; the home grid is then built empty and only filled on entering edit mode.
        super.onLazyInitView(savedInstanceState);
        List<HomeServiceItem.Model> _datas = new ArrayList<>();
        _datas.addAll(LocalDataProvider.getInstance().loadMenusListOnDevcies());
        mAdapter.setHomeService(loadHomeServiceModels());
        mAdapter.setNewData(_datas);
        initFirstRecyclerView();
        setEditToolbarSelectAllTxt(R.string.save);
    }

    @ViewInject(R.id.title1)
    View title1;
    @ViewInject(R.id.title2)
    View title2;
    @ViewInject(R.id.recy_home)
    RecyclerView mRecyHome;
    /**
     * Second adapter for the editable home grid; datas is its backing list, so its add, remove and
     * drag changes are made in datas.
     */
    HomeServiceAdapter mRecyHomeAdapter;
    List<HomeServiceItem.Model> datas = new ArrayList<>();

    /**
     * Only this grid gets the ItemTouchHelper, so drag reordering is limited to the home
     * selection.
     */
    private void initFirstRecyclerView() {
        mRecyHomeAdapter = new HomeServiceAdapter(datas);
        mRecyHome.addItemDecoration(new SpaceItemDecoration(MethodUtils.getDimensionPixelSize(R.dimen.dp8), 1));
        mRecyHome.setLayoutManager(new GridLayoutManager(context, 2));
        mRecyHomeAdapter.bindToRecyclerView(mRecyHome);
        helper.attachToRecyclerView(mRecyHome);
        mRecyHomeAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Removing an entry here frees a slot, and the full grid's cache is rebuilt so
                // that entry's add button reappears there.
                mRecyHomeAdapter.remove(position);
                mAdapter.setHomeServiceNewCache(mRecyHomeAdapter.getData());
                mAdapter.notifyDataSetChanged();
                mRecyHomeAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected HomeServiceAdapter initAdapter() {
        HomeServiceAdapter adapter = new HomeServiceAdapter(new ArrayList<HomeServiceItem.Model>());
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // With HOME_SERVICE_ITEM_SIZE at 4, a fifth add shows a tip instead of growing the
                // home grid.
                if (mRecyHomeAdapter.getData().size() >= HOME_SERVICE_ITEM_SIZE) {
                    showAddTips();
                } else {
                    mRecyHomeAdapter.addData((HomeServiceItem.Model) adapter.getData().get(position));
                    mRecyHomeAdapter.notifyDataSetChanged();
                    mAdapter.setHomeServiceNewCache(mRecyHomeAdapter.getData());
                    mAdapter.notifyDataSetChanged();
                }

            }
        });
        return adapter;
    }


    /**
     * Upper limit on the number of entries in the home grid.
     */
    public static final int HOME_SERVICE_ITEM_SIZE = 4;


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, whatever its id, enters edit mode.
        toEditModelAction(true);
        return true;
    }


    @Override
    public void setEditToolbarVisible(EditToolbarVisibleEvent visibleEvent) {
        super.setEditToolbarVisible(visibleEvent);
        // Re-applies the save label after the base handling, so the edit toolbar's action reads as
        // save.
        setEditToolbarSelectAllTxt(R.string.save);
    }

    /**
     * Runs as one posted task: toggles the toolbar, titles and home grid, and resets both
     * full-grid lists to the saved selection, discarding any pending changes shown there. Only
     * entering edit mode refills datas, so the home grid starts from the saved order; the full
     * grid never allows moving.
     */
    private void toEditModelAction(final boolean toEdit) {
        x.task().post(new Runnable() {
            @Override
            public void run() {
                //发起手机底部编辑栏变化
                EventBus.getDefault().post(new EditToolbarVisibleEvent(toEdit));
                //显示隐藏标题
                MethodUtils.setVisible(title1, toEdit);
                MethodUtils.setVisible(title2, toEdit);
                //显示隐藏列表
                MethodUtils.setVisible(mRecyHome, toEdit);
                //刷新列表
                mAdapter.setState(toEdit, false);
                mRecyHomeAdapter.setState(toEdit, toEdit);
                //读取数据到缓存
                List<HomeServiceItem.Model> caches = loadHomeServiceModels();
                //首页展示数据
                mAdapter.setHomeService(caches);
                mAdapter.setHomeServiceNewCache(caches);
                if (toEdit) {
                    datas.clear();
                    datas.addAll(caches);
                    mRecyHomeAdapter.setNewData(datas);
                }
            }
        });
    }

    /**
     * 读取首页上配置的功能
     */
    private List<HomeServiceItem.Model> loadHomeServiceModels() {
        List<HomeServiceItem.Model> _datas = new ArrayList<>();
        // Tags are kept in saved order, and each one is looked up in the full menu map, so the
        // result follows the stored home order.
        List<Integer> _cache = DeviceSettingManager.getInstance().loadHomeServiceTags();
        _datas.clear();
        for (int i = 0; i < _cache.size(); i++) {
            _datas.add(LocalDataProvider.getInstance().loadMenusMapAll().get(_cache.get(i)));
        }

        return _datas;
    }

    /**
     * 加载修改后的功能映射
     */
    private String loadNewDatas() {
        StringBuffer _cache = new StringBuffer();
        for (int i = 0; i < datas.size(); i++) {
            _cache.append(datas.get(i).classficationType);
            // The separator goes between values only, never after the last one.
            if (i < datas.size() - 1)
                _cache.append("#");
        }
        return _cache.toString();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMenuExitEditStatusEvent(MenuExitEditStatusEvent event) {
        try {
            // Only the visible fragment handles the event, so another instance on the back stack
            // ignores it.
            if (!isSupportVisible()) {
                LogUtils.i("不可见,不消费事件");
                return;
            }
            //未修改则直接退出编辑，否则提示是否保存
            if (loadNewDatas().equals(DeviceSettingManager.getInstance().getConfig().homeServerFunState)) {
                toEditModelAction(false);
            } else {
                showCancleTips();
            }
            LogUtils.i(event.toString());
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMenuSelectAll(MenuSelectAllEvent event) {
        try {
            if (!isSupportVisible()) {
                LogUtils.i("不可见,不消费事件");
                return;
            }
            // Saves the pending order first, then leaves edit mode and closes the screen.
            DeviceSettingManager.getInstance().getConfig().homeServerFunState= loadNewDatas();
            DeviceSettingManager.getInstance().updateConfig();
            toEditModelAction(false);
            LogUtils.i(event.toString());
            _mActivity.onBackPressed();
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }


    private void showAddTips() {
        // Single-button notice with no callback; dismissing it changes nothing.
        ConfirmDialog confirmDialog = new ConfirmDialog(context, MethodUtils.getString(R.string.home_service_add_tips), null, true, MethodUtils.getString(R.string.i_konw), true);
        confirmDialog.show();
    }

    private void showCancleTips() {
        ConfirmDialog confirmDialog = new ConfirmDialog(context,
                MethodUtils.getString(R.string.home_service_save_tips), new UpdateData() {
            @Override
            public void update() {
                DeviceSettingManager.getInstance().getConfig().homeServerFunState = loadNewDatas();
                DeviceSettingManager.getInstance().updateConfig();
                toEditModelAction(false);
                _mActivity.onBackPressed();
            }

            @Override
            public void cancel() {
                toEditModelAction(false);
            }
        }, MethodUtils.getString(R.string.string_save), MethodUtils.getString(R.string.string_not_save), true);
        confirmDialog.show();
    }

    @Override
    protected RecyclerView.LayoutManager initLayoutManager() {
        return new GridLayoutManager(context, 2);
    }


    @Override
    protected RecyclerView.ItemDecoration initItemDecoration() {
        return new SpaceItemDecoration(MethodUtils.getDimensionPixelSize(R.dimen.dp8), 1);
    }

    /**
     * Drag handler for the home grid; swipes are disabled by returning zero swipe flags, so
     * onSwiped is never needed.
     */
    ItemTouchHelper helper = new ItemTouchHelper(new ItemTouchHelper.Callback() {

        @Override
        public boolean onMove(RecyclerView recyclerView,
                              RecyclerView.ViewHolder viewHolder,
                              RecyclerView.ViewHolder target) {
            //得到当拖拽的viewHolder的Position
            int fromPosition = viewHolder.getAdapterPosition();
            //拿到拖拽目标item的Position
            int toPosition = target.getAdapterPosition();


            // Shifts the dragged item one step at a time so the others keep their order; example:
            // moving from 0 to 2 in [A,B,C,D] swaps to [B,A,C,D] then [B,C,A,D].
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(datas, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(datas, i, i - 1);
                }
            }

            // datas was reordered directly, so only the move animation is signalled here.
            mRecyHomeAdapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {


        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

            int itemViewType = recyclerView.getAdapter().getItemViewType(viewHolder.getAdapterPosition());

            // Rows of view type 1001 or 1002 get no movement flags and cannot be dragged.
            if (itemViewType == 1001 || itemViewType == 1002) {
                return makeMovementFlags(0, 0);
            }

            // GridLayoutManager is a subclass of LinearLayoutManager, so the grid check must come
            // first to allow sideways drags; any other layout manager gets no drag directions.
            final int dragFlags = recyclerView.getLayoutManager() instanceof GridLayoutManager ? ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT
                    : (recyclerView.getLayoutManager() instanceof LinearLayoutManager ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0);
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }


        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // When a drag starts, the row's background is cleared and the device vibrates for 70
            // ms as feedback.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
                Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(70);
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);

            // After a drop the whole grid is rebound so every row reflects its new position.
            mRecyHomeAdapter.notifyDataSetChanged();
        }
    });

    @Override
    protected int getMenuLayoutResId() {
        return R.menu.menu_home_service_edit;
    }

    @Override
    protected OnItemClickListener initOnItemClickListener() {
        // Rows have no item click handling; all interaction goes through the child control button.
        return null;
    }
}
