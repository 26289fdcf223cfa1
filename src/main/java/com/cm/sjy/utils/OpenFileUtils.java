/*
 * Opens a local file in a viewer. For type "0", a file BookerReader supports opens in FBReader
 * once storage permission is granted. Otherwise a file TbsFileFragment can handle goes to
 * TbsFileActivity. Every other case falls back to CMSystemMethodUtils.previewFile. The progress
 * dialog started for type "0" is stopped on each of its paths, including a refused permission.
 */
package com.cm.sjy.utils;

import com.cm.sjy.base.AllActivity;
import com.cm.sjy.ui.remote.browser.tbs.TbsFileActivity;
import com.cm.sjy.ui.remote.browser.tbs.TbsFileFragment;
import com.zenvovel.supports.BookerReader;

import java.io.File;

import me.yokeyword.fragmentation.SupportActivity;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.book.Bookmark;
import org.xutils.x;

/**打开文件*/
public class OpenFileUtils {
    SupportActivity context;

    public OpenFileUtils(SupportActivity context) {
        this.context=context;
    }

    public void openFile(final File file, String type){

        if (type!=null && type.equals("0")){


            PDialogUtil.startProgress(context);
            // The support check is made on the lowercased absolute path.
            if(BookerReader.isSupport(file.getAbsoluteFile().toString().toLowerCase())){
                // Permission is requested from AllActivity's top activity rather than the stored
                // context, and openFile returns at once; FBReader opens later from the callback,
                // posted through x.task().
                XXPermissionsHelper.permissionsStorageAll(AllActivity.getTopActivity(), isAllow -> {
                    if(isAllow){
                        x.task().post(new Runnable() {
                            @Override
                            public void run() {
                                FBReader.openBook(context, file.getAbsolutePath(), (Bookmark) null);
                                PDialogUtil.stopProgress();
                            }
                        });
                    }else{
                        PDialogUtil.stopProgress();
                    }
                });
                return;

            }else{
                if(TbsFileFragment.canUsedTbs(file.getAbsolutePath())){
                    TbsFileActivity.show(context, file.getAbsolutePath());
                    PDialogUtil.stopProgress();
                    return;
                }
                PDialogUtil.stopProgress();
            }
        }

        // Also reached for type "0" files that neither FBReader nor TBS can open; the progress
        // dialog started above is stopped before reaching this point.
        CMSystemMethodUtils.previewFile(context, file);
    }

    public void onResume() {
    }
    public void onDetach() {

    }
}
