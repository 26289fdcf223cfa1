/*
 * Hosts two login pages in a view pager whose tab strip is hidden. Page 0 is the phone or e-mail
 * code login and page 1 is the account and password login. Both get the host's arguments, so the
 * "accountType" set in newInstance reaches them. A ChangeLoginPageEvent on the event bus switches
 * pages. A CheckCodeEvent is handed to the presenter of the page now shown, read through the
 * fragment fields that the adapter fills when it builds each page.
 */
package com.cm.sjy.ui.newuser.login;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.cm.sjy.base.AllActivity;
import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.base.FPAdapter;
import com.cm.sjy.base.TabViewPagerFragment;
import com.cm.sjy.protocol.request.newuser.GetImageCodeTokenReq;
import com.cm.sjy.ui.newuser.checkcode.CheckCodeEvent;
import com.cm.sjy.utils.LogUtils;
import com.cm.weixiangji.R;

import me.yokeyword.fragmentation.anim.DefaultNoAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewLoginTabFragment extends TabViewPagerFragment {
    /**
     * Static tag set once from the clock when the class loads. Register and app-login code events
     * are acted on only when their tag equals it; bind-device events ignore it.
     */
    public static long mCodeEventTag = System.currentTimeMillis();


    /**
     * Set by the adapter's getItem and read by presenter(); each call to getItem for that position
     * replaces the reference.
     */
    private NewPhoneLoginFragment newPhoneLoginFragment;
    private NewLoginFragment newLoginFragment;

    public static NewLoginTabFragment newInstance(int accountType) {
        Bundle mBundle = new Bundle();
        NewLoginTabFragment fragment = new NewLoginTabFragment();
        mBundle.putInt("accountType", accountType);
        fragment.setArguments(mBundle);
        return fragment;

    }

    @Override
    protected void initToolbar(View toolbar) {
        super.initToolbar(toolbar);
        // With at most one activity counted by sizeNoFinish there is nothing to go back to, so the
        // back arrow is removed; otherwise a left arrow is shown.
        if (AllActivity.sizeNoFinish() <= 1) {
            clearNavigationIcon();
        } else {
            setNavigationIcon(R.drawable.common_arrows_left);
        }
    }

    @Override
    protected FPAdapter initAdapter(FragmentManager childFragmentManager) {
        // Two empty titles make two pages; the titles are never seen because initView hides the
        // tab layout.
        return new LoginAdapter(childFragmentManager, new String[]{"", ""});
    }


    @Override
    protected void initView() {
        super.initView();
        mTabLayout.setVisibility(View.GONE);
    }

    /**
     * Position 0 builds the phone or e-mail page; any other position builds the account and
     * password page.
     */
    private class LoginAdapter extends FPAdapter {
        LoginAdapter(FragmentManager fm, String[] titles) {
            super(fm, titles);
        }

        public BaseSupportFragment getItem(int position) {
            if (position != 0) {
                newLoginFragment = NewLoginFragment.newInstance(getArguments());
                return newLoginFragment;
            }
            newPhoneLoginFragment = NewPhoneLoginFragment.newInstance(getArguments());
            return newPhoneLoginFragment;
        }
    }


    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultNoAnimator();
    }

    @Override
    public boolean isAlaways() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeLoginPageEvent(ChangeLoginPageEvent event) {
        // Switches with animation; the phone page posts index 1 to open the password page.
        mViewPager.setCurrentItem(event.index, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckCodeBack(CheckCodeEvent event) {
        LogUtils.i("onCheckCodeBack:" + mCodeEventTag + " event.tag:" + event.tag);
        // The bind-device case needs no tag match. The register and app-login cases run only for
        // events carrying this class's tag.
        if (event.captcha_type == GetImageCodeTokenReq.CAPTCHA_TYPE_BINDUUID) {
            presenter().bindDeviceLogin(event.code, event.accountType, event.account);
        } else if (event.captcha_type == GetImageCodeTokenReq.CAPTCHA_TYPE_REGISTER && event.tag == mCodeEventTag) {
            presenter().loginInCodeToRegister(event.account, event.code, event.accountType);
        } else if (event.captcha_type == GetImageCodeTokenReq.CAPTCHA_TYPE_APPLOGIN && event.tag == mCodeEventTag) {
            presenter().loginInCode(event.account, event.code, event.accountType);
        }
    }


    /**
     * Picks the presenter by the visible page: page 0 uses the phone page's presenter, any other
     * page uses the password page's. The result is cast to NewLoginPresenter.
     */
    private NewLoginPresenter presenter() {
        return (NewLoginPresenter) (mViewPager.getCurrentItem() == 0 ? newPhoneLoginFragment.getmPresenter() : newLoginFragment.getmPresenter());
    }

    public static class ChangeLoginPageEvent {
        /**
         * Package-private, so only code in this package, such as the handler above, reads the
         * target page index.
         */
        int index = 0;

        public ChangeLoginPageEvent(int index) {
            this.index = index;
        }
    }

}
