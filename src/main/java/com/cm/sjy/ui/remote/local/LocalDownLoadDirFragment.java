/*
 * Shows a paged list of the files and folders in one local directory and lets the user open,
 * browse, play or delete them. When the directory is the download path, a second fixed folder
 * under external storage is merged in. getData starts a GetLocalFile task. It scans the folders,
 * sorts folders and files newest first, cuts one page with folders ahead of files, and hands JSON
 * holding listPath, totalPages and pageNo to getHttpDataCallback. convertResponse2ListPathEntity
 * wraps each parsed LocalFileItem in a LoaclFileSection for LocalFileESAdapter. Tapping a folder
 * pushes a new instance of this fragment for that subfolder. Deletion runs on DeleteLocalFile, and
 * a LoaclDeleteAction event drops one item from the list.
 */
package com.cm.sjy.ui.remote.local;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cm.sjy.adapter.CMViewHolder;
import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.base.EditSRVFragment;
import com.cm.sjy.base.EditSectionAdapter;
import com.cm.sjy.base.RemoteESRVFragment;
import com.cm.sjy.bean.BottomMenuBean;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.item.LocalFileItem;
import com.cm.sjy.dialog.NormalListDialog;
import com.cm.sjy.event.TabFileDirChangeEvent;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.popupwindow.v3.ActionProgress;
import com.cm.sjy.ui.ikj.AudioPlayerManager;
import com.cm.sjy.ui.remote.browser.LocalFileBrowserStickyEvent;
import com.cm.sjy.utils.CMFileUtils;
import com.cm.sjy.utils.FileUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.widget.MultiStateView;
import com.cm.weixiangji.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

public class LocalDownLoadDirFragment extends RemoteESRVFragment<LoaclFileSection, LocalDownLoadDirFragment.GetLocalDownloadFileResponse, LocalFileESAdapter> {
    /**
     * collectionPath is the directory being listed. collectionPathOld stays null unless initView
     * finds the download path, and GetLocalFile only scans it when it is non-null.
     */
    private String collectionPath, collectionPathOld;

    /**
     * Packs the category bean into the arguments under getFileListFromClassType. onItemClick
     * builds child-folder instances through here with a cloned bean.
     */
    public static LocalDownLoadDirFragment newInstance(ClassficationBean classficationBean) {
        Bundle mBundle = new Bundle();
        LocalDownLoadDirFragment localFileFragment = new LocalDownLoadDirFragment();
        mBundle.putSerializable("getFileListFromClassType", classficationBean);
        localFileFragment.setArguments(mBundle);
        return localFileFragment;
    }

    @Override
    protected void initView() {
        super.initView();
        collectionPath = getClassBean().getPathName();
        // Only the download path gets the second folder, built from external storage, a fixed
        // subfolder and a localized string.
        if (collectionPath.equals(CMFileUtils.SDPATH_SHOW_DOWNLOAD))
            collectionPathOld = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cumebox/" + MethodUtils.getString(R.string.cumbox_downlod) + "/";
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Announces this screen's category name and path each time the fragment becomes visible.
        if (mClassficationbean != null)
            EventBus.getDefault().post(new TabFileDirChangeEvent(mClassficationbean.getClassficationName(), mClassficationbean.getPathName()));
    }

    @Override
    protected void getHttpData() {
    }

    @Override
    public void getData(boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
        // Page size is fixed at 20. On the first page the offset is 0. On later pages it is the
        // number of rows already shown, so after one full page of 20 the next scan starts at entry
        // 20 of the merged, sorted listing.
        pageSize = 20;
        int offset = 0;
        if (pageNo != 1) offset = mAdapter.getData().size();
        new GetLocalFile(getHttpDataCallback, collectionPath, offset, pageSize).execute();
    }

    @Override
    protected List<LoaclFileSection> convertResponse2ListPathEntity(GetLocalDownloadFileResponse response) {
        List<LoaclFileSection> mFileSections = new ArrayList<>();
        for (LocalFileItem bean : response.listPath) {
            // Both flags are set on each parsed item before it is wrapped. An empty listPath
            // yields an empty list.
            bean.isLocalDownDirInit = true;
            bean.isDownloadFile = true;
            mFileSections.add(new LoaclFileSection(bean));
        }
        return mFileSections;
    }

