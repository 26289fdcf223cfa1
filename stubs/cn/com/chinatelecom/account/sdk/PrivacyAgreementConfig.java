/*
 * Stand-in for the China Telecom one-tap login SDK's privacy text settings (no registry serves the
 * SDK): a plain holder of the fields the app fills in.
 */
package cn.com.chinatelecom.account.sdk;

public class PrivacyAgreementConfig {
    public String privacyText;
    public int privacyTextColor;
    public int privacyTextSize;
    public int operatorAgreementTitleColor;
    public String customAgreementTitle;
    public String customAgreementLink;
    public int customAgreementTitleColor;
    public String dialogPrivacyText;
    public int dialogPrivacyTextColor;
    public int dialogPrivacyTextSize;
    public int dialogCustomAgreementTitleColor;
    public int dialogOperatorAgreementTitleColor;
}
