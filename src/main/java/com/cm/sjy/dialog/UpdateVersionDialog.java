/*
 * Shows a full-width dialog that tells of a new app version and offers two buttons. Each button
 * closes the dialog first and then calls update or cancel on the callback given to the
 * constructor.
 */
package com.cm.sjy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cm.sjy.model.VersionModel;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

/**
 * Tells of a new app version and asks whether to download it now.
 */
public class UpdateVersionDialog extends Dialog {

    private final VersionModel versionModel;
    /**
     * May be null; the buttons then only close the dialog.
     */
    private final UpdateVersion updateVersion;

    public UpdateVersionDialog(Context context, VersionModel versionModel, UpdateVersion updateVersion) {
        super(context, R.style.FullScreenBaseDialog);
        this.versionModel = versionModel;
        this.updateVersion = updateVersion;
        // Only a tap outside is blocked here; a back-key cancel still closes the dialog and calls
        // neither callback method.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confire_pop);

        // Runs after setContentView, so the window takes the full screen width while its height
        // follows the content.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);

        // Any exception here, such as from a null versionModel, is only logged, and the dialog
        // stays up with whatever was set before it.
        try {
            TextView txtTitle = findViewById(R.id.txt_title);
            TextView txtContent = findViewById(R.id.txt_content);
            TextView btnUpdate = findViewById(R.id.btn_update);
            TextView btnNoUpdate = findViewById(R.id.btn_no_update);
            txtTitle.setText(R.string.app_update);
            // The version name is put into the resource string with String.format.
            txtContent.setText(String.format(MethodUtils.getString(R.string._1_s_app_version_name), versionModel.getVersion_name()));
            btnUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (updateVersion != null) {
                        updateVersion.update();
                    }
                }
            });
            btnNoUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (updateVersion != null) {
                        updateVersion.cancel();
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * Each button click calls exactly one of these, after dismiss().
     */
    public interface UpdateVersion {
        void update();

        void cancel();
    }
}
