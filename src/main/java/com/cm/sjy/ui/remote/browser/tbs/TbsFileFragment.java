/*
 * Shows a document in a TbsReaderView when the TBS engine accepts its extension. Otherwise it
 * hands the file to the system previewer and closes the host activity. newInstance passes the path
 * in as the "filePath" argument. initView builds the reader, prepares its temp folder, and then
 * either opens the file or falls back. onDestroy stops the reader. getFileType and canUsedTbs are
 * static helpers that sort a path by its extension.
 */
package com.cm.sjy.ui.remote.browser.tbs;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.cm.sjy.base.BackFragment;
import com.cm.sjy.utils.CMSystemMethodUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;
import com.tencent.mm.opensdk.utils.Log;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;

import org.xutils.view.annotation.ViewInject;

/**
 * 腾讯内核打开文件Fragment
 */
public class TbsFileFragment extends BackFragment {
    @ViewInject(R.id.tab_reader_view)
    RelativeLayout mTbsReaderView_layout;

    TbsReaderView mTbsReaderView;

    public static TbsFileFragment newInstance(String filePath) {
        Bundle bundle = new Bundle();
        bundle.putString("filePath", filePath);
        TbsFileFragment fragment = new TbsFileFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns the text after the last dot. A null or empty path, or one without a dot, gives "".
     * For example, "docs/report.v2.PDF" gives "PDF", and a name ending in a dot gives "".
     */
    public static String getFileType(String paramString) {
        String str = "";
        if (TextUtils.isEmpty(paramString)) {
            Log.d("TAG", "paramString---->null");
            return str;
        }
        Log.d("TAG", "paramString:" + paramString);
        int i = paramString.lastIndexOf('.');
        if (i <= -1) {
            Log.d("TAG", "i <= -1");
            return str;
        }
        str = paramString.substring(i + 1);
        Log.d("TAG", "paramString.substring(i + 1)------>" + str);
        return str;
    }

    /**
     * The comparison is case-sensitive, so "PDF" from getFileType gives false here. Only the nine
     * lowercase extensions listed return true.
     */
    public static boolean canUsedTbs(String filePath) {
        String type = getFileType(filePath);
        if (!TextUtils.isEmpty(type)) {
            if (type.equals("doc") || type.equals("docx") || type.equals("ppt") || type.equals("pptx") ||
                    type.equals("xls") || type.equals("xlsx") || type.equals("pdf") ||
                    type.equals("txt") || type.equals("epub")) {    //TBS文档导航，当前支持格式：doc, docx, ppt, pptx, xls, xlsx, pdf，txt，epub。
                return true;
            }
        }
        return false;
    }


    @Override
    protected void initView() {
        String filePath = getArguments().getString("filePath");

        //设置回调接口
        mTbsReaderView = new TbsReaderView(context, new TbsReaderView.ReaderCallback() {

            /**
             * TBS功能回调，此处不做处理
             */
            @Override
            public void onCallBackAction(Integer arg0, Object arg1, Object arg2) {
            }
        });

        // The reader view fills its container in both directions.
        RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mTbsReaderView_layout.addView(mTbsReaderView, localLayoutParams);

        if (!TextUtils.isEmpty(filePath)) {
            //必要，用于放TBS内核产生的预览图片的缓存目录，注：该文件夹必须先手动创建(否则下面调用preOpen()方法会返回false)
            String bsReaderTemp = "/storage/emulated/0/TbsReaderTemp";
            File mBsReaderTempFile = new File(bsReaderTemp);
            // A failed mkdir is only logged, and preOpen below still decides whether the file
            // opens.
            if (!mBsReaderTempFile.exists()) {
                Log.d(TAG, "准备创建/storage/emulated/0/TbsReaderTemp！！");
                boolean mkdir = mBsReaderTempFile.mkdir();
                if (!mkdir) {
                    Log.e(TAG, "创建/storage/emulated/0/TbsReaderTemp失败！！！！！");
                }
            }
            //使用前需要检查是否支持打开该格式文档，不支持则交给系统预览
            if (mTbsReaderView.preOpen(getFileType(filePath), false)) {
                //打开文档
                Bundle bundle = new Bundle();
                bundle.putString("filePath", filePath);
                // tempPath is the external storage root plus the same TbsReaderTemp folder name
                // prepared above.
                bundle.putString("tempPath", Environment.getExternalStorageDirectory() + "/" + "TbsReaderTemp");
                mTbsReaderView.openFile(bundle);
            } else {
                CMSystemMethodUtils.previewFile(context, new File(filePath));
                // After the system preview is started, the host activity is finished so no empty
                // reader screen stays behind.
                _mActivity.finish();
            }
        } else {
            // An empty path cannot be opened, so a failure toast is shown and the activity closes.
            MethodUtils.showToast(context, R.string.open_file_fail);
            _mActivity.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mTbsReaderView is only assigned in initView, so it is null if that method never ran.
        if (mTbsReaderView != null) {
            mTbsReaderView.onStop();
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_file_display;
    }
}
