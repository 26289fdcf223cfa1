/*
 * Shows a paged, load-more list of activity entries for one dynamic type, chosen by the integer
 * passed to newInstance and read back in initView. LoadMoreFragment drives paging: getData calls
 * loadDatas, which sends the base class's pageNo with the type to DynamicService and hands parsed
 * rows back through the HttpInter callback. The static modelsToList turns a parsed ActionListResp
 * into adapter items; ViewHomeDynamicTabFragment also calls it, passing false for its five-entry
 * preview. A reLoadData flag is set from outside and consumed by checkDataToSelectTab so that a
 * tab reloads the next time it is shown.
 */
package com.cm.sjy.ui.dynamic;

import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cm.sjy.base.LoadMoreFragment;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.protocol.CMFile;
import com.cm.sjy.ui.dynamic.adapter.DynamicOneTabAdapter;
import com.cm.sjy.ui.dynamic.model.DynamicOneTabItem;
import com.cm.sjy.ui.dynamic.service.ActionListReq;
import com.cm.sjy.ui.dynamic.service.ActionListResp;
import com.cm.sjy.ui.dynamic.service.DynamicService;
import com.cm.sjy.ui.photoalbum.utils.DataUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.gson.GsonUtils;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

import yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

public class DynamicOneTabFrgment extends LoadMoreFragment<DynamicOneTabAdapter> {

    /**
     * Default used only until initView reads the "DATA" argument.
     */
    private int mDynamicType = DynamicService.DynamicType.TYPE_ALL;
    private DynamicService api = new DynamicService();

