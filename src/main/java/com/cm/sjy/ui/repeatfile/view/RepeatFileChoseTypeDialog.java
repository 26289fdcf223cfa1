/*
 * Bottom sheet that offers four file kinds (photo, video, music, document) in a grid and reports
 * the tapped position to the caller. The caller passes its SupportActivity, a string resource for
 * the title and a listener through the constructor, and show() then adds the sheet to that
 * activity's fragment manager. When a tile is tapped, the sheet dismisses itself and forwards the
 * adapter, view and position to the caller's listener.
 */
package com.cm.sjy.ui.repeatfile.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.dialog.bottomsheet.BaseFullBottomSheetFragment;
import com.cm.sjy.ui.upload.SelectFileTypeAdapter;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RepeatFileChoseTypeDialog extends BaseFullBottomSheetFragment {
    SupportActivity activity;
    OnItemClickListener itemClickListener;
    int title;
    @ViewInject(R.id.top_dialog_tx1)
    TextView top_dialog_tx1;
    @ViewInject(R.id.recy)
    RecyclerView recyclerView;

    /**
     * The public no-argument constructor lets the framework recreate the fragment; such an
     * instance has no listener and closes in onCreate.
     */
    public RepeatFileChoseTypeDialog() {
    }

    public RepeatFileChoseTypeDialog(SupportActivity activity, int title, OnItemClickListener onItemClickListener) {
        this.activity=activity;
        this.itemClickListener=onItemClickListener;
        this.title=title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated after a restore, the constructor's fields are gone, so the sheet closes.
        if(itemClickListener==null){
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = View.inflate(getContext(),R.layout.dialog_repeat_file_choose_type, null);
        // The fields marked @ViewInject are bound from contentView here, so initView must run
        // after this call or top_dialog_tx1 and recyclerView are still null.
        x.view().inject(this, contentView);
        initView();
        return contentView;
    }

    private void initView() {
        // title holds a string resource id, so the int overload of setText resolves it.
        top_dialog_tx1.setText(title);
        // Four columns fit all four kinds in one row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(),4));
        SelectFileTypeAdapter adapter =new SelectFileTypeAdapter(getMenuBottom());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new OnItemClickListener(){
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The sheet closes first, and then the caller's listener runs with the same
                // position the adapter reported.
                dismiss();
                itemClickListener.onSimpleItemClick(adapter,view,position);
            }
        });
    }

    public void show(){
        // The current time in milliseconds is the fragment tag, so each show() call gets its own
        // tag.
        show(activity.getSupportFragmentManager(), System.currentTimeMillis()+"");
    }
    /**
     * List order sets the positions the caller receives: 0 photo, 1 video, 2 music, 3 document.
     * All four are added only after every bean is built, so an exception while building any of
     * them is logged and an empty list is returned.
     */
    public List<ClassficationBean> getMenuBottom() {
        List<ClassficationBean> datas = new ArrayList<>();
        try {
            //默认图片
            ClassficationBean photoBean = new ClassficationBean(Constants.CFileType.PICTURE, R.drawable.plus_choose_pic ,
                    MethodUtils.getString(R.string.string_photo),
                    301, 3,
                    Constants.ClassName.PHOTO, R.drawable.plus_choose_pic);
            ClassficationBean videoBean = new ClassficationBean(Constants.CFileType.VIDEO, R.drawable.plus_choose_video,
                    MethodUtils.getString(R.string.string_video),
                    302, 3,
                    Constants.ClassName.VIDEO, R.drawable.plus_choose_video);
            ClassficationBean musicBean = new ClassficationBean(Constants.CFileType.MUSIC, R.drawable.plus_choose_music,
                    MethodUtils.getString(R.string.string_music),
                    303, 3,
                    Constants.ClassName.MUSIC, R.drawable.plus_choose_music);
            ClassficationBean docBean = new ClassficationBean(Constants.CFileType.DOC,R.drawable.plus_choose_doc,
                    MethodUtils.getString(R.string.string_document),
                    304, 3,
                    Constants.ClassName.DOC, R.drawable.plus_choose_doc);
            datas.add(photoBean);
            datas.add(videoBean);
            datas.add(musicBean);
            datas.add(docBean);

        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return datas;
    }

}
