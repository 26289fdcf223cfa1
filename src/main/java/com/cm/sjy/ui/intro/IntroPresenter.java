/*
 * Binds itself to the given view in the constructor and turns each open request straight into the
 * matching show call on that view; start() runs loadIntro, which has an empty body.
 */
package com.cm.sjy.ui.intro;

import androidx.annotation.NonNull;

import com.cm.sjy.utils.CheckUtils;

public class IntroPresenter implements IntroContract.Presenter {

    private IntroContract.View mView;

    public IntroPresenter(@NonNull IntroContract.View view) {
        mView = CheckUtils.checkNotNull(view);
        // The view gets this presenter before the constructor returns.
        mView.setPresenter(this);
    }

    @Override
    public void openMain() {
        mView.showMainUi();
    }

    @Override
    public void openRegister() {
        mView.showRegisterUi();
    }

    @Override
    public void openLogin() {
        mView.showLoginUi();
    }

    @Override
    public void start() {
        loadIntro();
    }

    private void loadIntro() {
    }
}
