/*
 * Hosts one of two editing fragments, chosen from the launch intent, under a title bar whose right
 * button saves and whose left button goes back. An intent carrying a member and group list loads
 * EditMarkNameAndGroupFragment. An intent carrying length limits, type, text and gid loads
 * EditNameFragment. saveData hands the work to the toComplete method of whichever known editor is
 * on top of the stack. Going back asks for confirmation only when that editor reports changed
 * data, and a RefreshTitleEnableEvent from the event bus switches the save button on or off.
 */
package com.cm.sjy.ui.users.v3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.base.V3AppActivity;
import com.cm.sjy.dialog.NormalListDialog;
import com.cm.sjy.protocol.Member;
import com.cm.sjy.ui.device.manager.dm.EditNameFragment;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class EditNameActivity extends V3AppActivity {


    @ViewInject(R.id.txt_right)
    protected TextView txt_right;
    @ViewInject(R.id.txt_title)
    protected TextView txt_title;


    BaseSupportFragment fragment;

    /**
     * Sets the "group" and "member" extras; initFragments uses the presence of "member" to choose
     * the remark-and-group editor.
     */
    public static void startActivityEditMarkAndGroup(Activity activity, ArrayList<String> groupList, Member member) {
        Intent intent = new Intent(activity, EditNameActivity.class);
        intent.putStringArrayListExtra("group", groupList);
        intent.putExtra("member", member);
        activity.startActivity(intent);
    }

    /**
     * Carries what the plain name editor needs. initFragments falls back to minLength 1, maxLength
     * Integer.MAX_VALUE, type 1 and gid 0 when an extra is missing.
     */
    public static void startActivity(Activity activity, int minLength, int maxLength, int type, String text, int gid) {
        Intent intent = new Intent(activity, EditNameActivity.class);
        intent.putExtra("minLength", minLength);
        intent.putExtra("maxLength", maxLength);
        intent.putExtra("type", type);
        intent.putExtra("gid", gid);
        intent.putExtra("text", text);
        activity.startActivity(intent);
    }

    @Override
    protected void initView() {
        // Full-screen immersive bar with dark status text; the layout's top_view reserves the
        // status bar area.
        ImmersionBar.with(this).statusBarView(R.id.top_view).navigationBarColor(R.color.white).fullScreen(true).statusBarDarkFont(true).addTag("EditNameActivity").init();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_edit_name;
    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Only the "member" extra selects the mode, so an intent built by startActivity, which
        // never sets it, always takes the else branch.
        if (intent.hasExtra("member")) {
            txt_title.setText(R.string.remark_and_group);
            final Member member = (Member) getIntent().getSerializableExtra("member");
            final ArrayList<String> groupArrayList = intent.getStringArrayListExtra("group");
            fragment = EditMarkNameAndGroupFragment.newInstance(member, groupArrayList);
        } else {
            int type = intent.getIntExtra("type", 1);
            // Only type 6 changes the title here; other types keep the layout's title unless a
            // fragment calls setTitle.
            if (type == 6) {
                txt_title.setText(R.string.group_name_v3);
            }
            fragment = EditNameFragment.newInstance(intent.getIntExtra("minLength", 1), intent.getIntExtra("maxLength", Integer.MAX_VALUE), type, intent.getStringExtra("text"), intent.getIntExtra("gid", 0));
        }
        loadRootFragment(fragment);
    }

    @Event(R.id.image_left)
    private void onClickLeft(View view) {
        // Uses the top fragment rather than the field, so a fragment pushed above the root, such
        // as EditGroupFragment, is the one asked about changes.
        BaseSupportFragment fragment = (BaseSupportFragment) getTopFragment();
        if (fragment instanceof EditMarkNameAndGroupFragment) {
            if (!((EditMarkNameAndGroupFragment) fragment).isChangeData()) {
                onBackPressedSupport();
                return;
            }
        }
        // Any other top fragment, EditNameFragment included, passes both checks and always gets
        // the dialog.
        if (fragment instanceof EditGroupFragment) {
            if (!((EditGroupFragment) fragment).isChangeData()) {
                onBackPressedSupport();
                return;
            }
        }

        // Confirmation dialog: Save calls saveData, while the "not save" cancel button pops back
        // without saving.
        new NormalListDialog(this, new NormalListDialog.OnDialogListener() {
            @Override
            public void onItemClick(int position) {
                // Position 0 is the single Save entry appended in datas; saving does not itself
                // pop anything here.
                if (position == 0) {
                    saveData();
                }
            }

            @Override
            public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> beanList) {
                beanList.add(new NormalListDialog.BottomActionPopBean(MethodUtils.getString(R.string.string_save), "").setActionNameColor(R.color.dialog_item_color_1));
                return super.datas(beanList);
            }

            @Override
            public NormalListDialog.BottomActionPopBean title() {
                return new NormalListDialog.BottomActionPopBean(MethodUtils.getString(R.string.save_change), MethodUtils.getString(R.string.save_change_tip));
            }

            @Override
            public String cancleTxt() {
                return getStr(R.string.string_not_save);
            }

            @Override
            public void onCancle() {
                super.onCancle();
                onBackPressedSupport();
            }
        }).show();
    }

    @Event(R.id.txt_right)
    private void onClickRight(View view) {
        saveData();
    }

    /**
     * When the top fragment is none of the three editor types, nothing happens.
     */
    private void saveData() {
        BaseSupportFragment fragment = (BaseSupportFragment) getTopFragment();
        if (fragment instanceof EditNameFragment) {
            ((EditNameFragment) fragment).toComplete();
        } else if (fragment instanceof EditMarkNameAndGroupFragment) {
            ((EditMarkNameAndGroupFragment) fragment).toComplete();
        } else if (fragment instanceof EditGroupFragment) {
            ((EditGroupFragment) fragment).toComplete();
        }
    }


    /**
     * Runs on the main thread so the view can be touched directly; lets the active fragment enable
     * or disable the save button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshTitleEnableEvent(RefreshTitleEnableEvent event) {
        txt_right.setEnabled(event.isRightEnable());
    }

    /**
     * Overridden so that fragments calling setTitle(int) change the custom txt_title view instead
     * of the window title.
     */
    @Override
    public void setTitle(int resId) {
        txt_title.setText(resId);
    }
}
