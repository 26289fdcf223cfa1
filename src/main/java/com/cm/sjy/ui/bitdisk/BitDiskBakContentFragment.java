/*
 * Page content for the cloud-disk backup screen, which BitDiskBakFragment loads. Its one link
 * opens BaseWebViewActivity on WXJHttpConfig.BITDISK_DOWNLOAD_URL.
 */
package com.cm.sjy.ui.bitdisk;

import android.os.Bundle;
import android.view.View;

import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.base.BaseWebViewActivity;
import com.cm.sjy.data.http.WXJHttpConfig;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import org.xutils.view.annotation.Event;

public class BitDiskBakContentFragment extends BaseSupportFragment{
    @Override
    protected int getContentView() {
        return R.layout.fragment_bitdisk_bak;
    }

    @Override
    protected void initView() {

    }

    public static BitDiskBakContentFragment newInstance() {
        BitDiskBakContentFragment fragment=new BitDiskBakContentFragment();
        Bundle args=new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    //onClick
    @Event(value={R.id.txt_to_konw_bitdisk})
    private void onNewClick(View view){
        // Repeated fast taps on the same view id are dropped, so only one web page opens.
        if(ViewClickUtil.isFastDoubleClick(view.getId())){
            return;
        }
        switch(view.getId()){
            case R.id.txt_to_konw_bitdisk:
                Bundle bundle=new Bundle();
                bundle.putString("WEB_VIEW_URL", WXJHttpConfig.BITDISK_DOWNLOAD_URL);
                // A null title is passed explicitly under WEB_VIEW_TITLE.
                bundle.putString("WEB_VIEW_TITLE",null);
                BaseWebViewActivity.startActivity(context,bundle);
                break;
        }
    }
}
