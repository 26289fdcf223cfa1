/*
 * Browses device folders one level per fragment so the user can check folders and send them back
 * as backup choices. getData asks GetLocalFile for a page, which is built on a background thread
 * with directories before files and each group newest first. The page is written as a JSON string
 * and handed to the base class's callback, whose result convertResponse2ListPathEntity maps to
 * sections. Tapping a folder outside edit mode pushes a fresh instance for that subfolder. In edit
 * mode rows are checked, and OK posts them as a SelectPhoneDirEvent and finishes the activity.
 */
package com.cm.sjy.ui.more.selectbackdir;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cm.sjy.adapter.CMViewHolder;
import com.cm.sjy.base.EditSectionAdapter;
import com.cm.sjy.base.RemoteESRVFragment;
import com.cm.sjy.bean.BottomMenuBean;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.item.LocalFileItem;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.ui.remote.local.LoaclFileSection;
import com.cm.sjy.ui.remote.local.LocalFileESAdapter;
import com.cm.sjy.utils.CMFileUtils;
import com.cm.sjy.utils.FileUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.widget.MultiStateView;
import com.cm.weixiangji.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectPhoneDirFragment extends RemoteESRVFragment<LoaclFileSection, SelectPhoneDirFragment.GetLocalDownloadFileResponse, LocalFileESAdapter> {
    /**
     * The folder listed at this level; an empty path in the bean falls back to
     * FileUtils.getInRootPath().
     */
    private String collectionPath;

    public static SelectPhoneDirFragment newInstance(ClassficationBean classficationbean) {
        Bundle args = new Bundle();
        SelectPhoneDirFragment fragment = new SelectPhoneDirFragment();
        // The bean carries this level's folder path and name; onItemClick clones it for each
        // deeper level.
        args.putSerializable("getFileListFromClassType", classficationbean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean showlistEndFlootview() {
        return true;
    }

    @Override
    protected void initView() {
        super.initView();
        // No path means the top level, which is titled with the phone-file string; deeper levels
        // use the bean's name as the title.
        collectionPath = getClassBean().getPathName();
        if (StringUtils.isEmptyOrNull(collectionPath)) {
            collectionPath = FileUtils.getInRootPath();
            setTitle(MethodUtils.getString(R.string.phone_file));
        } else {
            setTitle(getClassBean().getClassficationName());
        }
    }

    @Override
    protected boolean getShowNoDiskContent() {
        return false;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_edit_rv_toolbar;
    }

    @Override
    protected void getHttpData() {

    }

    @Override
    public void getData(boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
        // Pages hold 20 entries. The first page starts at 0 and later ones at the count already in
        // the adapter, e.g. 40 after two full pages.
        pageSize = 20;
        int startIndex;
        if (pageNo == 1) {
            startIndex = 0;
        } else {
            startIndex = mAdapter.getData().size();
        }
        // The page is delivered to getHttpDataCallback, the callback the base class supplies.
        new GetLocalFile(getHttpDataCallback, collectionPath, startIndex, pageSize).execute();
    }

    @Override
    protected List<LoaclFileSection> convertResponse2ListPathEntity(GetLocalDownloadFileResponse response) {
        List<LoaclFileSection> lists = new ArrayList<>();
        // Every listed entry gets both flags set before it is wrapped in a section.
        for (LocalFileItem item : response.listPath) {
            item.isLocalDownDirInit = true;
            item.isDownloadFile = true;
            lists.add(new LoaclFileSection(item));
        }
        return lists;
    }

    @Override
    protected LocalFileESAdapter initAdapter() {
        return new LocalFileESAdapter(true);
    }

    @Override
    public void onItemClick(EditSectionAdapter<LoaclFileSection> adapter, View baseViewHolder, int position, LoaclFileSection data) {
        LocalFileItem cmFile = data.mItem;
        // Files, and any row while edit mode is on, are not opened here.
        if (cmFile.isFile || mAdapter.isEdited) {

        } else {
            try {
                //进入下一层目录
                ClassficationBean classficationBean = mClassficationbean.clone();
                classficationBean.addClassFicationName(cmFile.name);
                classficationBean.setPathName(cmFile.getFileUrl());
                classficationBean.setClassficationName(cmFile.name);
                start(SelectPhoneDirFragment.newInstance(classficationBean));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        openFileUtils().onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        openFileUtils().onDetach();
    }

    @Override
    public void onItemChildClick(EditSectionAdapter<LoaclFileSection> adapter, View baseViewHolder, int position, LoaclFileSection data) {
        super.onItemChildClick(adapter, baseViewHolder, position, data);
        // After the base handling, a child click is passed on as a right-side click.
        onItemViewRightClick(adapter, baseViewHolder, position, data);
    }

    @Override
    protected List<BottomMenuBean> getBottomMenuBean(List<BottomMenuBean> bottomMenuBeans) {
        // Appends a blue-backed OK button to the list the base class passes in.
        bottomMenuBeans.add(new BottomMenuBean(R.id.cmbottombar_ok_string, R.drawable.toolbar_public_selector, MethodUtils.getString(R.string.ok_string)).setBackColor(R.color.base_blue));
        return bottomMenuBeans;
    }

    @Override
    protected void onBottomClick(View view, int position) {
        // With nothing checked, OK does nothing. The event is posted non-sticky, so
        // SelectBakDirFragment only receives it if it is subscribed at that moment.
        if (!mAdapter.getSelectItem().isEmpty()) {
            EventBus.getDefault().post(new SelectBakDirFragment.SelectPhoneDirEvent(mAdapter.getSelectItem()));
            finishActivity();
        }
    }

    @Override
    public void onItemEditChildClick(EditSectionAdapter<LoaclFileSection> adapter, View baseViewHolder, int position, LoaclFileSection data) {
        // The checkbox and the right-side area toggle this row's selection; any other child view
        // acts as a plain row tap.
        switch (baseViewHolder.getId()) {
            case R.id.cb_selected:
            case R.id.layout_right: {
                //加号
                CMViewHolder cmViewHolder = CMViewHolder.getViewHolder(mRecyclerView, position);
                setSelected(mAdapter, position, data, cmViewHolder, !mAdapter.isSelected(data));
                break;
            }
            default:
                onItemClick(adapter, baseViewHolder, position, data);
                break;
        }
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultHorizontalAnimator();
    }

    @Override
    public boolean onBackPressedSupport() {
        // Back first leaves edit mode and consumes the press; only outside edit mode does it go
        // back a level.
        if (mAdapter.isEdited) {
            setEditStatus(false);
            return true;
        } else {
            return super.onBackPressedSupport();
        }
    }

    @Override
    protected void showMultiStateView(boolean showError, MultiStateView multiStateView, BaseQuickAdapter adapter, boolean isListEnd, boolean isShowAddLoadMore) {
        if (multiStateView == null) {
            return;
        }
        if (adapter == null) {
            return;
        }
        // Empty or error is shown only when the adapter has no rows and no load-more footer is
        // requested; otherwise the content state is set.
        if (adapter.getData().size() == 0 && !isShowAddLoadMore) {
            if (showError) {
                multiStateView.setViewState(MultiStateView.ViewState.ERROR);
            } else {
                multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
            }
        } else {
            multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
        }
    }

    @Override
    public boolean isAlaways() {
        return true;
    }

    /**
     * 异步获取本地文件列表
     */
    public class GetLocalFile extends AsyncTask<Integer, Integer, String> {

        private String path;
        private int offset;
        private int pageSize;
        /**
         * Receives the JSON string on the main thread in onPostExecute.
         */
        WXJHttpBaseInter wxjHttpBaseInter;

        public GetLocalFile(WXJHttpBaseInter wxjHttpBaseInter, String path, int offset, int pageSize) {
            this.wxjHttpBaseInter = wxjHttpBaseInter;
            this.path = path;
            this.offset = offset;
            this.pageSize = pageSize;
        }

        @Override
        protected String doInBackground(Integer... params) {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                Thread.sleep(300);
                File file = new File(path);
                // listFiles returns null for a path that is not a readable directory; that case
                // yields an empty page with totalPages 0.
                File[] fileArr = file.listFiles();
                int startPage = offset;
                int endPage = 0;
                List<File> dirs = new ArrayList<>();
                List<File> chileDirs = new ArrayList<>();
                int cur = 0;
                if (fileArr != null && fileArr.length != 0) {
                    for (int i = 0; i < fileArr.length; i++) {
                        if (fileArr[i].isDirectory()) {
                            dirs.add(fileArr[i]);
                        } else {
                            chileDirs.add(fileArr[i]);
                        }
                    }
                }
                // Directories always precede files, and each group is sorted newest first, so
                // offsets index one combined list of directories followed by files.
                Collections.sort(dirs, new FileComparator());
                Collections.sort(chileDirs, new FileComparator());
                // Fills a page from offset. With 25 folders, 30 files and pageSize 20, offset 0
                // takes folders 0-19 and offset 20 takes folders 20-24 then files 0-14. Offset 40
                // finds no folders left, so cur stays 0 and files start at 40-25=15, giving files
                // 15-29.
                for (int i = startPage; i < dirs.size(); i++) {
                    jsonArray.put(fileToJsonObject(dirs.get(i), i));
                    cur = jsonArray.length();
                    if (cur == pageSize) {
                        break;
                    }
                }
                if (cur != pageSize) {
                    if (cur != 0) {
                        for (int i = 0; i < chileDirs.size(); i++) {
                            jsonArray.put(fileToJsonObject(chileDirs.get(i), cur + i));
                            cur = jsonArray.length();
                            if (cur == pageSize) {
                                break;
                            }
                        }
                    } else {
                        //需要从另一个集合取
                        startPage = startPage - dirs.size();
                        for (int i = startPage; i < chileDirs.size(); i++) {
                            jsonArray.put(fileToJsonObject(chileDirs.get(i), cur + i));
                            cur = jsonArray.length();
                            if (cur == pageSize) {
                                break;
                            }
                        }
                    }
                }

                // For example, 55 entries give 55/20 = 2 plus 1 for the remainder, so 3; 40 give
                // 2; 10 give 0 plus 1, so 1; an empty folder gives 0. The counts include hidden
                // entries, since listFiles returns them.
                if (fileArr != null && fileArr.length != 0) {
                    endPage = fileArr.length / pageSize;
                    if (fileArr.length % pageSize != 0 && fileArr.length > pageSize) endPage++;
                    else if (fileArr.length < pageSize) endPage++;
                }
                jsonObject.put("listPath", jsonArray);
                jsonObject.put("totalPages", endPage);
                // pageNo is the fragment's field as it stands when this runs, read from the
                // background thread.
                jsonObject.put("pageNo", pageNo);
                //组装Json串
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Reports success with code 1 for every result, then calls onFinish; a
                // JSONException thrown by the callback skips onFinish.
                wxjHttpBaseInter.onHttpBaseSuccess(1, "成功", result);
                wxjHttpBaseInter.onFinish();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * The id is stored 1-based, createTime repeats lastModified, and the capacities are those
         * of the file's partition. size and fileLen are set only for regular files.
         */
        private JSONObject fileToJsonObject(File file, int id) throws Throwable {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", id + 1);
            jsonObject.put("name", file.getName());
            jsonObject.put("isFile", file.isFile());
            jsonObject.put("isDevice", false);
            jsonObject.put("isHidden", file.isHidden());
            jsonObject.put("fileUrl$Local", file.getAbsolutePath());
            jsonObject.put("lastModified", file.lastModified());
            jsonObject.put("parent", file.getParent());
            jsonObject.put("createTime", file.lastModified());
            jsonObject.put("importStatus", 1);
            jsonObject.put("totalCapacity", file.getTotalSpace());
            jsonObject.put("freeCapacity", file.getFreeSpace());
            if (file.isFile()) {
                jsonObject.put("size", CMFileUtils.formatFileSize(file.length()));
                jsonObject.put("fileLen", file.length());
            }
            return jsonObject;
        }

        /**
         * Compares lastModified only. Ties return 0, and Collections.sort is stable, so tied
         * entries keep their listFiles order.
         */
        private class FileComparator implements Comparator<File> {

            @Override
            public int compare(File oldV, File newV) {
                // Newer entries sort first. Equal times return 0.
                if (oldV.lastModified() < newV.lastModified()) {
                    return 1;
                }
                if (oldV.lastModified() == newV.lastModified()) {
                    return 0;
                }
                return -1;
            }

        }
    }

    /**
     * Its fields match the listPath, totalPages and pageNo keys that GetLocalFile writes into the
     * JSON.
     */
    public class GetLocalDownloadFileResponse implements Serializable {
        private static final long serialVersionUID = -6875867588308381891L;
        public List<LocalFileItem> listPath;
        public int totalPages;
        public int pageNo;
    }

}
