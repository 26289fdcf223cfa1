/*
 * Lets the user pick phone files to upload, or a single photo as a head image, and hands the
 * choice to a FilesContract presenter. The presenter loads the data and calls back one of three
 * views: a four-column grid for head images, a tab pager of FilesChildFragment pages for photos
 * and videos, or a plain list for other types and folders. Selections are kept in listSelect for
 * list entries, in the static dirActionSelects for folder-type entries shared with nested pages,
 * and in FilesChildFragment.listSelect for the pager. The upload target starts from the class
 * bean, can be changed through DiskAndDirChoose, and is read back by the presenter through the
 * getters.
 */
package com.cm.sjy.ui.upload.files;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cm.sjy.base.BackFragment;
import com.cm.sjy.base.BaseSupportActivity;
import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.base.FPAdapter;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.BucketBean;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.XPhoto;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.event.sticky.SDirEvent;
import com.cm.sjy.ui.remote.action.DiskAndDirChoose;
import com.cm.sjy.ui.upload.files.adapter.SelectUploadFileAdapter;
import com.cm.sjy.ui.upload.files.adapter.SelectUploadPicAdapter;
import com.cm.sjy.utils.CMItemDecUtils;
import com.cm.sjy.utils.CheckUtils;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.widget.MultiStateView;
import com.cm.sjy.widget.NoBugGridLayoutManager;
import com.cm.sjy.widget.ViewPagerNoSlide;
import com.cm.weixiangji.R;
import com.gaohui.xtablayout.XTabLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 手机空间文件选择：照片/视频分三页(未备份、已备份、全部)，其它类型为文件列表，文件夹类型(25)可逐级进入目录；
 * 底部选择上传位置后创建上传任务。选择头像时只显示照片，点一张即返回其路径。
 */
public class FilesFragment extends BackFragment implements FilesContract.View {

    /**
     * 文件夹模式下选中的目录和文件(按路径)，进入子目录的新页面也共用，所以是静态的
     */
    private static final LinkedHashMap<String, XPhoto> dirActionSelects = new LinkedHashMap<>();

    /**
     * Looks up the exact path string, so the same folder reached from different pages counts once.
     */
    public static boolean isDirActionSelected(String path) {
        return dirActionSelects.containsKey(path);
    }

    /**
     * The map is static and keeps its entries after this page closes, until this is called.
     */
    public static void clearDirActionSelects() {
        dirActionSelects.clear();
    }

    @ViewInject(R.id.txt_right)
    private TextView txt_right;
    @ViewInject(R.id.tabs)
    private XTabLayout mTabLayout;
    @ViewInject(R.id.container)
    private ViewPagerNoSlide mViewPager;
    @ViewInject(R.id.stateview)
    private MultiStateView multiStateView;
    @ViewInject(R.id.recy)
    private RecyclerView recy;
    @ViewInject(R.id.fragment_files_below_layout)
    private LinearLayout fragment_files_below_layout;
    @ViewInject(R.id.fragment_files_folder_value)
    private TextView fragment_files_folder_value;
    @ViewInject(R.id.checkbox_file)
    private CheckBox checkbox_file;
    @ViewInject(R.id.btn_main)
    private Button btn_main;

    private FilesContract.Presenter mPresenter;
    /**
     * Set in initView; newInstance refuses a null bean.
     */
    private ClassficationBean mClassBean;

    /**
     * 非文件夹类型列表中的选中项
     */
    private List<XPhoto> listSelect = new ArrayList<>();
    private SelectUploadFileAdapter mFileAdapter;
    private SelectUploadPicAdapter mPicAdapter;
    /**
     * Becomes true on the first showPages call and stays true; from then on, getSelects and
     * selectAll use the pager's selections instead of the list's.
     */
    private boolean isPagerInit = false;
    /**
     * Mirrors the right-hand label: true while it reads unselect all, so the next tap deselects.
     */
    private boolean isSelectAll = false;

    //上传位置
    private int dirId = 0;
    /**
     * Disk serial of the target; empty when the chosen folder is the root.
     */
    private String uploadDiskSerial;
    /**
     * True when the target is a path on an external device; externalFilePath then holds that path,
     * and dirId is not updated.
     */
    private boolean isExternal = false;
    private String externalFilePath;

