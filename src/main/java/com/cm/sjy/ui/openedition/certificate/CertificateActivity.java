/*
 * Opens a screen whose root fragment is CertificateListFm; startActivity launches it from any
 * Context, and initFragments loads that list after the base class has set up its fragments.
 */
package com.cm.sjy.ui.openedition.certificate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cm.sjy.base.V3AppActivity;

public class CertificateActivity extends V3AppActivity {

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, CertificateActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return super.getContentView();
    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        super.initFragments(savedInstanceState);
        loadRootFragment(CertificateListFm.newInstance());
    }
}
