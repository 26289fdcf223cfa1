/*
 * Binds each menu model into a HomeServiceItem view and decides whether the row is marked as shown
 * on the home page. Two lists drive that mark: homeService holds the saved home selection and
 * homeServiceNewCache the pending selection while editing. setState switches the edit and drag
 * flags and redraws every row so each view picks them up.
 */
package com.cm.sjy.ui.home.service;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

public class HomeServiceAdapter extends BaseQuickAdapter<HomeServiceItem.Model, BaseViewHolder> {

    boolean isEditModel = false;
    boolean canMove = false;
    List<HomeServiceItem.Model> homeService = new ArrayList<>();

    List<HomeServiceItem.Model> homeServiceNewCache = new ArrayList<>();

    public HomeServiceAdapter(List<HomeServiceItem.Model> datas) {
        super(R.layout.home_view_server_adapter_item, datas);
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list do
     * not change what is rendered.
     */
    public void setHomeService(List<HomeServiceItem.Model> homeService) {
        this.homeService.clear();
        this.homeService.addAll(homeService);
    }

    public void setHomeServiceNewCache(List<HomeServiceItem.Model> homeServiceNewCache) {
        this.homeServiceNewCache.clear();
        this.homeServiceNewCache.addAll(homeServiceNewCache);
    }

    public void setState(boolean isEditModel, boolean canMove) {
        this.isEditModel = isEditModel;
        this.canMove = canMove;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeServiceItem.Model item) {
        // A non-empty pending cache overrides the saved selection; an empty cache leaves the saved
        // selection in force.
        item.isShowHome = homeService.contains(item);
        if (!homeServiceNewCache.isEmpty()) {
            item.isShowHome =homeServiceNewCache.contains(item);
        }
        helper.addOnClickListener(R.id.control_btn);
        ((HomeServiceItem) helper.getConvertView()).setAdapterSize(getData().size()).setCanMove(canMove).setEditModel(isEditModel).initDatas(item);
        // In edit mode with a pending selection, the control button shows the add icon and is
        // visible only for items not yet chosen, so a chosen item cannot be added again from this
        // list.
        if (!homeServiceNewCache.isEmpty()&&isEditModel){
            helper.setVisible(R.id.control_btn,!homeServiceNewCache.contains(item)).setImageResource(R.id.control_btn,R.drawable.home_service_add);
        }
    }
}
