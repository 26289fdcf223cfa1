/*
 * Declares the intro screen's view and presenter roles; the view can show intro pages, a page
 * indicator, and the login, register or main screens.
 */
package com.cm.sjy.ui.intro;

import com.cm.sjy.base.BasePresenter;
import com.cm.sjy.base.BaseView;

public interface IntroContract {
    interface View extends BaseView<Presenter> {
        void showLoginUi();

        void showIntro(int[] drawableIds);

        void showMainUi();

        void showRegisterUi();

        /**
         * Gets the current page and two parallel drawable arrays for the unselected and selected
         * dots.
         */
        void showIntroIndicator(int currentPos, int[] unSelectDrawableIds, int[] selectDrawableIds);
    }

    interface Presenter extends BasePresenter {
        void openMain();

        void openRegister();

        void openLogin();
    }
}
