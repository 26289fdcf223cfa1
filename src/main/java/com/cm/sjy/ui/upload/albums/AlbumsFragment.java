/*
 * Shows the device's image albums in a two-column grid and forwards taps to the presenter, which
 * calls back into showAlbumDetailsUi to open a file list. Arguments set by newInstance carry a
 * class filter and a select-image flag. initView reads them, and showAlbumDetailsUi passes them on
 * in its intent. initData calls the presenter's start, so setPresenter must have run before
 * initData or mPresenter is still null; AlbumsActivity does this by creating AlbumsPresenter right
 * after loading the fragment.
 */
package com.cm.sjy.ui.upload.albums;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cm.sjy.base.BackFragment;
import com.cm.sjy.bean.BucketBean;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.ui.upload.albums.adapter.SelectUploadAlbumAdapter;
import com.cm.sjy.ui.upload.files.FilesActivity;
import com.cm.sjy.utils.CheckUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

import java.util.List;

import org.xutils.view.annotation.ViewInject;

public class AlbumsFragment extends BackFragment implements AlbumsContract.View {

    @ViewInject(R.id.recy)
    private RecyclerView recy;

    boolean isSelectImage = false;//是否是选择图片

    /**
     * Initialization Fragment View
     */
    @Override
    protected void initView() {
        try {
            // Stays false when the one-argument newInstance built the fragment, since that factory
            // stores no flag.
            isSelectImage = getArguments().getBoolean("isSelectImage", false);
            setTitle(getStr(R.string._select_upload_dir));
            mClassBean = (ClassficationBean) getArguments().getSerializable("getFileListFromClassType");
            recy.setLayoutManager(new GridLayoutManager(context, 2));
            // The click listener is attached to the RecyclerView as a touch listener, so it works
            // even though the adapter is only created later in showAlbums.
            recy.addOnItemTouchListener(onItemClickListener);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    @Override
    protected void initData() {
        // start launches an asynchronous album load; the result arrives later in showAlbums or
        // showNoAlbums.
        mPresenter.start();
    }


    @Override
    protected int getContentView() {
        return R.layout.fragment_albums;
    }

    private SelectUploadAlbumAdapter mAdapter;
    private ClassficationBean mClassBean;


    /**
     * RecyclerView ItemClickListener
     */
    private OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            try {
                // Reads the album from the adapter built in showAlbums; any exception here is
                // logged and the tap is ignored.
                BucketBean value = mAdapter.getItem(position);
                mPresenter.openAlbum(value);
            } catch (Exception e) {
                LogUtils.e(e.toString());
            }
        }
    };


    /**
     * @return AlbumsFragment instance
     */
    public static AlbumsFragment newInstance(ClassficationBean classficationBean) {
        Bundle args = new Bundle();
        args.putSerializable("getFileListFromClassType", classficationBean);
        AlbumsFragment fragment = new AlbumsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * @return AlbumsFragment instance
     */
    public static AlbumsFragment newInstance(ClassficationBean classficationBean, boolean isSelectImage) {
        Bundle args = new Bundle();
        args.putSerializable("getFileListFromClassType", classficationBean);
        args.putBoolean("isSelectImage", isSelectImage);
        AlbumsFragment fragment = new AlbumsFragment();
        fragment.setArguments(args);
        return fragment;
    }


    private AlbumsContract.Presenter mPresenter;

    @Override
    public void setPresenter(AlbumsContract.Presenter presenter) {
        // Rejects null through checkNotNull; it is called from the AlbumsPresenter constructor.
        mPresenter = CheckUtils.checkNotNull(presenter);
    }


    @Override
    public boolean isActive() {
        // The presenter checks this before touching the UI, so a result that arrives after the
        // fragment is no longer added is dropped.
        return isAdded();
    }

    @Override
    public void showAlbums(List<BucketBean> albums) {
        try {
            // Each call builds a new adapter over the given list and replaces the old one, instead
            // of updating it.
            mAdapter = new SelectUploadAlbumAdapter(albums);
            recy.setAdapter(mAdapter);
            LogUtils.i("加载数据完成");
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    @Override
    public void showNoAlbums() {
        MethodUtils.showToast(context, getString(R.string.not_find_photos));
    }

    /**
     * 进入文件列表
     * @param bucketBean
     */
    @Override
    public void showAlbumDetailsUi(BucketBean bucketBean) {
        Intent intent = new Intent(context, FilesActivity.class);
        intent.putExtra("DATA", bucketBean);
        // Passes on the class filter and selection flag from the arguments, under the same extra
        // keys that AlbumsActivity reads.
        intent.putExtra("getFileListFromClassType", mClassBean);
        intent.putExtra("isSelectImage", isSelectImage);
        startActivity(intent);
    }


}
