/*
 * Requests disk details for one internal path and shows them as a list of title/value rows. The
 * path arrives in the fragment arguments and is read in initView. Each time the fragment becomes
 * visible it resets the divider decoration and sends a GetDiskDetailsReq through DeviceCmdAgent.
 * The callback parses the returned JSON in initSmartData and switches the MultiStateView between
 * content, empty and error, and fills the adapter only in the content case. On destroy it posts a
 * TitleEvent on the default EventBus.
 */
package com.cm.sjy.ui.device.manager.smart;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cm.sjy.base.RVFragment;
import com.cm.sjy.bean.item.MultipleMenuItem;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.protocol.wxj.GetDiskDetailsReq;
import com.cm.sjy.ui.device.manager.dm.DMBaseBottomActivity;
import com.cm.sjy.ui.more.adapter.MultipleMenuItemAdapter;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.widget.MultiStateView;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

import yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

public class SmartInfoContentFragment extends RVFragment<MultipleMenuItem, BaseViewHolder, MultipleMenuItemAdapter> {
    /**
     * Path of the disk to query, copied from the "internalPath" argument in initView; it is null
     * if that key is missing from the Bundle.
     */
    String internalPath;

    @ViewInject(R.id.stateview)
    protected MultiStateView multiStateView;

    public static SmartInfoContentFragment newInstance(Bundle args) {
        SmartInfoContentFragment fragment = new SmartInfoContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected MultipleMenuItemAdapter initAdapter() {
        // The adapter starts with no data; rows are supplied later by setNewData once a request
        // succeeds.
        return new SmartInfoAdapter(null);
    }

    @Override
    protected OnItemClickListener initOnItemClickListener() {
        return null;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_smart_info;
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        replaceItemDecoration(initItemDecoration());
        // This runs on every visibility, so returning to this fragment sends a fresh request
        // rather than reusing the earlier rows.
        getDiskDetail();
    }

    @Override
    protected void initView() {
        super.initView();
        // SmartInfoFragment forwards its own arguments, so this is the same value the activity put
        // in its Intent.
        internalPath = getArguments().getString("internalPath");
    }

    private void getDiskDetail() {
        DeviceCmdAgent.getInstance().getDiskDetails(new GetDiskDetailsReq(internalPath), new WXJHttpBaseInter() {

            @Override
            public void onFailure(StateException stateException, String message) {
                // On failure the previous rows stay in the adapter; only the state view switches
                // to the error text.
                multiStateView.setViewStateAndContent(MultiStateView.ViewState.ERROR, getStr(R.string.get_disk_detail_fail));
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onHttpBaseSuccess(int code, String info, String data) throws JSONException {
                // A response that parses into nothing, for example "{}" or text that is not a JSON
                // object, gives an empty list and so the empty state.
                List<MultipleMenuItem> smartInfoItems = initSmartData(data);
                if (smartInfoItems != null && smartInfoItems.size() != 0) {
                    multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                    mAdapter.setNewData(smartInfoItems);
                } else {
                    multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                }
            }

            @Override
            public void onHttpBaseFinished(int code, String info, String data) {
                super.onHttpBaseFinished(code, info, data);
                // Whatever the base handler does with code, info and data, this callback always
                // ends with the error state and the disk-detail failure text.
                multiStateView.setViewStateAndContent(MultiStateView.ViewState.ERROR, getStr(R.string.get_disk_detail_fail));
            }
        });
    }

    /**
     * Builds one header row from the "title" array and one row per entry of the "value" array;
     * each row shows element 1 as its title and the last element as its value. For a title array
     * ["a","b","c"] the header reads title "b", value "c"; for a one-element array ["a"],
     * optString(1) is out of range and gives "", and the last element is "a". Any JSONException
     * stops parsing and returns the rows built so far.
     */
    private List<MultipleMenuItem> initSmartData(String data) {

        List<MultipleMenuItem> multipleMenuItems = new ArrayList<>();

        try {
            JSONObject object = new JSONObject(data);
            if (object.length() > 0) {
                // getJSONArray throws a JSONException when the key is absent, which the catch
                // below handles.
                JSONArray titleArray = object.getJSONArray("title");
                // optJSONArray gives null when "value" is absent, which leaves only the header
                // row, so the list has one item and the content state is shown.
                JSONArray valueArray = object.optJSONArray("value");
                {
                    //Title
                    multipleMenuItems.add(new MultipleMenuItem(R.id.item_smart_title,
                            12,
                            titleArray.optString(1),
                            new MultipleMenuItem.TitleAndValueItem(titleArray.optString(1), titleArray.optString(titleArray.length() - 1))));

                }

                {
                    //Values
                    if (valueArray != null && valueArray.length() > 0) {
                        for (int index = 0; index < valueArray.length(); index++) {
                            // Each entry must itself be an array; a non-array entry throws and
                            // cuts the list off at that point.
                            JSONArray valArray=valueArray.getJSONArray(index);
                            // Every row, header or value, uses item type 12 and carries the title
                            // array's element 1 as its third argument.
                            multipleMenuItems.add(new MultipleMenuItem(R.id.item_smart_value,
                                    12,
                                    titleArray.optString(1),
                                    new MultipleMenuItem.TitleAndValueItem(valArray.optString(1), valArray.optString(valArray.length() - 1))));
                        }
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return multipleMenuItems;
    }

    @Override
    protected RecyclerView.ItemDecoration initItemDecoration() {
        // Every position gets the same divider height from divider_1 and the same color from
        // bg_custom_line; the position and parent arguments are not used.
        return new HorizontalDividerItemDecoration.Builder(context).sizeProvider((position, parent) -> (int) MethodUtils.getDimension(R.dimen.divider_1)).colorProvider((position, parent) -> MethodUtils.getColor(R.color.bg_custom_line)).build();
    }

    private class SmartInfoAdapter extends MultipleMenuItemAdapter {
        public SmartInfoAdapter(List<MultipleMenuItem> data) {
            super(data);
            // Only type 12 is registered, so header and value rows share the item_title_and_value
            // layout.
            addItemType(12, R.layout.item_title_and_value);
        }

        @Override
        protected void convert(BaseViewHolder helper, MultipleMenuItem item) {

            // The cast holds for rows built by initSmartData, which always attaches a
            // TitleAndValueItem.
            MultipleMenuItem.TitleAndValueItem titleAndValueItem = (MultipleMenuItem.TitleAndValueItem) item.itemValue;

            helper.setText(R.id.txt_title, titleAndValueItem.title);
            helper.setText(R.id.txt_value, titleAndValueItem.value);

        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().post(new DMBaseBottomActivity.TitleEvent());
    }
}
