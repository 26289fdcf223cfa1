/*
 * Shows a list of file categories and opens FilesActivity for the category at the tapped position
 * (picture, video, music, document, archive, APK, WeChat, folder). initView reads the flags set by
 * newInstance. On each click, a category bean is built and the current location is copied onto it
 * through changeBean. Each time the fragment becomes visible, a delayed background task rewrites
 * each row's count text and then redraws the list. When not in OTG mode, the list also gets a
 * search header that opens SearchActivity.
 */
package com.vellaria.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cm.sjy.base.RVFragment;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.ui.remote.search.SearchActivity;
import com.cm.sjy.ui.remote.search.SearchBean;
import com.cm.sjy.ui.upload.files.FilesActivity;
import com.cm.sjy.ui.upload.files.FilesFragment;
import com.cm.sjy.utils.CMItemDecUtils;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;
import com.vellaria.adapter.FileManagerAdapter;
import com.vellaria.event.SelectFileEvent;
import com.vellaria.model.FileManagerItem;
import com.vellaria.util.FileManagerHelper;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.task.AbsTask;
import org.xutils.x;

public class FileManagerContentFragment extends RVFragment<FileManagerItem, BaseViewHolder, FileManagerAdapter> {
    /**
     * Read from the arguments in initView. changeBean writes both flags onto every bean it builds,
     * so launched screens take OTG and safety-box mode from this fragment rather than from
     * getClassBean().
     */
    private boolean isOtg = false;
    private boolean isSafety = false;

