package com.cm.sjy.dialog.bottomsheet;

import android.content.Intent;
import android.os.Bundle;

import com.cm.sjy.base.BaseSupportActivity;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.event.SMoveEvent;
import com.cm.sjy.event.SelectObjLabelEvent;
import com.cm.sjy.ui.label.SelectLabelFragment;
import com.cm.sjy.ui.photoalbum.AddImgToAlbumFindAllFragment;
import com.cm.sjy.ui.upload.UploadToDirFragment;
import com.cm.sjy.ui.upload.UploadToExtermalDirFragment;
import com.cm.sjy.ui.upload.disk.RemoteFileForDiskContentFragment;
import com.cm.sjy.ui.upload.external.ExprotFragment;
import com.cm.sjy.ui.upload.smove.SMoveFragment;
import com.cm.sjy.utils.Constants;
import com.cm.weixiangji.R;

import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.SupportFragment;

/**
 * Pickers that come up from the bottom: choosing a disk, a target folder for an upload, copy or
 * move, labels, an album, or the device to export to. The page and its arguments travel as
 * intent extras. A picker page that opens the next step with isNewPage false keeps it in the same
 * stack, so back goes to the previous step.
 */
public class BottomSheetActivity extends BaseSupportActivity {

    private static final String PAGE = "BOTTOM_SHEET_PAGE";
    private static final String PAGE_CHOOSE_DISK = "CHOOSE_DISK";
    private static final String PAGE_UPLOAD_TO_DIR = "UPLOAD_TO_DIR";
    private static final String PAGE_SMOVE = "SMOVE";
    private static final String PAGE_LABLE = "LABLE";
    private static final String PAGE_ADD_ALBUM = "ADD_ALBUM";
    private static final String PAGE_EXPORT = "EXPORT";

    /**
     * Disk list; "showType" of the bundle says what the chosen disk is for.
     */
    public static void startChooseDisk(SupportActivity activity, Bundle bundle) {
        start(activity, PAGE_CHOOSE_DISK, bundle, true);
    }

    /**
     * Folder to upload or copy into; "uploadDirType" 1, 2 or 5 (U disk, SD card, samba) opens the
     * folders of that external storage, otherwise the folders of the device disk. A "root" request
     * that names no storage yet first offers the storages to choose from (the device's own files and
     * the external storages the move event allows).
     */
    public static void startUploadToDir(SupportActivity activity, Bundle bundle) {
        startUploadToDir(activity, bundle, true);
    }

    public static void startUploadToDir(SupportActivity activity, Bundle bundle, boolean isNewPage) {
        start(activity, PAGE_UPLOAD_TO_DIR, bundle, isNewPage);
    }

    /**
     * Folder to move the files of the "DATA" event into.
     */
    public static void startSMove(SupportActivity activity, Bundle bundle) {
        startSMove(activity, bundle, true);
    }

    public static void startSMove(SupportActivity activity, Bundle bundle, boolean isNewPage) {
        start(activity, PAGE_SMOVE, bundle, isNewPage);
    }

    /**
     * Labels for the "LABEL_EVENT" of the bundle.
     */
    public static void startLable(SupportActivity activity, Bundle bundle) {
        start(activity, PAGE_LABLE, bundle, true);
    }

    /**
     * Album to add the files to; "ALBUM_MODEL" may name the album shown first.
     */
    public static void startAddAlbum(SupportActivity activity, Bundle bundle) {
        start(activity, PAGE_ADD_ALBUM, bundle, true);
    }

    /**
     * External storage to export to.
     */
    public static void startExportPage(SupportActivity activity) {
        start(activity, PAGE_EXPORT, new Bundle(), true);
    }

    private static void start(SupportActivity activity, String page, Bundle bundle, boolean isNewPage) {
        if (!isNewPage && activity instanceof BottomSheetActivity) {
            activity.start(createFragment(page, bundle));
            return;
        }
        Intent intent = new Intent(activity, BottomSheetActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra(PAGE, page);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_bottom_in, R.anim.null_anim);
    }

    private static SupportFragment createFragment(String page, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        ClassficationBean bean = (ClassficationBean) bundle.getSerializable("getFileListFromClassType");
        if (bean == null) {
            bean = new ClassficationBean();
        }
        SMoveEvent event = (SMoveEvent) bundle.getSerializable("DATA");
        switch (page) {
            case PAGE_UPLOAD_TO_DIR:
                int uploadDirType = bundle.getInt("uploadDirType", 0);
                if (uploadDirType == 1 || uploadDirType == 2 || uploadDirType == 5) {
                    return UploadToExtermalDirFragment.newInstance(bean, event, uploadDirType,
                            bundle.getString("filePath"), bundle.getBoolean("root", true));
                }
                if (bundle.getBoolean("root", false) && !bundle.containsKey(RemoteFileForDiskContentFragment.SHOW_TYPE)) {
                    bundle.putInt(RemoteFileForDiskContentFragment.SHOW_TYPE, RemoteFileForDiskContentFragment.FIRST_SELECT_DISK);
                    return RemoteFileForDiskContentFragment.newInstance(bundle);
                }
                return UploadToDirFragment.newInstance(bean, event, bundle.getString("diskSerial"),
                        bundle.getString("diskName"), bundle.getString("diskSn"));
            case PAGE_SMOVE:
                if (event != null && event.mEventDiskStatus == Constants.MoveEventDiskStatus.MOVE_GROUP_FILE_TO_GROUP) {
                    // A move inside a group: the group's folders, the group handed on with the chosen one.
                    event.isChooseGroupFileAction = true;
                    return UploadToDirFragment.newInstance(bean, event);
                }
                return SMoveFragment.newInstance(bean, event, bundle.getString("diskSerial"));
            case PAGE_LABLE:
                // The picker is the whole page, so closing it closes the activity.
                return SelectLabelFragment.newInstanceClosePage(bean, (SelectObjLabelEvent) bundle.getSerializable("LABEL_EVENT"));
            case PAGE_ADD_ALBUM:
                return AddImgToAlbumFindAllFragment.newInstance(bundle.getSerializable("ALBUM_MODEL"));
            case PAGE_EXPORT:
                return ExprotFragment.newInstance();
            case PAGE_CHOOSE_DISK:
            default:
                return RemoteFileForDiskContentFragment.newInstance(bundle);
        }
    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        super.initFragments(savedInstanceState);
        String page = getIntent().getStringExtra(PAGE);
        if (page == null) {
            finish();
            return;
        }
        Bundle bundle = getIntent().getExtras();
        bundle.remove(PAGE);
        loadRootFragment(createFragment(page, bundle));
    }

    @Override
    protected void initView() {
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.null_anim, R.anim.push_bottom_out);
    }
}
