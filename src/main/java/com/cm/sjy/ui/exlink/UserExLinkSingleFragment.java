/*
 * Hosts the external-link list as its root child fragment, titles the screen and routes toolbar
 * actions: the add item goes to that child's addExLinkModel, and the transfer item opens
 * TransferActivity. Menu preparation creates a HomePointLogic once, gives it the transfer item
 * with a click handler that reuses onOptionsItemSelected, and then calls checkPoint.
 */
package com.cm.sjy.ui.exlink;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.cm.sjy.base.BackFragment;
import com.cm.sjy.ui.home.logic.HomePointLogic;
import com.cm.sjy.ui.transfers.TransferActivity;
import com.cm.weixiangji.R;

/**
 * 用户外链详情
 */
public class UserExLinkSingleFragment extends BackFragment  {

    HomePointLogic mHomePointLogic = null;
    UserExLinkFragment mFragment = null;

    public static UserExLinkSingleFragment newInstance() {
        Bundle args = new Bundle();
        UserExLinkSingleFragment fragment = new UserExLinkSingleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        // The child instance is kept so that onOptionsItemSelected can send the add action to the
        // same fragment that was loaded as root.
        mFragment = UserExLinkFragment.newInstance();
        loadRootFragment(mFragment);
    }

    @Override
    protected void initView() {
        setTitle(R.string.setting_read_exlink);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.device_list_menu) {
            mFragment.addExLinkModel();
        }else  if (item.getItemId() == R.id.item_tran) {
            TransferActivity.startActivity(context,true);
        }
        // Returns true for every item, so the event counts as handled even for ids other than the
        // two checked.
        return true;
    }
    @Override
    protected int getContentView() {
        return R.layout.fragment_base;
    }
    @Override
    protected int getMenuLayoutResId() {
        return R.menu.menu_home_devicelist;
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Created only on the first menu preparation and then kept, so later preparations reuse
        // the same instance with its exlink-action flag already set.
        if (mHomePointLogic == null){
            mHomePointLogic = new HomePointLogic(this);
            mHomePointLogic.setExlinkAction(true);
        }

        if (mHomePointLogic != null){
            // The listener looks the item up again in the same menu and passes it through
            // onOptionsItemSelected, so tapping it acts like selecting the transfer entry.
            mHomePointLogic.setTranfersItemBlack(menu.findItem(R.id.item_tran),new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onOptionsItemSelected(menu.findItem(R.id.item_tran));
                }
            });
            mHomePointLogic.checkPoint();

        }

        setMenuItemVisible(menu,R.id.item_tran,true);
    }
}
