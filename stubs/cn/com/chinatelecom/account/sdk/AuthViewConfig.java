/*
 * Stand-in for the China Telecom one-tap login SDK's auth view configuration (no registry serves
 * the SDK). Plain stand-in: the builder accepts the settings and keeps none of them, because this
 * stand-in never shows an auth page.
 */
package cn.com.chinatelecom.account.sdk;

public final class AuthViewConfig {

    private AuthViewConfig() {
    }

    public static final class Builder {

        public Builder setPrivacyCheckBox(int checkBoxId, int drawableId, int size) {
            return this;
        }

        public Builder setDialogView(int layoutId, int backgroundId, int color, int cornerRadius) {
            return this;
        }

        public Builder setPrivacyTextViewConfig(int pageTextId, int dialogTextId, PrivacyAgreementConfig config) {
            return this;
        }

        public Builder setPrivacyWebviewActivity(int navLayoutId, int navTitleId) {
            return this;
        }

        public AuthViewConfig build() {
            return new AuthViewConfig();
        }
    }
}