    @Override
    protected LocalFileESAdapter initAdapter() {
        return new LocalFileESAdapter();
    }

    @Override
    public void onItemClick(EditSectionAdapter<LoaclFileSection> adapter, View view, int position, LoaclFileSection loaclFileSection) {
        LocalFileItem mItem = loaclFileSection.mItem;
        // A folder opens a new instance of this fragment whose bean is a clone with the folder
        // name appended and the folder path as its path, so each level keeps its own bean.
        if (mItem.isFile == false) {
            try {
                ClassficationBean bean = mClassficationbean.clone();
                bean.addClassFicationName(mItem.name);
                bean.setPathName(mItem.getFileUrl());
                bean.setClassficationName(mItem.name);
                start(LocalDownLoadDirFragment.newInstance(bean));
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        } else {
            try {
                int fileType = CMFileUtils.getFileType(mItem);
                // The list passed on holds every adapter item with the same file type as the
                // tapped one. Only the first item's mime type decides between the audio player and
                // the file browser.
                List allObjectWithClickType = mAdapter.getAllObjectWithClickType(fileType);
                if (allObjectWithClickType.size() > 0 && ((LocalFileItem) allObjectWithClickType.get(0)).mime_type.contains("audio/")) {
                    ArrayList arrayList = new ArrayList<>(allObjectWithClickType);

                    //跳转音乐播放器
                    AudioPlayerManager.getInstance().startMusicPlayer(arrayList, mItem);
                } else {
                    LocalFileBrowserStickyEvent localFileBrowserStickyEvent = new LocalFileBrowserStickyEvent(allObjectWithClickType, mItem, false);
                    // The browser gets its list and start item through a sticky event, posted
                    // before startFileBrowser so the event is already waiting when the browser
                    // subscribes.
                    EventBus.getDefault().postSticky(localFileBrowserStickyEvent);
                    startFileBrowser();
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e(e.toString());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards these lifecycle steps to the helper returned by openFileUtils.
        openFileUtils().onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        openFileUtils().onDetach();
    }

    @Override
    public void onItemChildClick(EditSectionAdapter<LoaclFileSection> adapter, View view, int position, LoaclFileSection loaclFileSection) {
        super.onItemChildClick(adapter, view, position, loaclFileSection);
        // LocalFileESAdapter registers layout_right as a child-click view, so its taps reach here
        // and then go on to onItemViewRightClick.
        onItemViewRightClick(adapter, view, position, loaclFileSection);
    }

    @Override
    protected List<BottomMenuBean> getBottomMenuBean(List<BottomMenuBean> mBottomMenuBeanList) {
        // Delete is the only entry this screen adds to the bottom bar menu.
        mBottomMenuBeanList.add(new BottomMenuBean(R.id.cmbottombar_delete, R.drawable.cmtoolbar_delete, getStr(R.string.delete)));
        return mBottomMenuBeanList;
    }

    @Override
    protected void onBottomClick(View view, int position) {
        onBottomClickToBottomMenuBean(view, new EditSRVFragment.BottomMenuBeanBack() {
            @Override
            public void onBottomMenuBean(BottomMenuBean mBottomMenuBean) {
                // Only the delete id is handled. Any other id is ignored.
                if (mBottomMenuBean.id == R.id.cmbottombar_delete) delete();
            }
        });
    }

    private void delete() {
        final List selectFileItem = mAdapter.getSelectItem();
        // With nothing selected, a toast is shown and no dialog opens.
        if (selectFileItem.size() == 0) {
            MethodUtils.showToast(context, getString(R.string.please_select_delete_file));
            return;
        }
        //确认是否删除
        new NormalListDialog(context, new NormalListDialog.OnDialogListener() {
            @Override
            public void onItemClick(int result) {
                // Any item chosen in the dialog runs DeleteLocalFile on the captured selection.
                // The result index is not checked.
                new DeleteLocalFile(selectFileItem).execute();
            }

            @Override
            public NormalListDialog.BottomActionPopBean title() {
                // The tip text is formatted with the number of selected items.
                return new NormalListDialog.BottomActionPopBean(MethodUtils.getString(R.string.dialog_title_tips), String.format(MethodUtils.getString(R.string.string_not_to_recycle_tip2), selectFileItem.size()));
            }

            @Override
            public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> mExtendData) {
                mExtendData.add(new NormalListDialog.BottomActionPopBean(MethodUtils.getString(R.string.string_delete), "").setActionNameColor(R.color.red));
                return super.datas(mExtendData);
            }
        }).show();
    }

    @Override
    public void onItemEditChildClick(EditSectionAdapter<LoaclFileSection> adapter, View view, int position, LoaclFileSection loaclFileSection) {
        int viewId = view.getId();
        switch (viewId) {
            // In edit mode, both the checkbox and the right-hand area toggle the row's selection.
            // Any other view acts like a normal tap, so folders can still be opened while editing.
            case R.id.cb_selected:
            case R.id.layout_right:
                CMViewHolder viewHolder = CMViewHolder.getViewHolder(mRecyclerView, position);
                setSelected(mAdapter, position, loaclFileSection, viewHolder, !mAdapter.isSelected(loaclFileSection));
                break;
            default:
                onItemClick(adapter, view, position, loaclFileSection);
                break;
        }
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultHorizontalAnimator();
    }

    @Override
    public boolean onBackPressedSupport() {
        // Back first leaves edit mode and consumes the press.
        if (mAdapter.isEdited) {
            setEditStatus(false);
            return true;
        } else {
            try {
                // With more than one entry in the parent's child back stack, the top folder level
                // is popped. A missing parent, or one that is not a BaseSupportFragment, throws
                // here and falls through to the default handling.
                BaseSupportFragment childFragment = (BaseSupportFragment) getParentFragment();
                int backStackEntryCount = childFragment.getChildFragmentManager().getBackStackEntryCount();
                if (backStackEntryCount > 1) {
                    ((BaseSupportFragment) getParentFragment()).popChild();
                    return true;
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            return super.onBackPressedSupport();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoaclDeleteAction(final LoaclDeleteAction event) {
        x.task().post(new Runnable() {
            @Override
            public void run() {
                // Drops every section whose t equals the event's item. HashSet matching relies on
                // LocalFileItem's equals and hashCode, and the file on disk is not touched here.
                List<LocalFileItem> arrayList = new ArrayList<>();
                arrayList.add(event.localFileItem);
                List<LoaclFileSection> data = mAdapter.getData();
                List<LoaclFileSection> result = new LinkedList<>();
                Set<LocalFileItem> set = new HashSet<LocalFileItem>(arrayList);
                for (LoaclFileSection s : data) {
                    if (!set.contains(s.t)) {
                        result.add(s);
                    }
                }
                mAdapter.setNewData(result);
                // When no rows remain, onRefresh reloads the directory from the start.
                if (result.isEmpty()) onRefresh();
            }
        });
    }

    @Override
    protected boolean showlistEndFlootview() {
        return true;
    }

    /**
     * 删除文件
     */
    public class DeleteLocalFile extends AsyncTask<Integer, Integer, String> {
        /**
         * The selection is copied into a new list in the constructor, so later selection changes
         * do not alter the running task. result collects the sections that stay.
         */
        List<LocalFileItem> selectFileItem = new ArrayList<>();
        List<LoaclFileSection> sections = new ArrayList<>();
        List<LoaclFileSection> result = new LinkedList<>();

        public DeleteLocalFile(List<LocalFileItem> selectFileItem) {
            this.selectFileItem.addAll(selectFileItem);
            // The progress popup is sized to the item count, and each processed item advances it
            // by one through publishProgress and onProgressUpdate.
            ActionProgress.showActionProgress(context, selectFileItem.size(), 1);
        }

        @Override
        protected String doInBackground(Integer... paramaka) {
            sections = mAdapter.getData();
            for (LocalFileItem item : selectFileItem) {
                try {
                    // Files and folders use different delete helpers. A failure on one item is
                    // printed and the loop goes on, so progress still advances once per item.
                    if (item.isFile) FileUtils.deleteFile(item.getFileUrl());
                    else FileUtils.deleteDirWihtFile(new File(item.getFileUrl()));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                publishProgress(1);
            }
            // The new list keeps every current section whose t is not in the selection, in the
            // original order. Membership relies on LocalFileItem's equals and hashCode.
            Set<LocalFileItem> set = new HashSet<>(selectFileItem);

            for (LoaclFileSection s : sections) {
                if (!set.contains(s.t)) {
                    result.add(s);
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... paramVarArgs) {
            ActionProgress.addCompleteSize(1L);
        }

        @Override
        protected void onPostExecute(String mString) {
            super.onPostExecute(mString);
            // On the UI thread, this leaves edit mode, swaps in the remaining sections, reloads
            // when none are left, and then closes the progress popup.
            setEditStatus(false);
            mAdapter.setNewData(result);
            if (result.isEmpty()) onRefresh();
            ActionProgress.stopActionProgress();
        }
    }


    /**
     * 获取本地文件列表
     */
    public class GetLocalFile extends AsyncTask<Integer, Integer, String> {
        /**
         * Receives the built JSON through the same callback a server reply would use.
         */
        WXJHttpBaseInter wxjHttpBaseInter;
        private int offset;
        private int pageSize;
        private String path;


        public GetLocalFile(WXJHttpBaseInter wxjHttpBaseInter, String path, int offset, int pageSize) {
            this.wxjHttpBaseInter = wxjHttpBaseInter;
            this.path = path;
            this.offset = offset;
            this.pageSize = pageSize;
        }

        /**
         * Lists the second folder, returning an empty array if it does not exist or listing
         * throws. listFiles itself can still return null, which the caller checks.
         */
        File[] tempListOld() {
            File[] p = new File[0];
            try {
                File f = new File(collectionPathOld);
                if (f.exists()) {
                    p = f.listFiles();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return p;
        }

        @Override
        protected String doInBackground(Integer... arg0) {
            JSONObject jsObj = new JSONObject();
            JSONArray array = new JSONArray();
            try {
                Thread.sleep(300);
                File root = new File(path);
                // listFiles returns null for a missing or unreadable path. That case and an empty
                // folder both leave the lists empty.
                File[] files = root.listFiles();
                List<File> folders = new ArrayList<>();
                List<File> fs = new ArrayList<>();
                if (files != null && files.length != 0) {
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].isDirectory()) folders.add(files[i]);
                        else fs.add(files[i]);
                    }
                }
                // Entries from the second folder join the same lists before sorting, so both
                // folders page as one listing.
                if (collectionPathOld != null) {
                    File[] files_ = tempListOld();
                    if (files_ != null && files_.length != 0) {
                        for (int i = 0; i < files_.length; i++) {
                            if (files_[i].isDirectory()) folders.add(files_[i]);
                            else fs.add(files_[i]);
                        }
                    }
                }
                // Folders and files are sorted separately, so every folder precedes every file
                // whatever the dates.
                Collections.sort(folders, new FileComparator());
                Collections.sort(fs, new FileComparator());
                int arrayCount = 0;
                // Folders fill the page first, starting at offset. Example with 25 folders, 30
                // files and page size 20: offset 0 takes folders 0 to 19, offset 20 takes folders
                // 20 to 24, and offset 40 takes no folders.
                int start = offset;
                int len = folders.size();
                /**以下为分页获取文件**/
                for (int i = start; i < len; i++) {
                    File f = folders.get(i);
                    array.put(fileToJsonObject(f, i));
                    arrayCount = array.length();
                    if (arrayCount == pageSize) {
                        break;
                    }
                }
                // If folders did not fill the page, files are added. When some folders were taken,
                // files start at index 0: offset 20 adds files 0 to 14 after the 5 folders. When
                // none were taken, files start at offset minus the folder count: offset 40 takes
                // files 15 to 29.
                if (arrayCount != pageSize) {
                    if (arrayCount != 0) {
                        int len2 = fs.size();
                        for (int i = 0; i < len2; i++) {
                            File f = fs.get(i);
                            array.put(fileToJsonObject(f, arrayCount + i));
                            arrayCount = array.length();
                            if (arrayCount == pageSize) {
                                break;
                            }
                        }
                    } else {
                        int start2 = offset - folders.size();
                        int len2 = fs.size();
                        /**以下为分页获取文件**/
                        for (int i = start2; i < len2; i++) {
                            File f = fs.get(i);
                            array.put(fileToJsonObject(f, arrayCount + i));
                            arrayCount = array.length();
                            if (arrayCount == pageSize) {
                                break;
                            }
                        }
                    }
                }

                //获取总页数
                int totalPages = 0;
                // The merged entry count of both folders is used here. For
                // example, 45 entries at page size 20 gives 3 pages; 15 gives 1; 40 gives 2.
                int totalCount = folders.size() + fs.size();
                if (totalCount != 0) {
                    int mode = totalCount / pageSize;
                    // An exact multiple gives exactly mode pages, so 20 entries at page size 20
                    // give 1 page. An empty listing keeps 0 pages.
                    totalPages = totalCount % pageSize != 0 && totalCount > pageSize ? mode + 1 : totalCount < pageSize ? mode + 1 : mode;
                }

                jsObj.put("listPath", array);
                jsObj.put("totalPages", totalPages);
                // pageNo is the fragment's current page, echoed back unchanged.
                jsObj.put("pageNo", pageNo);
            } catch (Throwable e) {
                // Any failure is printed and the partly filled object is still returned. A failure
                // before the first put yields an empty JSON object.
                e.printStackTrace();
            }
            return jsObj.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // The result is delivered with code 1 through the shared HTTP callback. onFinish
                // runs only if onHttpBaseSuccess does not throw a JSONException.
                wxjHttpBaseInter.onHttpBaseSuccess(1, "成功", result);
                wxjHttpBaseInter.onFinish();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * id is position plus one, and createTime repeats lastModified. totalCapacity and
         * freeCapacity describe the partition holding the entry. size and fileLen are written only
         * for regular files.
         */
        private JSONObject fileToJsonObject(File f, int position) throws Throwable {
            JSONObject obj = new JSONObject();
            obj.put("id", position + 1);
            obj.put("name", f.getName());
            obj.put("isFile", f.isFile());
            obj.put("isDevice", false);
            obj.put("isHidden", f.isHidden());
            obj.put("fileUrl$Local", f.getAbsolutePath());
            obj.put("lastModified", f.lastModified());
            obj.put("parent", f.getParent());
            obj.put("createTime", f.lastModified());
            obj.put("importStatus", 1);
            obj.put("totalCapacity", f.getTotalSpace());
            obj.put("freeCapacity", f.getFreeSpace());
            if (f.isFile()) {
                obj.put("size", CMFileUtils.formatFileSize(f.length()));
                obj.put("fileLen", f.length());
            }
            return obj;
        }

        /**
         * 按修改时间倒序
         */
        private class FileComparator implements Comparator<File> {
            @Override
            public int compare(File file1, File file2) {
                return Long.compare(file2.lastModified(), file1.lastModified());
            }
        }
    }


    /**
     * 本地文件分页结果
     */
    public class GetLocalDownloadFileResponse implements Serializable {
        private static final long serialVersionUID = -6875867588308381891L;
        /**
         * Field names match the keys GetLocalFile writes: listPath, totalPages and pageNo.
         */
        public List<LocalFileItem> listPath;
        public int totalPages;
        public int pageNo;
    }

    /**
     * Carries one item to drop from the list, handled by onLoaclDeleteAction on the main thread.
     */
    public static class LoaclDeleteAction {
        LocalFileItem localFileItem;

        public LoaclDeleteAction(LocalFileItem localFileItem) {
            this.localFileItem = localFileItem;
        }
    }

    @Override
    protected void showMultiStateView(boolean isError, MultiStateView mMultiStateViewContent, BaseQuickAdapter mAdapter, boolean isLoadMore, boolean isEmpty) {
        if (mMultiStateViewContent == null || mAdapter == null) {
            return;
        }
        // ERROR or EMPTY, chosen by isError, is shown only when the adapter has no rows and
        // isEmpty is false. Every other case shows CONTENT, including isEmpty true with no rows.
        if (mAdapter.getData().size() == 0 && !isEmpty) {
            mMultiStateViewContent.setViewState(isError ? MultiStateView.ViewState.ERROR : MultiStateView.ViewState.EMPTY);
        } else mMultiStateViewContent.setViewState(MultiStateView.ViewState.CONTENT);
    }

    @Override
    protected boolean getShowNoDiskContent() {
        return false;
    }

    @Override
    public boolean isAlaways() {
        return true;
    }
}
