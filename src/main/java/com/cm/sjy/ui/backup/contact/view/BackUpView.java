/*
 * A full-screen progress overlay for one contact backup or restore run, whose work is done by
 * BackUpViewRunHelper. The activity-taking constructor inflates the layout, injects the annotated
 * views and shows a label at 0 with a spinning sync icon. start() saves the caller's RunResult and
 * launches the backup 500 ms later, while restore() launches at once with the listener it is
 * given. Helper progress callbacks go through refreshProgress to the ring and label, and success
 * or failure goes to the caller's RunResult.
 */
package com.cm.sjy.ui.backup.contact.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.sjy.base.BaseSupportActivity;
import com.cm.sjy.ui.backup.contact.BackUpViewRunHelper;
import com.cm.sjy.ui.backup.contact.cp.GetBakDataResponse;
import com.cm.sjy.utils.AnimHelper;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.widget.RoundProgressBar;
import com.cm.weixiangji.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BackUpView extends FrameLayout {
    private static final String TAG = "BackUpView---";
    /**
     * Fixed at construction; it selects the restore or backup label strings, and for restore it
     * calls setSweepAngle(false) on the ring.
     */
    private boolean isRestoreAction = false;
    @ViewInject(R.id.cbackup_run)
    TextView cbackup_run;
    @ViewInject(R.id.cbackup_run_hint)
    TextView cbackup_run_hint;
    @ViewInject(R.id.progressBar)
    RoundProgressBar progressBar;
    @ViewInject(R.id.sync)
    ImageView sync;

    public interface RunResult {
        public void success();

        public void fail(boolean isTokenError);
    }

    /**
     * Set by start() and read by the backup callbacks, so start must come before backupContacts
     * for success or fail to reach a listener.
     */
    RunResult runResult;

    /**
     * A new helper replaces this on every backup or restore call.
     */
    BackUpViewRunHelper backUpAllLogic;

    public BackUpView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    BaseSupportActivity activity;

    public BackUpView(Context context, boolean isRestoreAction, BaseSupportActivity activity) {
        super(context);
        this.activity = activity;
        this.isRestoreAction = isRestoreAction;
        init(context);
    }


    public BackUpView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void init(Context context) {
        inflate(context, R.layout.view_cbackup_main_run, this);
        // Consume clicks so they don't reach the views underneath
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Injection runs after inflate so the ids exist in this view's tree, and before
        // createView, which dereferences the injected fields.
        x.view().inject(this);

        createView();
    }

    public void createView()
    {
        progressBar.setProgress(0L);
        if (isRestoreAction) {
            cbackup_run.setText(MethodUtils.getString(R.string.c_backup_contact_resotre_run,0));
            cbackup_run_hint.setText(R.string.c_backup_contact_resotre_runtips);
            progressBar.setSweepAngle(false);
        } else {
            cbackup_run.setText(MethodUtils.getString(R.string.c_backup_contact_main_run,0));
            cbackup_run_hint.setText(R.string.c_backup_contact_main_runtips);
        }
        Animation rotateAnimation = AnimHelper.createRotateAnimation(1000);
        sync.startAnimation(rotateAnimation);
    }
    /**
     * FLAG is not read; the backup runs on the xUtils task scheduler after a 500 ms delay.
     */
    public void start(int FLAG, RunResult runResult) {
        LogUtils.d(TAG, "start");
        this.runResult = runResult;
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                backupContacts();
            }
        }, 500);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The null check covers views built through the XML constructors, where init never ran and
        // sync stays null.
        if (sync != null) {
            sync.clearAnimation();
        }
    }

    /**
     * The long is cast to int for the ring and formatted unchanged into the label, so a helper
     * value of 42 sets the ring to 42 and formats 42 into the run string. Exceptions are logged
     * and swallowed, so a failed update does not break the helper's callback chain.
     */
    protected void refreshProgress(final long progress) {
        try {
            System.out.println("progress:" + progress);
            progressBar.setProgress((int)progress);
            if (isRestoreAction) {
                cbackup_run.setText(MethodUtils.getString(R.string.c_backup_contact_resotre_run,progress));
            } else {
                cbackup_run.setText(MethodUtils.getString(R.string.c_backup_contact_main_run,progress));
            }
        }catch (Exception e)
        {
            LogUtils.e(e.toString());
        }
    }
    public void backupContacts(){
        backUpAllLogic = new BackUpViewRunHelper();
        backUpAllLogic.setActivity(activity);
        backUpAllLogic.setContactRunResult(new BackUpViewRunHelper.ContactRunResult() {
            @Override
            public void progress(int value) {
                refreshProgress(value);
            }

            @Override
            public void success() {
                runResult.success();
            }

            @Override
            public void fail(boolean isTokenError) {
                runResult.fail(isTokenError);
            }
        });
        backUpAllLogic.backupContacts();
    }
    /**
     * This uses its own listener parameter, not the field, so start() is not needed before a
     * restore.
     */
    public void restore(GetBakDataResponse.BakListEntity entity,RunResult runResult) {
        backUpAllLogic = new BackUpViewRunHelper();
        backUpAllLogic.setActivity(activity);
        backUpAllLogic.setContactRestoreRunResult(new BackUpViewRunHelper.ContactRestoreRunResult() {
            @Override
            public void progress(int value) {
                refreshProgress(value);
            }

            @Override
            public void success() {
                runResult.success();
            }

            @Override
            public void fail(boolean isTokenError) {
                runResult.fail(isTokenError);
            }
        });
        backUpAllLogic.restore(entity);
    }
    public String getString(int id) {
        return  MethodUtils.getString(id);
    }


    public void showToast(String msg) {
        MethodUtils.showToast(activity, msg);
    }
}
