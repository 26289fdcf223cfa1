/*
 * Shows the signed-in user's account settings as a menu list and sends each tap to the matching
 * flow: edit name, bind or change phone or email, WeChat bind or unbind, password reset, account
 * cancel, head image or local account. The rows come from LocalDataProvider's app-user-info list,
 * which is loaded in initAdapter and loaded again by updateView each time the fragment becomes
 * visible and after every WeChat action callback. The phone, email and password flows share one
 * lazily created SendSmsCodeLogic, and each use replaces its callback. Its first callback opens
 * the code-check activity; its second starts the next fragment with the checked code and account.
 * The footer button logs out, and onDestroy releases the WeChat helper and, if it was created, the
 * SMS logic.
 */
package com.cm.sjy.ui.more.userInfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cm.sjy.base.RVFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.item.MultipleMenuItem;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.dialog.NoSetLoginPwd;
import com.cm.sjy.dialog.NormalListDialog;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.protocol.request.newuser.GetImageCodeTokenReq;
import com.cm.sjy.protocol.wxj.LoginReq;
import com.cm.sjy.ui.MainActivity;
import com.cm.sjy.ui.SplashActivity;
import com.cm.sjy.ui.home.logic.HomeCheckBIndWChat;
import com.cm.sjy.ui.more.adapter.MultipleMenuItemAdapter;
import com.cm.sjy.ui.newuser.checkcode.CheckCodeAcitivty;
import com.cm.sjy.ui.newuser.checkcode.CheckCodeEvent;
import com.cm.sjy.ui.newuser.localaccount.LocalAccountActivity;
import com.cm.sjy.ui.newuser.localaccount.LocalLoginHelper;
import com.cm.sjy.ui.newuser.password.PwdStepThirdFragment;
import com.cm.sjy.ui.safetybox.logic.SendSmsCodeLogic;
import com.cm.sjy.ui.upload.files.FilesActivity;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.LocalDataProvider;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.utils.XXPermissionsHelper;
import com.cm.weixiangji.R;
import com.lzy.imagepicker.ImagePicker;

import java.util.List;

public class AppUserInfoContentFragment extends RVFragment<MultipleMenuItem, BaseViewHolder, MultipleMenuItemAdapter> {