    public static FilesFragment newInstance(ClassficationBean classficationBean, BucketBean bucketBean) {
        Bundle args = new Bundle();
        CheckUtils.checkNotNull(classficationBean);
        args.putSerializable("getFileListFromClassType", classficationBean);
        args.putSerializable("DATA", bucketBean);
        FilesFragment fragment = new FilesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_files;
    }

    @Override
    protected void initView() {
        mClassBean = getClassBean();
        setTitle(mClassBean.getClassficationName());
        recy.setLayoutManager(new LinearLayoutManager(context));
        recy.addItemDecoration(CMItemDecUtils.noLineItemDecoration(context));
        // Tabs and pager stay hidden until photos or videos arrive in showPages.
        mTabLayout.setVisibility(View.GONE);
        mViewPager.setVisibility(View.GONE);
        txt_right.setText(R.string.select_all);
        btn_main.setText(R.string.string_upload);
        // Head-image mode hides select-all, the target row and the upload button, and skips
        // initUploadDir, so the upload fields keep their defaults.
        if (mClassBean.isChooseUserHeadImage) {
            // 选择头像：不需要全选和上传位置
            txt_right.setVisibility(View.GONE);
            fragment_files_below_layout.setVisibility(View.GONE);
            btn_main.setVisibility(View.GONE);
        } else {
            initUploadDir();
        }
    }

