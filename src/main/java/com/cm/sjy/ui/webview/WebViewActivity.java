/*
 * Shows one web page in a fragment built from the launching intent's type, URL and title extras.
 * For type 2006 it also shows a feedback bar whose buttons open a two-entry contact dialog or open
 * this activity again with type 2013. The static handleWebviewDir runs on Android P or later: it
 * gives each non-main process its own WebView data directory suffix, then checks that directory's
 * webview_data.lock and deletes and recreates the file when it can't be locked or opened. Failures
 * in that path are only printed.
 */
package com.cm.sjy.ui.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.cm.sjy.base.V3AppActivity;
import com.cm.sjy.dialog.NormalListDialog;
import com.cm.sjy.ui.more.about.AboutContentFragment;
import com.cm.sjy.utils.CMOsUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class WebViewActivity extends V3AppActivity {

    @ViewInject(R.id.feeback_layout)
    View feeback_layout;

    WebFragment webFragment;

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        super.initFragments(savedInstanceState);
        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        // Copies the three launch extras into the fragment's arguments under the same keys; the
        // type defaults to 2001 when absent, while URL and title stay null if not supplied.
        bundle.putInt("WEB_VIEW", intent.getIntExtra("WEB_VIEW", 2001));
        bundle.putString("WEB_VIEW_URL", intent.getStringExtra("WEB_VIEW_URL"));
        bundle.putString("WEB_VIEW_TITLE", intent.getStringExtra("WEB_VIEW_TITLE"));
        webFragment = WebFragment.getInstance(bundle);
        loadRootFragment(webFragment);
    }

    public String getFirstInitUrl() {
        return getIntent().getStringExtra("WEB_VIEW_URL");
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_v3_base_webview;
    }


    @Override
    protected void initView() {
        super.initView();
        int webType = getIntent().getIntExtra("WEB_VIEW", 2001);
        if (webType == 2006) {
            feeback_layout.setVisibility(View.VISIBLE);
        }

    }

    @Event(value = {R.id.btn_lxke, R.id.btn_yjfk})
    private void onClick(View v){
        // Drops the click when ViewClickUtil reports it as a quick repeat on this view id.
        if (ViewClickUtil.isFastDoubleClick(v.getId())) {
            return;
        }
        if (v.getId() == R.id.btn_lxke) {
            showDialog();
        } else if (v.getId() == R.id.btn_yjfk) {
            // Starts a new instance of this activity with type 2013 and no URL or title extras.
            Intent intent = new Intent(this.context, WebViewActivity.class);
            intent.putExtra("WEB_VIEW", 2013);
            this.context.startActivity(intent);
        }
    }

    private void showDialog() {
        NormalListDialog normalListDialog = new NormalListDialog(WebViewActivity.this, new NormalListDialog.OnDialogListener() {

            @Override
            public void onItemClick(int position) {
                // Positions follow the order of entries added in datas: 0 is the first (jumpQQ,
                // with a toast when it returns false), 1 is the second (CMOsUtils.call).
                if (position == 0) {
                    boolean jumpResult = AboutContentFragment.jumpQQ(WebViewActivity.this);
                    if (!jumpResult) {
                        showToast(R.string.no_qq_client);
                    }
                } else if (position == 1) {
                    CMOsUtils.call(WebViewActivity.this);
                }
            }

            @Override
            public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> list) {
                list.add(new NormalListDialog.BottomActionPopBean(getString(R.string.customer_service_qq) + " " + getString(R.string.customer_service_qq_num)).setActionNameColor(R.color.base_blue));
                list.add(new NormalListDialog.BottomActionPopBean(getString(R.string.customer_service_call) + " " + getString(R.string.customer_service_phone_num)).setActionNameColor(R.color.base_blue));
                return super.datas(list);
            }
        });
        normalListDialog.show();
    }

    public static void handleWebviewDir(Context context) {
        // WebView.setDataDirectorySuffix exists only from API 28, so older versions skip both the
        // suffix and the lock check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        String processName = CMOsUtils.getProcessName(context, android.os.Process.myPid());
        // setDataDirectorySuffix throws once a WebView has already been used in this process; the
        // Throwable catch below only prints such failures.
        try {
            String suffix = "";
            // Any process whose name differs from the package name gets its own directory,
            // including a null or empty name, which falls back to the package name. For a process
            // named p:remote the suffix is _p:remote, so the lock path ends in
            // app_webview_p:remote/webview_data.lock; the main process keeps app_webview.
            if (!TextUtils.equals(context.getPackageName(), processName)) {//判断不等于默认进程名称
                if (TextUtils.isEmpty(processName)) {
                    processName = context.getPackageName();
                }
                //给webview 安装 目录设置后缀
                WebView.setDataDirectorySuffix(processName);
                suffix = "_" + processName;
            }
            tryLockOrRecreateFile(context, suffix);
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    //清除错误文件
    private static void tryLockOrRecreateFile(Context context, String suffix) {
        boolean delete;
        String path = context.getDataDir().getAbsolutePath() + "/app_webview" + suffix + "/webview_data.lock";
        System.out.println("handleWebviewDir:" + path);
        File file = new File(path);
        if (file.exists()) {
            FileLock fileLock = null;
            try {
                RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
                FileChannel channel = randomAccessFile.getChannel();
                // tryLock returns null when another process holds the lock, and then the file is
                // deleted and recreated empty; a lock obtained here is released at once.
                fileLock = channel.tryLock();
                if (fileLock != null) {
                    fileLock.close();
                } else {
                    delete = file.delete();
                    createFile(file, delete);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                // On an exception the file is deleted if still present, and recreated only when
                // that delete succeeded.
                delete = file.exists() && file.delete();
                createFile(file, delete);
            }
        }
    }

    private static void createFile(File file, boolean need) {
        try {
            if (need) {
                if (!file.exists()) {
                    file.createNewFile();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