    /**
     * Attaches an empty Bundle, so the fragment takes no arguments and reads all its state from
     * WorkApp.getUserMe().
     */
    public static AppUserInfoContentFragment newInstance() {
        Bundle args = new Bundle();
        AppUserInfoContentFragment fragment = new AppUserInfoContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        super.initView();
        setV3CenterTitle(R.string.user_info);
        // The WeChat helper must exist before any row click, because the WeChat row calls it
        // directly; its callback refreshes the list whatever the success flag is.
        bIndWChat = new HomeCheckBIndWChat(this);
        bIndWChat.setWxActionCallback(success -> updateView());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bIndWChat != null) {
            bIndWChat.onDestroy();
        }
        if (sendSmsCodeLogic != null) {
            sendSmsCodeLogic.unregister();
        }

    }

    @Override
    protected MultipleMenuItemAdapter initAdapter() {
        List<MultipleMenuItem> dataList = LocalDataProvider.getInstance().getAppUserInfo();
        return new MultipleMenuItemAdapter(dataList);
    }

    @Override
    protected OnItemClickListener initOnItemClickListener() {
        return new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Repeated taps on the same position in quick succession are dropped, so a flow
                // cannot be started twice.
                if (ViewClickUtil.isFastDoubleClick(position)) {
                    return;
                }
                try {
                    MultipleMenuItem item = mAdapter.getItem(position);
                    if (item == null) {
                        LogUtils.i("null  return");
                        return;
                    }
                    // Every row except the local-account row must pass checkActionCanDotoWeb, so
                    // the local-account settings stay reachable when that check fails.
                    if (item.id != R.id.item_local_account && !LocalLoginHelper.getInstance().checkActionCanDotoWeb(context)) {
                        return;
                    }

                    switch (item.id) {
                        case R.id.item_user_name:
                            start(EditUserNameFragment.newInstance());
                            break;
                        case R.id.item_phone:
                            MethodUtils.onUMengEvent(context, "EVENT_391");
                            bindPhoneOrEmial(true);
                            break;
                        case R.id.item_wx_account:
                            MethodUtils.onUMengEvent(context, "EVENT_392");
                            // A non-empty unionid is treated as a bound WeChat account, so the tap
                            // asks to confirm an unbind; an empty or null unionid starts WeChat
                            // authorization instead.
                            if (!StringUtils.isEmptyOrNull(WorkApp.getUserMe().getUnionid())) {
                                new ConfirmDialog(context, getStr(R.string.wx_unbind_tip), new UpdateData() {
                                    @Override
                                    public void update() {
                                        bIndWChat.unBindWeiXin();
                                    }

                                    @Override
                                    public void cancel() {

                                    }
                                },
                                        getStr(R.string.ok_string),
                                        getStr(R.string.cancel)
                                        , false).show();
                            } else {
                                bIndWChat.wxAuth();
                            }
                            break;
                        case R.id.item_email:
                            MethodUtils.onUMengEvent(context, "EVENT_393");
                            bindPhoneOrEmial(false);
                            break;
                        case R.id.item_login_password:
                            MethodUtils.onUMengEvent(context, "EVENT_394");
                            reSetPassWord();
                            break;
                        case R.id.item_account_cancle:
                            MethodUtils.onUMengEvent(context, "EVENT_395");
                            cancleAccount();
                            break;
                        case R.id.item_user_image:
                            chooseUserHeadImage();
                            break;
                        case R.id.item_local_account:
							LocalAccountActivity.startActivityToSet(context);
							break;
                        default:
                            break;
                    }

                } catch (Exception e) {
                    // Any exception thrown while handling a tap is logged and shown as a generic
                    // toast, so a bad row cannot crash the screen.
                    e.printStackTrace();
                    LogUtils.e(e.toString());
                    showToast(R.string._exception_unknown);
                }
            }
        };
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        updateView();//表示回来了
        showNowSetLoginPwdDialog();

    }

    /**
     * Stays non-null while the prompt is showing, which stops repeated visibility events from
     * stacking a second prompt.
     */
    private NoSetLoginPwd noSetLoginPwd;

    /**
     * Prompts only when all of these hold: the account has a phone or an email, no password has
     * been set, the per-access-id "NO_SET_LOGIN_PWD" flag is false, and no prompt is already open.
     */
    private void showNowSetLoginPwdDialog() {
        boolean setpwd = WorkApp.getUserMe().isSetPass();
        if (StringUtils.isEmptyOrNull(WorkApp.getUserMe().getPhone()) && StringUtils.isEmptyOrNull(WorkApp.getUserMe().getEmail())) {
            //非手机邮箱登陆，不提示密码设置
            return;
        }
        if (!setpwd && !WorkApp.getShare().getBooleanWithAccessId("NO_SET_LOGIN_PWD", false) && noSetLoginPwd == null) {
            noSetLoginPwd = new NoSetLoginPwd(context, new NoSetLoginPwd.Click() {
                @Override
                public void onLeft() {
                    // Saving the checked opt-out keeps the prompt away on later visits for this
                    // access id; clearing the field either way lets a later check create a new
                    // dialog.
                    if (noSetLoginPwd.isChecked()) {
                        WorkApp.getShare().putWithAccessId("NO_SET_LOGIN_PWD", true);
                    }
                    noSetLoginPwd = null;
                }

                @Override
                public void onRight() {
			        MethodUtils.onUMengEvent(context, "EVENT_394");
                    noSetLoginPwd = null;
                    // The field is cleared before the reset flow starts, so coming back to this
                    // fragment can prompt again if the password is still unset.
                    reSetPassWord();
                }
            });
            noSetLoginPwd.show();
        }
    }

    @Override
    public void updateView() {
        List<MultipleMenuItem> dataList = LocalDataProvider.getInstance().getAppUserInfo();
        // Replaces the whole row list, so values edited in other screens, such as a newly bound
        // phone, show up without patching single rows.
        mAdapter.setNewData(dataList);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Picks the verification channel: a phone alone gives the phone path and an email alone gives
     * the email path. Both set, or both empty, opens a chooser. Example: phone set and email empty
     * makes the first test true, so toChangePwdShowTips(true) runs.
     */
    private void reSetPassWord() {
        if (!StringUtils.isEmptyOrNull(WorkApp.getUserMe().getPhone()) && StringUtils.isEmptyOrNull(WorkApp.getUserMe().getEmail())) {
            toChangePwdShowTips(true);
        } else if (!StringUtils.isEmptyOrNull(WorkApp.getUserMe().getEmail()) && StringUtils.isEmptyOrNull(WorkApp.getUserMe().getPhone())) {
            toChangePwdShowTips(false);
        } else {
            NormalListDialog bottomTwoButtonPop = new NormalListDialog(context, new NormalListDialog.OnDialogListener() {
                @Override
                public void onItemClick(int j) {
                    if (j == 0) {
                        MethodUtils.onUMengEvent(context, "EVENT_394_1");
                    } else {
                        MethodUtils.onUMengEvent(context, "EVENT_394_2");
                    }
                    // The phone entry is added first, so index 0 means phone and any other index
                    // means email.
                    toChangePwdShowTips(j == 0);
                }

                @Override
                public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> datas) {
                    datas.add(new NormalListDialog.BottomActionPopBean(getStr(R.string.phone_find), ""));
                    datas.add(new NormalListDialog.BottomActionPopBean(getStr(R.string.email_find), ""));
                    return super.datas(datas);
                }
            });
            bottomTwoButtonPop.show();
        }
    }

    private void logoutApp() {
        NormalListDialog ss = new NormalListDialog(context, new NormalListDialog.OnDialogListener() {

            @Override
            public void onItemClick(int j) {

                // The device token is updated with an empty LoginReq before localLogOut clears the
                // local session, then the host activity is closed.
                DeviceCmdAgent.getInstance().updateDeviceToken(new LoginReq(null), null);
                WorkApp.localLogOut();
                context.finish();
            }

            @Override
            public NormalListDialog.BottomActionPopBean title() {
                // The confirm sheet has a title and a single OK entry, so any item click counts as
                // confirmation.
                return new NormalListDialog.BottomActionPopBean(getString(R.string.dialog_title_tips), getString(R.string.logout_confirm_tip));
            }

            @Override
            public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> datas) {
                datas.add(new NormalListDialog.BottomActionPopBean(getStr(R.string.ok_string), ""));
                return super.datas(datas);
            }
        });
        ss.show();
    }

    private void chooseUserHeadImage() {
        NormalListDialog bottomTwoButtonPop = new NormalListDialog(context, new NormalListDialog.OnDialogListener() {
            @Override
            public void onItemClick(int j) {
                // Index 0 is the "take photo" entry added first in datas; any other index goes to
                // the album picker.
                if (j == 0) {
                    checkCamera();
                } else {
                    SplashActivity.checkStoragePermission(context, new SplashActivity.StoragePermissionBack() {
                        @Override
                        public void hasPermission() {
                            // Album data is initialized before FilesActivity opens, so the picker
                            // has the photo list to show.
                            MainActivity.initAlbumData();
                            // Opens the file picker in head-image mode; the request code
                            // SELECT_IMAGE matches the camera path, so one result handler in the
                            // host activity serves both.
                            ClassficationBean bean = new ClassficationBean(Constants.CFileType.PICTURE, R.drawable.type_image_big, Constants.ClassficationShowName.photo, 301, 3, Constants.ClassName.PHOTO, R.drawable.circle_pic);
                            bean.type = 1;
                            bean.isChooseUserHeadImage = true;
                            Intent intent = new Intent(context, FilesActivity.class);
                            intent.putExtra("getFileListFromClassType", bean);
                            context.startActivityForResult(intent, AppUserInfoActivity.SELECT_IMAGE);
                        }

                        @Override
                        public void hasNoPermission() {

                        }
                    }, true);
                }
            }

            @Override
            public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> datas) {
                datas.add(new NormalListDialog.BottomActionPopBean(getStr(R.string.more_user_image_take), ""));
                datas.add(new NormalListDialog.BottomActionPopBean(getStr(R.string.more_user_image_choose), ""));
                return super.datas(datas);
            }
        });
        bottomTwoButtonPop.show();

    }

    private void checkCamera() {
        XXPermissionsHelper.permissionsCamera(context, new XXPermissionsHelper.OnPermissionBack() {
            @Override
            public void hasPermission() {
                // Clearing earlier selections keeps an old pick from being returned with the new
                // photo.
                ImagePicker.getInstance().clearSelectedImages();
                ImagePicker.getInstance().takePicture(context, AppUserInfoActivity.SELECT_IMAGE);
            }

            @Override
            public void noPermission(boolean nextHasAsk) {
                // The toast is shown only when nextHasAsk is false; otherwise nothing is shown.
                if (!nextHasAsk) {
                    MethodUtils.showToast(context, MethodUtils.getString(R.string.please_sure_camera_extra_permisssion));
                }
            }
        }, true);

    }

    @Override
    protected void initFooterView() {
        // The footer holds the logout button and is added under the menu rows.
        View view = inflate(R.layout.footer_setting);
        //登出
        TextView button = view.findViewById(R.id.button);
        button.setOnClickListener(v -> logoutApp());
        mAdapter.addFooterView(view);
        mAdapter.notifyDataSetChanged();
    }


    private void cancleAccount() {
        // Opens the cancel-account fragment with argument 0.
        start(CancleAccountFragment.newInstance(0));
    }

    /**
     * Created in initView and released in onDestroy; the WeChat row handler calls it to authorize
     * or unbind.
     */
    HomeCheckBIndWChat bIndWChat;

    /**
     * For the chosen kind, an existing value opens UnBindFragment to change it (0 for phone, 1 for
     * email). An account with neither phone nor email gets the old-user bind screen (1 for phone,
     * 2 for email). Otherwise the user must first verify through the other account already on
     * file.
     */
    private void bindPhoneOrEmial(boolean isBindPhone) {
        if (isBindPhone) {
            if (!StringUtils.isEmptyOrNull(WorkApp.getUserMe().getPhone())) {
                //更换绑定的手机号
                start(UnBindFragment.newInstance(0));
            } else if (StringUtils.isEmptyOrNull(WorkApp.getUserMe().getPhone()) && StringUtils.isEmptyOrNull(WorkApp.getUserMe().getEmail())) {
                //旧账号绑定手机
                start(MoreBindPhoneOrEmailFragment.newInstanceOldUser(1));
            } else {
                toBindShowTips(true);
            }
        } else {
            if (!StringUtils.isEmptyOrNull(WorkApp.getUserMe().getEmail())) {
                //更换绑定的邮箱
                start(UnBindFragment.newInstance(1));
            } else if (StringUtils.isEmptyOrNull(WorkApp.getUserMe().getPhone()) && StringUtils.isEmptyOrNull(WorkApp.getUserMe().getEmail())) {
                //旧账号绑定邮箱
                start(MoreBindPhoneOrEmailFragment.newInstanceOldUser(2));
            } else {
                toBindShowTips(false);
            }
        }
    }


    SendSmsCodeLogic sendSmsCodeLogic;

    /**
     * Creates the shared SMS logic on first use only, so onDestroy unregisters it only when some
     * flow has used it.
     */
    public SendSmsCodeLogic sendSmsCodeLogic() {
        if (sendSmsCodeLogic == null) {
            sendSmsCodeLogic = new SendSmsCodeLogic(this);
        }
        return sendSmsCodeLogic;
    }


    /**
     * Verifies the account the user already has, not the one being bound. Binding a phone passes
     * type 2, the same value toChangePwdShowTips sends for email, because in this branch only an
     * email exists. Once the code is checked, the bind screen gets 1 for phone or 2 for email,
     * along with the code and account.
     */
    private void toBindShowTips(boolean isBindPhone) {
        sendSmsCodeLogic().setSmsCodeLogicBack(new SendSmsCodeLogic.SendSmsCodeLogicBack() {
            @Override
            public void onSendCode(int type, String account) {
                // Only the email-bind path records an analytics event here.
                if(!isBindPhone){
                    MethodUtils.onUMengEvent(context, "EVENT_393_1");
                }
                CheckCodeAcitivty.startActivityCheckCode(context, type, account, GetImageCodeTokenReq.CAPTCHA_TYPE_CHECKUSER);
            }

            @Override
            public void onCheckCode(CheckCodeEvent codeEvent) {
                start(MoreBindPhoneOrEmailFragment.newInstance(isBindPhone ? 1 : 2, codeEvent.code, codeEvent.account));
            }
        }).checkUserWithAccountType(isBindPhone ? 2 : 1);

    }


    /**
     * Type 1 verifies by phone and type 2 by email, using the reset-password captcha type. The
     * checked code and account are then passed to the password-entry step with the same 1 or 2.
     */
    private void toChangePwdShowTips(boolean userPhone) {
        sendSmsCodeLogic().setSmsCodeLogicBack(new SendSmsCodeLogic.SendSmsCodeLogicBack() {
            @Override
            public void onSendCode(int type, String account) {
                CheckCodeAcitivty.startActivityCheckCode(context, type, account, GetImageCodeTokenReq.CAPTCHA_TYPE_RESETPWD);
            }

            @Override
            public void onCheckCode(CheckCodeEvent codeEvent) {
                start(PwdStepThirdFragment.newInstanceInMore(true, userPhone?1:2, codeEvent.account, codeEvent.code));
            }
        }).checkUserWithAccountType(userPhone ? 1 : 2);
    }

    @Override
    protected int getContentView() {
        // Uses the shared settings layout that RVFragment fills with the list.
        return R.layout.fragment_app_set_base;
    }
}
