/*
 * Hosts the contact backup screens: an optional "className" extra picks CBackUpSetOpenFm or
 * CBackUpSetFm as the root fragment, and anything else falls back to CMainFm. A static helper asks
 * for contacts permission and reports the result through the CheckRxPermissionsBack callbacks.
 */
package com.cm.sjy.ui.backup.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.cm.sjy.base.V3AppActivity;
import com.cm.sjy.utils.XXPermissionsHelper;

public class ContactMainActivity extends V3AppActivity {

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, ContactMainActivity.class));
    }

    /**
     * The class name travels as the "className" extra and is read back in initFragments.
     */
    public static void startActivity(Context context, String className) {
        Intent intent = new Intent(context, ContactMainActivity.class);
        intent.putExtra("className", className);
        context.startActivity(intent);
    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        super.initFragments(savedInstanceState);
        // With no extra the value is null, equals fails, and CMainFm becomes the root.
        if (CBackUpSetOpenFm.class.getName().equals(getIntent().getStringExtra("className"))) {
            loadRootFragment(CBackUpSetOpenFm.newInstance());
        } else if (CBackUpSetFm.class.getName().equals(getIntent().getStringExtra("className"))) {
            loadRootFragment(CBackUpSetFm.newInstance());
        } else {
            loadRootFragment(CMainFm.newInstance());
        }
    }

    /**
     * On grant onSuccess is called; on denial error is called only if the callback also implements
     * CheckRxPermissionsError, otherwise nothing happens.
     */
    public static void checkContactRxPermissions(FragmentActivity activity, CheckRxPermissionsBack back) {
        XXPermissionsHelper.permissionsContact(activity, new XXPermissionsHelper.OnPermissionBack() {
            @Override
            public void hasPermission() {
                back.onSuccess();
            }

            @Override
            public void noPermission(boolean hasShow) {
                if (back instanceof CheckRxPermissionsError) {
                    ((CheckRxPermissionsError) back).error();
                }
            }
        }, true);
    }

    public interface CheckRxPermissionsBack {
        void onSuccess();
    }

    /**
     * Implementing this instead of the base interface opts in to being told about a denied
     * permission.
     */
    public interface CheckRxPermissionsError extends CheckRxPermissionsBack {
        void error();
    }

}
