/*
 * Contract interfaces that pair a view with its presenter for the safety box welcome page and
 * password page. Each View extends BaseView, typed with its matching Presenter. The password view
 * exposes the page status, the entered codes, progress display and navigation hooks for a
 * presenter to drive.
 */
package com.cm.sjy.ui.safetybox;

import com.cm.sjy.base.BasePresenter;
import com.cm.sjy.base.BaseView;
import com.jyn.vcview.VerificationCodeView;

import me.yokeyword.fragmentation.SupportFragment;

public interface SBCon {
    // 欢迎页面
    interface EmptyView extends BaseView<EmptyPresenter> {
        // 初始化 是否已经有设置过密码
        void satetyBoxIsOpen(Boolean yesORno);
    }

    interface EmptyPresenter extends BasePresenter {
        // 检测云端是否使用过
        void checkHasUsedInNet();

        // 检测本地是否已经使用过
        void checkHasUsedInLocal();
    }

    // 设置密码
    interface SBPassWordView extends BaseView<SBPassWordPresenter> {
        // 页面状态
        int pageStatus();

        // 页面赋值提示
        void setPageTips(int title, int label, int code, boolean showBg);

        // 关闭本页面
        void closePage();

        // 获取的密码
        String getCode();

        /**
         * Gives direct access to the code input widget, alongside the getCode and getOldCode
         * string accessors.
         */
        VerificationCodeView codeView();

        // 进入保险箱 保险箱首页
        void toMain();

        // 旧的密码
        String getOldCode();

        // 新fragment
        void startFragment(SupportFragment fragment);

        void showProgress();

        void hideProgress();
    }

    /**
     * Adds nothing beyond BasePresenter.
     */
    interface SBPassWordPresenter extends BasePresenter {

    }
}
