/*
 * Shows a full-width prompt about automatic backup. Confirming turns on automatic upload over
 * Wi-Fi LAN and automatic contact backup in the shared device settings. Declining only closes the
 * dialog, and the back key cannot close it.
 */
package com.cm.sjy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.blankj.utilcode.util.LogUtils;
import com.cm.sjy.data.source.local.setting.DeviceSettingConfig;
import com.cm.sjy.data.source.local.setting.DeviceSettingManager;
import com.cm.weixiangji.R;

public class BackupTipDialog extends Dialog {
    private Context context;

    public BackupTipDialog(Context context) {
        super(context, R.style.FullScreenBaseDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_backup_tip);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(lp);
        // Reads the current config, sets both flags and writes it back through the same manager,
        // so every other setting in the config keeps its value.
        this.findViewById(R.id.btn_ok).setOnClickListener(v -> {
            this.dismiss();
            DeviceSettingConfig config = DeviceSettingManager.getInstance().getConfig();
            config.wifiLanAutoUpload = true;
            config.autoBakupContacts = true;
            DeviceSettingManager.getInstance().updateConfig(config);
            LogUtils.d("开启自动Wifi下自动备份以及自动备份通讯录");
        });
        this.findViewById(R.id.txt_no_start).setOnClickListener(v -> {
            this.dismiss();
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Returning true consumes the back key, so the user has to choose one of the two
            // buttons to leave the dialog.
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