    /**
     * Stores the flags and the bean in the arguments. This class reads back only the two flags
     * itself and gets its location bean through getClassBean().
     */
    public static FileManagerContentFragment newInstance(boolean isOtg, boolean isSaveBox, ClassficationBean classficationBean) {
        FileManagerContentFragment fragment = new FileManagerContentFragment();
        Bundle args = new Bundle();
        args.putBoolean("isOtg", isOtg);
        args.putBoolean("IS_SAFETY_BOX", isSaveBox);
        args.putSerializable("getFileListFromClassType", classficationBean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        super.initView();

        // Null or missing arguments leave both flags false, which also means the search header is
        // added.
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("isOtg")) {
            isOtg = bundle.getBoolean("isOtg");
        }
        if (bundle != null && bundle.containsKey("IS_SAFETY_BOX")) {
            isSafety = bundle.getBoolean("IS_SAFETY_BOX");
        }

        // OTG mode gets no header, so only non-OTG screens offer local file search.
        if (!isOtg) {
            View mHeadView = inflate(R.layout.item_satefybox_main_headview_search);
            TextView search_hint = (TextView) mHeadView.findViewById(R.id.search_hint);
            search_hint.setText(getStr(R.string.search_local_file));
            mHeadView.findViewById(R.id.satefybox_title_search).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A repeat tap inside the fast-double-click window is dropped, so one press
                    // starts only one SearchActivity.
                    if (ViewClickUtil.isFastDoubleClick(v.getId())) {
                        return;
                    }

                    MethodUtils.onUMengEvent(getContext(), "EVENT_366_1");

                    try {
                        // The search starts from the same folder category bean that position 7
                        // uses, then takes on the current location through changeBean.
                        ClassficationBean b1 = new ClassficationBean(Constants.CFileType.DIR, R.drawable.type_folder_big, Constants.ClassficationShowName.file, 305, 3, Constants.ClassName.OTHER, R.drawable.circle_dir);
                        ClassficationBean b2 = getClassBean();

                        ClassficationBean b = changeBean(b1, b2);

                        // SearchActivity gets the merged bean under the DATA key, marked as a
                        // search and carrying a SearchBean with findFileType 8.
                        b.isSearch = true;
                        b.mSearchBean = new SearchBean();
                        b.mSearchBean.findFileType = 8;
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("DATA", b);

                        startActivity(SearchActivity.class, bundle);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            });
            mAdapter.addHeaderView(mHeadView);
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Runs on every return to visibility, not only on first display, and waits 300 ms before
        // starting the count task.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                getFileTypeCount();
            }
        }, 300);
    }

    private void getFileTypeCount() {
        // Counting runs in doBackground. Only onSuccess refreshes the list, and onError does
        // nothing, so after a failure the rows keep their previous text.
        x.task().start(new AbsTask<Object>() {
            @Override
            protected Object doBackground() throws Throwable {
                List<Integer> list = FileManagerHelper.getInstance().getAllFileCount();
                List<FileManagerItem> data = mAdapter.getData();
                // Counts map onto rows by index. For example, a list of [12, 3] sets the text of
                // rows 0 and 1 and leaves the others unchanged. A null or empty list skips the
                // loop, and a list longer than the data would step past its end.
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        data.get(i).des = MethodUtils.getString(R.string.file_item_count, list.get(i));
                    }
                }
                // The WeChat entry gets its own count
                data.get(6).des = MethodUtils.getString(R.string.file_item_count, FileManagerHelper.getInstance().getWxFileCount());
                return null;
            }

            @Override
            protected void onSuccess(Object o) {
                // The descriptions were changed in place on the adapter's own items, so a full
                // refresh is needed for the rows to show them.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onError(Throwable throwable, boolean b) {

            }
        });
    }

    @Override
    protected FileManagerAdapter initAdapter() {
        // The helper's list becomes the adapter's data. Its order decides which category each
        // position in the click switch stands for.
        List<FileManagerItem> data = FileManagerHelper.getInstance().getFileType();
        return new FileManagerAdapter(data);
    }

    @Override
    protected OnItemClickListener initOnItemClickListener() {
        return new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Bean for the current location, which changeBean copies onto each category bean
                // before launch.
                ClassficationBean b = getClassBean();
                // Each case logs its own analytics event, creates a new category bean, merges the
                // location into it and starts FilesActivity with it under
                // getFileListFromClassType. Positions outside 0 to 7 do nothing.
                switch (position) {
                    case 0:
                        MethodUtils.onUMengEvent(getContext(), "EVENT_366_2");

                        ClassficationBean b1 = new ClassficationBean(Constants.CFileType.PICTURE, R.drawable.type_image_big, Constants.ClassficationShowName.photo, 301, 3, Constants.ClassName.PHOTO, R.drawable.circle_pic);
                        ClassficationBean bb = changeBean(b1, b);
                        // Only the picture and video entries set type explicitly, to 1 and 2
                        // respectively.
                        bb.type = 1;

                        Intent intent1 = new Intent(context, FilesActivity.class);
                        intent1.putExtra("getFileListFromClassType", bb);
                        startActivity(intent1);
                        break;
                    case 1:
                        MethodUtils.onUMengEvent(getContext(), "EVENT_366_3");

                        ClassficationBean b2 = new ClassficationBean(Constants.CFileType.VIDEO, R.drawable.type_video_big, Constants.ClassficationShowName.video, 302, 3, Constants.ClassName.VIDEO, R.drawable.circle_video);
                        ClassficationBean bb2 = changeBean(b2, b);
                        bb2.type = 2;

                        Intent intent2 = new Intent(context, FilesActivity.class);
                        intent2.putExtra("getFileListFromClassType", changeBean(bb2, b));
                        startActivity(intent2);
                        break;
                    case 2:
                        MethodUtils.onUMengEvent(getContext(), "EVENT_366_4");

                        ClassficationBean b3 = new ClassficationBean(Constants.CFileType.MUSIC, R.drawable.type_music_big, Constants.ClassficationShowName.music, 303, 3, Constants.ClassName.MUSIC, R.drawable.circle_music);
                        Intent intent3 = new Intent(context, FilesActivity.class);
                        intent3.putExtra("getFileListFromClassType", changeBean(b3, b));
                        startActivity(intent3);
                        break;
                    case 3:
                        MethodUtils.onUMengEvent(getContext(), "EVENT_366_5");

                        ClassficationBean b4 = new ClassficationBean(Constants.CFileType.DOC, R.drawable.type_document_big, Constants.ClassficationShowName.doc, 304, 3, Constants.ClassName.DOC, R.drawable.circle_txt);
                        Intent intent4 = new Intent(context, FilesActivity.class);
                        intent4.putExtra("getFileListFromClassType", changeBean(b4, b));
                        startActivity(intent4);
                        break;
                    case 4:
                        MethodUtils.onUMengEvent(getContext(), "EVENT_366_6");

                        // The archive, APK, WeChat and folder entries all use 305 and ClassName
                        // OTHER; only the file type and drawables tell them apart.
                        ClassficationBean b5 = new ClassficationBean(Constants.CFileType.ZIP, R.drawable.type_compress_big, Constants.ClassficationShowName.zip, 305, 3, Constants.ClassName.OTHER, R.drawable.circle_compress);
                        Intent intent5 = new Intent(context, FilesActivity.class);
                        intent5.putExtra("getFileListFromClassType", changeBean(b5, b));
                        startActivity(intent5);
                        break;
                    case 5:
                        MethodUtils.onUMengEvent(getContext(), "EVENT_366_7");

                        ClassficationBean b6 = new ClassficationBean(Constants.CFileType.APK, R.drawable.type_android_big, Constants.ClassficationShowName.apk, 305, 3, Constants.ClassName.OTHER, R.drawable.circle_apk);
                        Intent intent6 = new Intent(context, FilesActivity.class);
                        intent6.putExtra("getFileListFromClassType", changeBean(b6, b));
                        startActivity(intent6);
                        break;
                    case 6:
                        MethodUtils.onUMengEvent(getContext(), "EVENT_366_8");

                        ClassficationBean b7 = new ClassficationBean(Constants.CFileType.WECHat, R.drawable.type_wechat_big, Constants.ClassficationShowName.wechat, 305, 3, Constants.ClassName.OTHER, R.drawable.circle_wechat);
                        Intent intent7 = new Intent(context, FilesActivity.class);
                        intent7.putExtra("getFileListFromClassType", changeBean(b7, b));
                        startActivity(intent7);
                        break;
                    case 7:
                        MethodUtils.onUMengEvent(getContext(), "EVENT_366_9");

                        ClassficationBean b8 = new ClassficationBean(Constants.CFileType.DIR, R.drawable.type_folder_big, Constants.ClassficationShowName.file, 305, 3, Constants.ClassName.OTHER, R.drawable.circle_dir);
                        // Only the folder entry calls FilesFragment.clearDirActionSelects() before
                        // launching.
                        FilesFragment.clearDirActionSelects();
                        Intent intent8 = new Intent(context, FilesActivity.class);
                        intent8.putExtra("getFileListFromClassType", changeBean(b8, b));
                        startActivity(intent8);
                        break;
                }
            }
        };
    }

    // Copies the current location (directory, group, disk, safety box) onto the target bean
    private ClassficationBean changeBean(ClassficationBean targetBean, ClassficationBean currentBean){

        // Changes targetBean in place and returns that same object. The OTG and safety-box flags
        // come from this fragment, and everything else comes from currentBean.
        // classficationNamelist is assigned by reference, so both beans share one list.
        targetBean.isOtg = isOtg;
        targetBean.dirId = currentBean.dirId;
        targetBean.classficationNamelist =  currentBean.classficationNamelist;
        targetBean.isSafeBox = isSafety;

        targetBean.diskSerial = currentBean.diskSerial;

        targetBean.pubGroupId = currentBean.pubGroupId;
        targetBean.pubGroupName = currentBean.pubGroupName;
        targetBean.isGroupFile = currentBean.isGroupFile;

        targetBean.setClassficationName(currentBean.getClassficationName());
        targetBean.setPathName(currentBean.getPathName());

        return targetBean;
    }

    @Override
    protected RecyclerView.ItemDecoration initItemDecoration() {
        // Rows are laid out without divider lines.
        return CMItemDecUtils.noLineItemDecoration(context);
    }

    @Subscribe
    public void onSelectFileEvent(SelectFileEvent event) {
        // A false flag leaves the screen open. A true flag finishes the hosting activity, which
        // closes the whole file manager stack at once.
        if (event.selectSuccess) {
            _mActivity.finish();
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_filemanager;
    }
}
