/*
 * Shows the about screen as a list of menu rows under a header that shows the app version. Rows
 * come from LocalDataProvider's about data and are drawn by MultipleMenuItemAdapter. Each tap is
 * routed by the row's id to a toast, a chat link, a help web page, a phone call or an update
 * check. Two views in the layout are bound through xUtils' @Event to open WebViewActivity with
 * different page types. initHeaderView uses mAdapter, so the adapter must already exist when it
 * runs.
 */
package com.cm.sjy.ui.more.about;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.AppUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cm.sjy.base.RVFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.item.MultipleMenuItem;
import com.cm.sjy.dao.DownloadManager;
import com.cm.sjy.dao.UICallBackDao;
import com.cm.sjy.ui.more.adapter.MultipleMenuItemAdapter;
import com.cm.sjy.ui.webview.WebViewActivity;
import com.cm.sjy.utils.CMOsUtils;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.LocalDataProvider;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import org.xutils.view.annotation.Event;

import yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

public class AboutContentFragment extends RVFragment<MultipleMenuItem, BaseViewHolder, MultipleMenuItemAdapter> {

    public static AboutContentFragment newInstance() {
        Bundle args = new Bundle();
        AboutContentFragment fragment = new AboutContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_app_set_about;
    }

    @Override
    protected void initView() {
        super.initView();
        setV3Title(getStr(R.string.fragment_more_txt_about));
        setV3Back();
    }

    @Override
    protected MultipleMenuItemAdapter initAdapter() {
        // The rows come from the shared LocalDataProvider, and each row's id field is the value
        // the click switch below matches on.
        return new MultipleMenuItemAdapter(LocalDataProvider.getInstance().getAbout());
    }

    @Override
    protected OnItemClickListener initOnItemClickListener() {
        return new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {

                // When ViewClickUtil.isFastDoubleClick reports true for this position, the tap is
                // ignored.
                if (ViewClickUtil.isFastDoubleClick(position)) {
                    return;
                }
                // BaseQuickAdapter.getItem returns null for a position outside the data list; such
                // a tap is logged and ignored.
                MultipleMenuItem itemE = mAdapter.getItem(position);
                if (itemE == null) {
                    LogUtils.i("null  return");
                    return;
                }
                // Rows are matched by their id; an id with no case here does nothing.
                switch (itemE.id) {
                    case R.id.item_function_intro:
                        MethodUtils.showToast(context,"item_function_intro");
                        break;


                    case R.id.item_customer_service_qq:
                        // jumpQQ returns false only when starting the link threw, and only then is
                        // the no_qq_client toast shown.
                        if (!jumpQQ(context)) {
                            showToast(R.string.no_qq_client);
                        }
                        break;
                    case R.id.item_user_help:
                        startWebView(Constants.WebViewType.HELP);
                        break;
                    case R.id.item_customer_service_phone:

                        CMOsUtils.call(context);
                        break;



                    case R.id.item_app_update:
                        checkUpdate();
                        break;
                }
            }


        };
    }

    /**
     *    检查更新
     */
    private void checkUpdate() {
        // Stores the installed version code in the shared store under update_version_code before
        // the check starts.
        WorkApp.getShare().put("update_version_code",MethodUtils.getVersionCode());
        // Of the three callbacks, only onFailure acts here, by showing the network error toast.
        new DownloadManager(context, true,new UICallBackDao(){

            @Override
            public void onSuccess(long mTotalfileSize) {

            }

            @Override
            public void onFailure() {
                MethodUtils.showToast(context,getString(R.string.check_network_error));
            }

            @Override
            public void download(boolean progress) {

            }
        }).updateVersion();
    }

    @Override
    protected RecyclerView.ItemDecoration initItemDecoration() {
        // The divider is transparent and has size 0 at every position, so rows are drawn with no
        // gap between them.
        return new HorizontalDividerItemDecoration.Builder(context)
                .colorResId(R.color.transparent).sizeProvider((position, parent) -> {
                    return 0;
                })
                .build();
    }

    @Override
    protected void initHeaderView() {
        super.initHeaderView();

        // The header is inflated separately and added to the adapter, so it sits above the menu
        // rows rather than being one of them.
        View header = inflate(R.layout.header_about);
        // 展示版本号
        TextView textView7 = header.findViewById(R.id.textView7);
        // The version name fills the single placeholder of the _1_s_app_version_name format; for
        // example, version 2.1 gives that text with 2.1 in its place.
        textView7.setText(String.format(getStr(R.string._1_s_app_version_name), AppUtils.getAppVersionName()));

        mAdapter.addHeaderView(header);
        // Redraws the list so the new header shows even if rows were already bound.
        mAdapter.notifyDataSetChanged();
    }

    @Event({R.id.txt_privacy_policy, R.id.textView8})
    private void onClick(View v) {
        // This is the same repeated-tap check as the list uses, keyed by view id instead of
        // position.
        if (ViewClickUtil.isFastDoubleClick(v.getId())) {
            return;
        }
        switch (v.getId()) {
            case R.id.txt_privacy_policy:
                Intent i = new Intent(context, WebViewActivity.class);
                // The type tells the web view which page to show; the two links differ only in
                // this value.
                i.putExtra("WEB_VIEW", Constants.WebViewType.USER_AGREEMENT);
                startActivity(i);
                break;
            case R.id.textView8:
                Intent j = new Intent(context, WebViewActivity.class);
                j.putExtra("WEB_VIEW", Constants.WebViewType.USER_AGT);
                startActivity(j);
                break;
        }
    }

    /**
     * Tries to open a chat link through a custom URI scheme and reports whether it started.
     * startActivity throws ActivityNotFoundException when no app handles the scheme, and any
     * Exception caught here makes the result false; otherwise it is true. The link is opened
     * through the passed Context, not the fragment.
     */
    public static boolean jumpQQ(Context context) {
        boolean result = true;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "mqqwpa://im/chat?chat_type=wpa&uin=123456789&version=1"));
            context.startActivity(intent);
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

}