    /**
     * 默认上传到打开本页时所在的位置(设备目录、外接设备目录)，否则为全部
     */
    private void initUploadDir() {
        // The overwrite checkbox starts from the saved isCover preference, which is true when
        // nothing has been saved.
        checkbox_file.setChecked(WorkApp.getShare().getBoolean("isCover", true));
        dirId = mClassBean.dirId;
        uploadDiskSerial = mClassBean.diskSerial;
        externalFilePath = mClassBean.getPathName();
        isExternal = !StringUtils.isEmpty(externalFilePath);
        // Precedence is: an external path, then a device folder with a name list, then the last
        // disk saved for this device on new-level devices, and otherwise all. Example: with dirId
        // 12 and the name list "/Music", the label shows "Music".
        if (isExternal) {
            fragment_files_folder_value.setText(externalFilePath);
        } else if (dirId != 0 && !StringUtils.isEmpty(mClassBean.classficationNamelist())) {
            fragment_files_folder_value.setText(mClassBean.classficationNamelist().substring(1));
        } else if (WorkApp.getDeviceType() == WorkApp.NEW_LEVEL_DEVICE
                && TextUtils.equals(WorkApp.getDeviceModel().getDeviceId(), WorkApp.getShare().getString("lastDeviceDisk"))) {
            // Falls back to the all label when no disk name was saved.
            String diskName = WorkApp.getShare().getString("diskName");
            fragment_files_folder_value.setText(StringUtils.isEmpty(diskName) ? getStr(R.string.all) : diskName);
        } else {
            fragment_files_folder_value.setText(getStr(R.string.all));
        }
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // mPresenter must already be set through setPresenter, because start() is called here
        // without a null check.
        mPresenter.start();
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // The presenter can still be null if the page becomes visible before setPresenter has run.
        if (mPresenter != null) {
            mPresenter.onSupportVisible();
        }
        // A sub-folder page may have changed the shared folder selection.
        if (mFileAdapter != null) {
            mFileAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setPresenter(FilesContract.Presenter presenter) {
        mPresenter = CheckUtils.checkNotNull(presenter);
    }

    @Override
    public boolean isActive() {
        // Callbacks posted to the main thread check this before touching the UI.
        return isAdded();
    }

    @Override
    public void showLoading() {
        multiStateView.setViewState(MultiStateView.ViewState.LOADING);
    }

    /**
     * 由加载线程调用，切回主线程显示相册名
     */
    @Override
    public void setBucketBeans(BucketBean bucketBean) {
        // Runs later on the main thread; the title changes only if the page is still attached and
        // the album has a display name.
        x.task().post(() -> {
            if (isActive() && !StringUtils.isEmpty(bucketBean.display_name)) {
                setTitle(bucketBean.display_name);
            }
        });
    }

    @Override
    public void showImages(List<XPhoto> files) {
        if (mClassBean.isChooseUserHeadImage) {
            showHeadImages(files);
        } else {
            showPages();
        }
    }

    @Override
    public void showVideos(List<XPhoto> files) {
        // Videos always use the pager, since head-image mode lists only photos.
        showPages();
    }

    /**
     * 头像选择：一页照片，点击即返回路径
     */
    private void showHeadImages(List<XPhoto> files) {
        if (mPicAdapter == null) {
            // The adapter is made once with four columns; later loads only swap its data.
            mPicAdapter = new SelectUploadPicAdapter(files, 4, true);
            mPicAdapter.setOnItemClickListener((adapter, view, position) -> {
                XPhoto xPhoto = mPicAdapter.getItem(position);
                if (xPhoto == null) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("path", xPhoto.getFile_path());
                // context is the host activity: the path goes back with RESULT_OK and the activity
                // finishes, so one tap ends the pick.
                context.setResult(Activity.RESULT_OK, intent);
                context.finish();
            });
            recy.setLayoutManager(new NoBugGridLayoutManager(context, 4));
            recy.setAdapter(mPicAdapter);
        } else {
            mPicAdapter.setNewData(files);
        }
    }

    /**
     * 照片/视频的三页；数据在 FilesChildFragment.datas 中
     */
    private void showPages() {
        recy.setVisibility(View.GONE);
        mTabLayout.setVisibility(View.VISIBLE);
        mViewPager.setVisibility(View.VISIBLE);
        // Child pages reach the pager through this static field, so it is set again on each call.
        FilesChildFragment.mViewPager = mViewPager;
        if (!isPagerInit) {
            isPagerInit = true;
            // With three pages, a limit of 3 keeps every page alive, so selections on one tab
            // survive switching tabs.
            mViewPager.setOffscreenPageLimit(3);
            // The tabs, in order, are not backed up, backed up and all; FilesPagerAdapter maps
            // positions 0, 1 and 2 to them.
            mViewPager.setAdapter(new FilesPagerAdapter(getChildFragmentManager(), new String[]{
                    getStr(R.string.files_tab_no_backup), getStr(R.string.files_tab_backup), getStr(R.string.all)}));
            mTabLayout.setupWithViewPager(mViewPager);
        }
        // The pages reload from the shared lists the presenter has just filled.
        EventBus.getDefault().post(new FilesChildFragment.FilesChildFragmentEvent());
    }

    @Override
    public void showFiles(List<XPhoto> files, int fileType) {
        recy.setVisibility(View.VISIBLE);
        // New data clears the list selections, but folder selections in dirActionSelects stay,
        // since they are keyed by path.
        listSelect.clear();
        if (mFileAdapter == null) {
            // The adapter receives this same listSelect object, so it sees selection changes
            // without any copying.
            mFileAdapter = new SelectUploadFileAdapter(files, listSelect);
            mFileAdapter.setOnItemClickListener((adapter, view, position) -> {
                XPhoto item = mFileAdapter.getItem(position);
                if (item == null) {
                    return;
                }
                // A fileType 1 entry that is not a file is a directory and opens a sub-page; every
                // other tap toggles selection.
                if (item.getFileType() == 1 && !item.isFile()) {
                    openDir(item);
                } else {
                    toggleSelect(item);
                }
            });
            mFileAdapter.setOnItemChildClickListener((adapter, view, position) -> {
                // Only taps on the check box toggle selection; other child views are ignored.
                if (view.getId() == R.id.cb_selected) {
                    XPhoto item = mFileAdapter.getItem(position);
                    if (item != null) {
                        toggleSelect(item);
                    }
                }
            });
            recy.setAdapter(mFileAdapter);
        } else {
            mFileAdapter.setNewData(files);
        }
        // Recomputed after every load, so the label matches the new data.
        refreshSelectAllText();
    }

    /**
     * 进入手机目录：新页面共用已选列表
     */
    private void openDir(XPhoto item) {
        ClassficationBean bean = mClassBean;
        try {
            // A clone lets the sub-page change its bean without touching this page's bean. If
            // cloning fails, the same bean is shared and gets the flag too.
            bean = mClassBean.clone();
        } catch (CloneNotSupportedException e) {
            LogUtils.e(e.toString());
        }
        // Inside a folder the listing is that folder's, not the keyword search results.
        bean.formShareSearchInDir = true;
        FilesFragment fragment = FilesFragment.newInstance(bean, null);
        FilesPresenter presenter = new FilesPresenter(fragment);
        // 25 is the folder type, so the new page lists the given directory.
        presenter.setFileType(25);
        presenter.setSelectFileDirPath(item.getFile_path());
        presenter.setSelectFileDirName(item.getFile_name());
        // The new page shares dirActionSelects, so folder choices made there show here on return.
        start(fragment);
    }

    private void toggleSelect(XPhoto item) {
        // fileType 1 entries are tracked by path in the shared map, all others by object in
        // listSelect.
        if (item.getFileType() == 1) {
            if (dirActionSelects.containsKey(item.getFile_path())) {
                dirActionSelects.remove(item.getFile_path());
            } else {
                dirActionSelects.put(item.getFile_path(), item);
            }
        } else {
            if (listSelect.contains(item)) {
                listSelect.remove(item);
            } else {
                listSelect.add(item);
            }
        }
        mFileAdapter.notifyDataSetChanged();
        refreshSelectAllText();
    }

    private boolean isSelected(XPhoto item) {
        // Uses the same split as toggleSelect.
        return item.getFileType() == 1 ? dirActionSelects.containsKey(item.getFile_path()) : listSelect.contains(item);
    }

    private void refreshSelectAllText() {
        boolean all = false;
        // An empty list never counts as all selected. Example: three entries with two chosen gives
        // false, and choosing the third gives true.
        if (mFileAdapter != null && !mFileAdapter.getData().isEmpty()) {
            all = true;
            for (XPhoto item : mFileAdapter.getData()) {
                if (!isSelected(item)) {
                    all = false;
                    break;
                }
            }
        }
        setSelectAllText(all);
    }

    private void setSelectAllText(boolean all) {
        // Keeps the flag in step with the label, because the next tap on the label reads
        // isSelectAll.
        isSelectAll = all;
        txt_right.setText(all ? R.string.unselect_all : R.string.select_all);
    }

    @Override
    public void showContent() {
        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
    }

    @Override
    public void showNoFiles() {
        multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
    }

    @Override
    public BaseSupportActivity activity() {
        return (BaseSupportActivity) context;
    }

    @Override
    public ClassficationBean classBean() {
        return mClassBean;
    }

    @Override
    public boolean isCover() {
        // Read live from the checkbox when the presenter asks, not from the saved preference.
        return checkbox_file.isChecked();
    }

    @Override
    public String filesFolderValue() {
        // The presenter gets the label text as shown: the all label, a path or a disk name.
        return fragment_files_folder_value.getText().toString();
    }

    @Override
    public int dirId() {
        return dirId;
    }

    @Override
    public boolean isExternal() {
        return isExternal;
    }

    @Override
    public String diskSerial() {
        return uploadDiskSerial;
    }

    /**
     * 由加载线程调用，切回主线程设置标题
     */
    @Override
    public void presenterSetTitle(String name) {
        x.task().post(() -> {
            if (isActive()) {
                setTitle(name);
            }
        });
    }

    @Event(value = {R.id.btn_main, R.id.fragment_files_select_folder, R.id.txt_right, R.id.txt_title})
    private void onClick(View view) {
        // Taps on the same view within 1000 ms are dropped.
        if (ViewClickUtil.isFastDoubleClick(view.getId(), 1000)) {
            return;
        }
        switch (view.getId()) {
            case R.id.btn_main:
                // The external path reaches the presenter before the task is created; it is null
                // when the target is a device folder.
                mPresenter.setFilePath(externalFilePath);
                mPresenter.createUploadTask(getSelects());
                break;
            case R.id.fragment_files_select_folder:
                selectUploadDir();
                break;
            case R.id.txt_right:
                selectAll(!isSelectAll);
                break;
            case R.id.txt_title:
                showAlbums();
                break;
        }
    }

    /**
     * 所有选中项：照片/视频三页的选中(同一文件只算一次)，或列表/文件夹中的选中
     */
    private List<XPhoto> getSelects() {
        List<XPhoto> selects = new ArrayList<>();
        // In pager mode the list selections are ignored, and each page's list is merged into
        // selects through mPresenter.addXphotos.
        if (isPagerInit) {
            for (List<XPhoto> pageSelect : FilesChildFragment.listSelect) {
                mPresenter.addXphotos(pageSelect, selects);
            }
        } else {
            // List selections come first, then folder selections in the order they were made,
            // since LinkedHashMap keeps insertion order.
            selects.addAll(listSelect);
            selects.addAll(dirActionSelects.values());
        }
        return selects;
    }

    private void selectAll(boolean select) {
        if (isPagerInit) {
            // In pager mode only the visible page is told to select or clear.
            EventBus.getDefault().post(new FilesChildFragment.SelectAllEvent(mViewPager.getCurrentItem(), select));
            return;
        }
        if (mFileAdapter == null) {
            return;
        }
        // Example: for a list of one folder and two files, select all adds one path to
        // dirActionSelects and two entries to listSelect; the contains check prevents duplicates
        // on a second call.
        for (XPhoto item : mFileAdapter.getData()) {
            if (item.getFileType() == 1) {
                if (select) {
                    dirActionSelects.put(item.getFile_path(), item);
                } else {
                    dirActionSelects.remove(item.getFile_path());
                }
            } else if (select && !listSelect.contains(item)) {
                listSelect.add(item);
            }
        }
        // Clearing empties listSelect entirely; it holds only this list's entries, because
        // showFiles resets it.
        if (!select) {
            listSelect.clear();
        }
        mFileAdapter.notifyDataSetChanged();
        refreshSelectAllText();
    }

    /**
     * 照片可切换相册
     */
    private void showAlbums() {
        // Only photo lists with at least one album can switch albums; otherwise a tap on the title
        // does nothing.
        if (mClassBean.getClassficationType() != Constants.CFileType.PICTURE || mPresenter.getBucketBeans().isEmpty()) {
            return;
        }
        List<BucketBean> bucketBeans = mPresenter.getBucketBeans();
        SelectAlbumsPop pop = new SelectAlbumsPop(context, bucketBeans);
        pop.setOnPopItemClickListener((adapter, view, position) -> {
            // Choosing an album sets its bucket id and reloads through the presenter.
            mPresenter.setAlbumBucketId(bucketBeans.get(position).bucket_id);
            mPresenter.loadFiles();
        });
        pop.showPopupWindow(mToolbar);
    }

    /**
     * 选择上传位置，结果经 DiskAndDirChoose 按本页 hashCode 回来
     */
    private void selectUploadDir() {
        mPresenter.selectFolder(hashCode);
        DiskAndDirChoose.getInstance().setCallBack((DiskAndDirChoose.SDirEventChooseCallBack) sDirEvent -> {
            try {
                // Ignores the result if the host activity is already finishing.
                if (context.isFinishing()) {
                    return;
                }
                // Removes the sticky SDirEvent so it is not delivered again to a later subscriber.
                EventBus.getDefault().removeStickyEvent(SDirEvent.class);
                if (!sDirEvent.isExternal) {
                    isExternal = false;
                    externalFilePath = null;
                    BaseFileItem item = sDirEvent.dirItem;
                    // A null item means the root: dirId 0 and an empty serial.
                    dirId = item != null ? item.id : 0;
                    uploadDiskSerial = item != null ? item.diskSerial : "";
                    // On new-level devices the label is the disk name plus the parent path.
                    // Otherwise the root or a missing path shows all, and any other path drops its
                    // first character, so "/Music" becomes "Music".
                    if (WorkApp.getDeviceType() == WorkApp.NEW_LEVEL_DEVICE && item != null) {
                        fragment_files_folder_value.setText(item.diskName + "" + item.parentPath);
                    } else if (dirId == 0 || item == null || StringUtils.isEmpty(item.parentPath)) {
                        fragment_files_folder_value.setText(getStr(R.string.all));
                    } else {
                        fragment_files_folder_value.setText(item.parentPath.substring(1));
                    }
                } else {
                    // External targets leave dirId as it was and take the serial, path and display
                    // name from the event.
                    isExternal = true;
                    uploadDiskSerial = sDirEvent.diskSerial;
                    externalFilePath = sDirEvent.externalPath;
                    fragment_files_folder_value.setText(sDirEvent.externalName);
                }
            } catch (Exception e) {
                LogUtils.e(e.toString());
            }
        }, hashCode);
    }

    /**
     * 照片/视频页的全选状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListSelectEvent(FilesChildFragment.ListSelectEvent event) {
        // Child pages report their own all-selected state, which replaces the list-based state.
        setSelectAllText(event.isSelectAll());
    }

    private class FilesPagerAdapter extends FPAdapter {

        FilesPagerAdapter(FragmentManager fm, String[] titles) {
            super(fm, titles);
        }

        @Override
        public BaseSupportFragment getItem(int position) {
            // Each position gets a new FilesChildFragment, whose index picks the tab's data.
            return FilesChildFragment.newInstance(position);
        }
    }
}
