package com.cm.sjy.ui.album;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cm.sjy.base.V3AppBackActivity;
import com.cm.sjy.bean.XPhoto;
import com.cm.sjy.database.AlbumHelper;
import com.cm.sjy.utils.CMDimenUtils;
import com.cm.sjy.widget.MultiStateView;
import com.cm.sjy.widget.OnRecyclerViewItemClickListener;
import com.cm.weixiangji.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.xutils.view.annotation.ViewInject;

public class MediaChooserActivity extends V3AppBackActivity implements OnRecyclerViewItemClickListener {

    @ViewInject(R.id.stateview)
    private MultiStateView multiStateView;
    /**
     * Shared with MediaChooserAdapter and keyed by video file path. Because it is static, it
     * outlives a single adapter until onDestroy clears it.
     */
    public static ConcurrentHashMap<String, Bitmap> videoMap = new ConcurrentHashMap<String, Bitmap>();
    @ViewInject(R.id.recy)
    private RecyclerView recy;
    @ViewInject(R.id.txt_back)
    private TextView txt_back;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;

    private MediaChooserAdapter priAlbumGirdListAdapter;

    private List<XPhoto> listPicture = new ArrayList<>();


    private int columns = 3;

    @Override
    protected void initView() {
        setTitleLeft(R.string.wxj_media_file_chooser_title);

        GridLayoutManager manager = new GridLayoutManager(context, columns);
        recy.setLayoutManager(manager);
        // The adapter keeps this initial list object, which initData later refills through
        // setListsClear.
        priAlbumGirdListAdapter = new MediaChooserAdapter(context, listPicture, false);
        addItemDecoration();
        recy.setAdapter(priAlbumGirdListAdapter);
        priAlbumGirdListAdapter.setOnItemClickListener(this);
    }

    //添加Decoration
    private void addItemDecoration() {
        recy.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Outer edges get 2dp and inner edges 1dp, so neighbouring cells end up 2dp apart,
                // the same as the border. For example, with 3 columns, position 4 is in row 1,
                // column 1, so its top, left and right offsets are all 1dp.
                int h = CMDimenUtils.dp2px(context, 1);
                //顶部留白处理
                if (parent.getChildPosition(view) >= columns) {
                    outRect.top = h;
                } else {
                    outRect.top = CMDimenUtils.dp2px(context, 2);
                }

                if (parent.getChildPosition(view) % columns == 0) {
                    //左侧留白处理
                    outRect.left = CMDimenUtils.dp2px(context, 2);
                } else {
                    outRect.left = h;
                }

                //右侧留白处理
                if (parent.getChildPosition(view) % columns == columns - 1) {
                    outRect.right = CMDimenUtils.dp2px(context, 2);
                } else {
                    outRect.right = h;
                }

                //底部留白处理
                int totalSize = parent.getChildCount();
                if (parent.getChildPosition(view) / columns == totalSize / columns) {
                    outRect.bottom = CMDimenUtils.dp2px(context, 2);
                } else {
                    outRect.bottom = h;
                }

            }
        });
    }


    @Override
    protected void initData() {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                multiStateView.setViewState(MultiStateView.ViewState.LOADING);
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Replaces the field with a new list, while the adapter still holds the original
                // list object.
                listPicture = AlbumHelper.getHelper().queryAllSystemMedia();
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                if (listPicture.size() == 0) {
                    multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                } else {
                    // Copies the results into the adapter's own list and refreshes it, since the
                    // adapter does not see the reassigned field.
                    priAlbumGirdListAdapter.setListsClear(listPicture);
                    multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                }
            }
        }.execute();

    }


    @Override
    protected int getContentView() {
        return R.layout.activity_media_chooser;
    }


    @Override
    public void onItemClick(View view, int position) {
        try {
            // The path comes from the adapter's list, which is the data the grid shows.
            String filePath = priAlbumGirdListAdapter.getDatas().get(position).getFile_path();
            File file = new File(filePath);
            finishWithResult(file);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Runs even if the lookup throws, so the screen always closes. If setResult was never
            // reached, the caller gets the activity's default result, RESULT_CANCELED.
            finish();
        }
    }

    /**
     * 将选中的文件返回
     */
    private void finishWithResult(File file) {

        if (file != null) {
            // The caller reads the chosen file from the data Uri of the returned Intent.
            Uri fileUri = Uri.parse("file://" + file.getAbsolutePath());
            setResult(Activity.RESULT_OK,
                    new Intent().setData(fileUri));
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoMap != null) {
            videoMap.clear();
        }
    }


}
