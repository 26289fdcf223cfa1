/*
 * Runs the contact backup home screen: it shows the local contact count, the number of contacts in
 * the latest server backup and its time, and a button that starts a new backup. The presenter is
 * started on every onSupportVisible and after a successful backup, and it reports back through
 * refreshContactCount and refreshDeviceTip. A backup passes permission, device, empty-contact and
 * record-limit checks in that order, then runs inside a BackUpView overlay added to mainView.
 * While that overlay is attached the back key is swallowed. The options menu saved in
 * onPrepareOptionsMenu is reused later so refreshDeviceTip can show or hide the record list entry.
 */
package com.cm.sjy.ui.backup.contact;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.sjy.base.BackFragment;
import com.cm.sjy.base.BaseSupportActivity;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.dialog.NormalListDialog;
import com.cm.sjy.ui.backup.BackUpTimeHelper;
import com.cm.sjy.ui.backup.contact.cp.CMainCon;
import com.cm.sjy.ui.backup.contact.cp.CMainFnPresenter;
import com.cm.sjy.ui.backup.contact.cp.GetBakDataResponse;
import com.cm.sjy.ui.backup.contact.view.BackUpView;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class CMainFm extends BackFragment implements CMainCon.MainView {

    @ViewInject(R.id.top_image_back)
    ImageView top_image_back;
    @ViewInject(R.id.mainView)
    RelativeLayout mainView;
    /**
     * Set by newInstance or, if still null, by onSupportVisible; the click handlers call it
     * without a null check.
     */
    CMainCon.MainPresenter presenter;
    @ViewInject(R.id.c_backup_contact_main_local_size)
    TextView c_backup_contact_main_local_size;
    @ViewInject(R.id.c_backup_contact_main_net_size)
    TextView c_backup_contact_main_net_size;
    @ViewInject(R.id.main_txt)
    TextView main_txt;
    @ViewInject(R.id.main_txt_hint)
    TextView main_txt_hint;

    private Animation animationVoice;
    /**
     * Kept from onPrepareOptionsMenu so refreshDeviceTip can toggle the record list item after the
     * presenter answers.
     */
    private Menu menu;

    /**
     * The presenter is attached here; a fragment built any other way, such as one recreated by the
     * system, gets its presenter in onSupportVisible.
     */
    public static CMainFm newInstance() {
        Bundle bundle = new Bundle();
        CMainFm fragment = new CMainFm();
        fragment.setPresenter(new CMainFnPresenter(fragment));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView() {
        setTitle(R.string.fragment_more_txt_backup_contact);
        initAnimation();
    }

    @Override
    public boolean onKeyDownChild(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // mainView has a single child unless a BackUpView overlay has been added, so a second
            // child means a backup is running and the back press is consumed instead of closing
            // the screen.
            if (mainView.getChildCount() == 1) {
                return super.onKeyDownChild(keyCode, event);
            } else {
                return true;
            }
        }
        return super.onKeyDownChild(keyCode, event);
    }

    @Override
    protected int getContentView() {
        return R.layout.fm_cbackup_main;
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // start runs on every visibility, so counts and the last backup time refresh when
        // returning from the record list or settings.
        if (presenter == null) {
            setPresenter(new CMainFnPresenter(this));
        }
        presenter.start();
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Event(R.id.bottomMsg)
    private void onBackUpAction(View view) {
        // Ignores a second tap on the same view id in quick succession so two backups are not
        // started.
        if (ViewClickUtil.isFastDoubleClick(view.getId())) {
            return;
        }
        // The callback implements only CheckRxPermissionsBack, so a denied permission ends
        // silently with no error shown.
        ContactMainActivity.checkContactRxPermissions(context, new ContactMainActivity.CheckRxPermissionsBack() {
            @Override
            public void onSuccess() {
                MethodUtils.onUMengEvent(getContext(), "EVENT_330");
                if (!CMDeviceUtils.checkDeviceCanUsed(context)) return;
                if (!CMDeviceUtils.checkDeviceStatus(context, false)) return;
                // With zero local contacts there is nothing to back up, so a toast is shown and no
                // overlay is added.
                if (presenter.getLocalContactCount() == 0) {
                    MethodUtils.showToast(context, MethodUtils.getString(R.string.not_contacter));
                    return;
                }
                // Caps the stored backups: with 30 or more records the user is sent toward the
                // record list instead, e.g. 30 existing records opens the limit dialog.
                if (presenter.bakRecordNum() >= 30) {
                    showRecordMax();
                    return;
                }
                BackUpView backUpView = new BackUpView(context, false, (BaseSupportActivity) getActivity());
                // The overlay fills mainView and raises its child count to 2, which makes
                // onKeyDownChild block the back key until it is removed.
                mainView.addView(backUpView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                backUpView.start(presenter.getLocalContactCount(), new BackUpView.RunResult() {
                    @Override
                    public void success() {
                        onBackUpSuccess();
                        mainView.removeView(backUpView);
                    }

                    @Override
                    public void fail(boolean isError) {
                        // fail(false) only removes the overlay; fail(true) also offers a retry
                        // dialog, and the overlay is removed in both cases.
                        if (isError) {
                            onBackUpFail(view);
                        }
                        mainView.removeView(backUpView);
                    }
                });
            }
        });
    }

    private void showRecordMax() {
        // The dialog has one entry, so any item click opens the record list.
        new NormalListDialog(context, new NormalListDialog.OnDialogListener() {
            @Override
            public void onItemClick(int index) {
                context.start(CRecordListFm.newInstance());
            }

            @Override
            public NormalListDialog.BottomActionPopBean title() {
                return new NormalListDialog.BottomActionPopBean(MethodUtils.getString(R.string.contact_bak_stop), MethodUtils.getString(R.string.contact_bak_count_is_max));
            }

            @Override
            public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> list) {
                list.add(new NormalListDialog.BottomActionPopBean(MethodUtils.getString(R.string.contact_bak_tolist)));
                return super.datas(list);
            }
        }).show();
    }

    private void onBackUpSuccess() {
        // The update callback is empty, so that button only dismisses the dialog; the cancel
        // callback opens the record list.
        new ConfirmDialog(context, MethodUtils.getString(R.string.c_backup_contact_main_result_success), new UpdateData() {
            @Override
            public void update() {

            }

            @Override
            public void cancel() {
                start(CRecordListFm.newInstance());
            }
        }, MethodUtils.getString(R.string.string_complete), MethodUtils.getString(R.string.c_backup_contact_main_result_tolist), true).setCanceViewColor(R.color.base_blue).show();
        // Restarts the presenter so the local and server counts reflect the backup just made.
        presenter.start();
    }

    private void onBackUpFail(View view) {
        new ConfirmDialog(context, MethodUtils.getString(R.string.c_backup_contact_main_result_error), new UpdateData() {
            @Override
            public void update() {
                // Retry calls onBackUpAction again with the same view, repeating the permission,
                // device and limit checks.
                onBackUpAction(view);
            }

            @Override
            public void cancel() {
            }
        }, true, MethodUtils.getString(R.string.c_backup_contact_main_result_rerty), true).show();
    }


    @Override
    protected int getMenuLayoutResId() {
        return R.menu.menu_contact_main;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        this.menu = menu;
        super.onPrepareOptionsMenu(menu);
        // The record list entry starts hidden and is shown only once refreshDeviceTip receives a
        // backup entity.
        setMenuItemVisible(menu, R.id.toolbar_record_list, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.toolbar_record_list) {
            start(CRecordListFm.newInstance());
        } else if (item.getItemId() == R.id.toolbar_set) {
            // With automatic backup on, the settings fragment is pushed here; otherwise a new
            // ContactMainActivity is launched with the class name so it roots on CBackUpSetOpenFm.
            if (BackUpTimeHelper.isAutoBackUpContact()) {
                start(CBackUpSetFm.newInstance());
            } else {
                ContactMainActivity.startActivity(context, CBackUpSetOpenFm.class.getName());
            }
        }
        // Every item is reported as handled, including ids not matched above.
        return true;
    }

    @Override
    public SupportActivity activity() {
        return context;
    }

    @Override
    public void refreshContactCount(int count) {
        // Concatenating with "" turns the int into text; passing the int itself to setText would
        // be read as a string resource id.
        c_backup_contact_main_local_size.setText("" + count);
    }

    @Override
    public void refreshDeviceTip(GetBakDataResponse.BakListEntity entity) {
        // The presenter may answer after the fragment is detached, and getString needs an attached
        // fragment, so the update is skipped then.
        if (isAdded()) {
            // A non-null entity is the latest backup: its contact count and formatted creation
            // time are shown, the time is saved in BackUpTimeHelper, and the record list entry is
            // shown; null resets the count to 0 with the default hint.
            if (entity != null) {
                c_backup_contact_main_net_size.setText("" + entity.getBakdata_num());
                String time = MethodUtils.format_yyyy_MM_dd_HH_mm_ss(entity.getCreateTime());
                main_txt_hint.setText(String.format(getString(R.string.c_backup_contact_main_title_hint2), time));
                BackUpTimeHelper.setContactBackUpTime(entity.getCreateTime());
                setMenuItemVisible(menu, R.id.toolbar_record_list, true);
            } else {
                c_backup_contact_main_net_size.setText("0");
                main_txt_hint.setText(getString(R.string.c_backup_contact_main_title_hint));
                setMenuItemVisible(menu, R.id.toolbar_record_list, false);
            }
        }
    }

    @Override
    public void setPresenter(CMainCon.MainPresenter mainPresenter) {
        presenter = mainPresenter;
    }

    /**
     * 呼吸
     */
    private void initAnimation() {
        animationVoice = AnimationUtils.loadAnimation(context, R.anim.hx_btn);
        top_image_back.startAnimation(animationVoice);
    }

}