    /**
     * Stores the type under "DATA", the same key initView reads, so callers should create the
     * fragment through this factory.
     */
    public static DynamicOneTabFrgment newInstance(int dtType) {
        Bundle args = new Bundle();
        DynamicOneTabFrgment fragment = new DynamicOneTabFrgment();
        args.putInt("DATA", dtType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_dynamic_action_list;
    }

    @Override
    protected void initView() {
        super.initView();
        mDynamicType = getArguments().getInt("DATA", DynamicService.DynamicType.TYPE_ALL);
        setEmptyViewContent(R.drawable.family_dt_empty, R.string.family_dt_empty_tips, -1, null);
    }

    /**
     * Pull-to-refresh is offered only while the list is empty; it returns false before the adapter
     * exists.
     */
    @Override
    protected boolean isSupportRefresh() {
        if (mAdapter == null) return false;
        if (mAdapter.getData().isEmpty()) {
            return true;
        }
        return false;
    }

    @Override
    protected DynamicOneTabAdapter initAdapter() {
        return new DynamicOneTabAdapter(null);
    }

    @Override
    protected RecyclerView.LayoutManager initLayoutManager() {
        return new GridLayoutManager(context, 1);
    }

    @Override
    protected RecyclerView.ItemDecoration initItemDecoration() {
        return new HorizontalDividerItemDecoration.Builder(context)
                .sizeProvider((position, parent) -> (int) MethodUtils.getDimension(R.dimen.dp12))
                .colorProvider((position, parent) -> MethodUtils.getColor(R.color.white))
                .build();
    }

    @Override
    protected void getData() {
        loadDatas();
    }

    @Override
    public boolean isAlaways() {
        return true;
    }

    /**
     * Set by reloadDatasInDisplay and cleared by checkDataToSelectTab, so a flagged reload runs
     * once.
     */
    boolean reLoadData = false;

    public void checkDataToSelectTab() {
        // Refreshes when nothing is loaded yet or a reload was requested; the flag is cleared
        // before onRefresh starts.
        if (mAdapter.getData().isEmpty() || reLoadData) {
            reLoadData = false;
            onRefresh();
        }
    }

    public void reloadDatasInDisplay() {
        reLoadData = true;
    }

    /**
     * Removes the entry from the adapter's own list and redraws; when the last entry goes,
     * onRefresh runs so the list is fetched again or the empty view shows.
     */
    public void deleteDynamic(DynamicOneTabItem dynamicOneTabItem) {
        mAdapter.getData().remove(dynamicOneTabItem);
        mAdapter.notifyDataSetChanged();
        if (mAdapter.getData().isEmpty()) {
            onRefresh();
        }
    }

    private void loadDatas() {
        // pageNo is managed by LoadMoreFragment, so this request fetches whichever page the base
        // class is on.
        ActionListReq actionListReq = new ActionListReq(pageNo, mDynamicType);
        api.getActionList(actionListReq, HttpInter(new Back<DynamicOneTabItem>() {
            @Override
            public void onSuccess() {
            }

            @Override
            public List<DynamicOneTabItem> responseToListPathEntity(String data) {
                // Converts every entry of the page, because full paging needs no five-entry cap.
                return modelsToList(GsonUtils.createGson().fromJson(data, ActionListResp.class), true);
            }
        }));
    }

    @Override
    protected void loadFinish() {
        super.loadFinish();
        // A non-empty list gets the list background; an empty one gets a transparent background so
        // the empty view stays visible.
        if (!mAdapter.getData().isEmpty()) {
            mRecyclerView.setBackgroundResource(R.drawable.fragment_dynamic_action_list_bg);
        } else {
            mRecyclerView.setBackgroundResource(R.color.transparent);

        }
    }

    // Without isAll, only the first five entries are converted.
    public static List<DynamicOneTabItem> modelsToList(ActionListResp actionListResp, boolean isAll) {
        List<DynamicOneTabItem> dynamicOneTabItems = new ArrayList<>();
        int index = 0;
        for (ActionListResp.ListPathBean baseModel : actionListResp.getListPath()) {
            // The check runs before an entry is converted, so with 8 entries and isAll false,
            // entries 0 to 4 are kept and the loop stops at the sixth.
            if (index == 5 && !isAll) break;
            DynamicOneTabItem dynamicOneTabItem = new DynamicOneTabItem();
            dynamicOneTabItem.setMix(baseModel.getMix());
            dynamicOneTabItem.setOwner(baseModel.getOwner());
            dynamicOneTabItem.setActionType(baseModel.getActionType());
            dynamicOneTabItem.setCreateTime(baseModel.getCreateTime());
            dynamicOneTabItem.setNum(baseModel.getNum());
            dynamicOneTabItem.setId(baseModel.getId());
            dynamicOneTabItem.setRefId(baseModel.getRefId());
            dynamicOneTabItem.setName(baseModel.getName());
            dynamicOneTabItem.setDtype(baseModel.getDtype());
            // Device codes 1 to 5 map to platform name strings; any other dtype leaves the device
            // type name unset.
            if (baseModel.getDtype() == 1) {
                dynamicOneTabItem.setDeviceTypeName(MethodUtils.getString(R.string.dynamic_adapter_dtype_android));
            } else if (baseModel.getDtype() == 2) {
                dynamicOneTabItem.setDeviceTypeName(MethodUtils.getString(R.string.dynamic_adapter_dtype_ios));
            } else if (baseModel.getDtype() == 3) {
                dynamicOneTabItem.setDeviceTypeName(MethodUtils.getString(R.string.dynamic_adapter_dtype_win));
            } else if (baseModel.getDtype() == 4) {
                dynamicOneTabItem.setDeviceTypeName(MethodUtils.getString(R.string.dynamic_adapter_dtype_mac));
            } else if (baseModel.getDtype() == 5) {
                dynamicOneTabItem.setDeviceTypeName(MethodUtils.getString(R.string.dynamic_adapter_dtype_ygpad));
            }
            // Ends up as the name of the first file whose name is not empty; if the first file has
            // no name, the second file's name is used, and so on.
            String displayFileName = "";
            for (CMFile CMFile : baseModel.getList()) {
                BaseFileItem createBaseFileItem = DataUtils.createBaseFileItem(CMFile);
                // Each file item inherits the entry's share state, so the adapter can mark shared
                // files one by one.
                if (dynamicOneTabItem.isShareFile()) {
                    createBaseFileItem.isShare = true;
                }
                dynamicOneTabItem.addFileItems(createBaseFileItem);
                if (StringUtils.isEmptyOrNull(displayFileName)) {
                    displayFileName = createBaseFileItem.name;
                }
            }
            dynamicOneTabItem.setDisplayFileName(displayFileName);
            dynamicOneTabItems.add(dynamicOneTabItem);
            index++;
        }
        return dynamicOneTabItems;
    }


}
