/*
 * Stand-in for the China Telecom one-tap login SDK's auth page configuration (no registry serves
 * the SDK). Plain stand-in: the builder accepts the layout/view ids and listeners and keeps none of
 * them, because this stand-in never shows an auth page.
 */
package cn.com.chinatelecom.account.sdk;

import android.view.View;

public final class AuthPageConfig {

    private AuthPageConfig() {
    }

    public static final class Builder {

        public Builder setAuthActivityLayoutId(int layoutId) {
            return this;
        }

        public Builder setAuthActivityViewIds(int navGoBack, int desensPhone, int brandView, int loginButton,
                                              int loginLoading, int loginText, int otherLoginWay,
                                              int privacyCheckBox, int privacyText) {
            return this;
        }

        public Builder setPrivacyDialogLayoutId(int layoutId) {
            return this;
        }

        public Builder setPrivacyDialogViewIds(int privacyText, int cancelButton, int confirmButton) {
            return this;
        }

        public Builder setWebviewActivityLayoutId(int layoutId) {
            return this;
        }

        public Builder setWebviewActivityViewIds(int goBack, int progressBar, int webView) {
            return this;
        }

        public Builder setExtendView1(int viewId, View.OnClickListener listener) {
            return this;
        }

        public Builder setExtendView2(int viewId, View.OnClickListener listener) {
            return this;
        }

        public Builder setStartActivityTransition(int enterAnim, int exitAnim) {
            return this;
        }

        public Builder setFinishActivityTransition(int enterAnim, int exitAnim) {
            return this;
        }

        public AuthPageConfig build() {
            return new AuthPageConfig();
        }
    }
}
