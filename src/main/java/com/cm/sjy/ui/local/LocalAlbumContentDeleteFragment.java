package com.cm.sjy.ui.local;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.cm.sjy.bean.BottomMenuBean;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.config.ListType;
import com.cm.sjy.data.source.local.upload.UploadLocalDataSource;
import com.cm.sjy.ui.local.bean.LocalImgSectionBean;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.Constants;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;

/**
 * 清理已备份照片：只列出已经备份到设备的本地照片和视频，选中后从手机删除
 */
public class LocalAlbumContentDeleteFragment extends LocalAlbumContentFragment {

    public static LocalAlbumContentDeleteFragment newInstance() {
        Bundle bundle = new Bundle();
        ClassficationBean classficationBean = new ClassficationBean(Constants.CFileType.PICTURE, R.drawable.sort_photo, MethodUtils.getString(R.string.clear_backup_photo));
        classficationBean.column = ListType.grid$3;
        bundle.putSerializable("getFileListFromClassType", classficationBean);
        bundle.putBoolean(IS_DELETE, true);
        LocalAlbumContentDeleteFragment fragment = new LocalAlbumContentDeleteFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView() {
        super.initView();
        isDelete = getArguments().getBoolean(IS_DELETE, true);
        setTitle(getStr(R.string.clear_backup_photo));
        // Already in the clean-up page: neither the backup bar nor the shortcut to this page shows.
        backup_toolbar_view.setVisibility(View.GONE);
        layout_clear_back_photo.setVisibility(View.GONE);
    }

    /**
     * 只查询已同步(已备份)的本地文件
     */
    @Override
    public void onRefresh() {
        new AsyncTask<Void, Void, List<LocalImgSectionBean>>() {
            @Override
            protected List<LocalImgSectionBean> doInBackground(Void... voids) {
                List<LocalImgSectionBean> list = new ArrayList<>();
                try {
                    list.addAll(UploadLocalDataSource.getInstance().queryAllBySection(0, true));
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<LocalImgSectionBean> list) {
                super.onPostExecute(list);
                LogUtil.i("getSyncMedia-->" + list.size());
                onLazyInitDataFinish(list);
                layout_clear_back_photo.setVisibility(View.GONE);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected List<BottomMenuBean> getBottomMenuBean(List<BottomMenuBean> bottomMenuBeans) {
        bottomMenuBeans.add(new BottomMenuBean(R.drawable.cmtoolbar_delete_selector, getStr(R.string.delete)));
        return bottomMenuBeans;
    }

    @Override
    protected void onBottomClick(View view, int position) {
        // The only button here is delete, which is position 1 of the album page's bar.
        super.onBottomClick(view, 1);
    }
}
