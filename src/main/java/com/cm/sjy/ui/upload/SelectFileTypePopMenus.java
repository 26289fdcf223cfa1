/*
 * Shows a popup with two grids of upload choices, local file types and device types, both loaded
 * from LocalDataProvider. The constructor runs initView at once, so the column counts and titles
 * held at that moment are the ones used. setTitle and the setNewData overloads change the live
 * views later, while setLayoutManagerCount only stores new counts. The bottom icon rotates to 45
 * degrees when the popup opens and back when it is dismissed. One item-touch listener serves both
 * grids.
 */
package com.cm.sjy.ui.upload;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.utils.LocalDataProvider;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

import java.util.List;

import org.xutils.x;

import razerdp.basepopup.BasePopupWindow;
import razerdp.util.animation.AlphaConfig;
import razerdp.util.animation.AnimationHelper;

public class SelectFileTypePopMenus extends BasePopupWindow {

    /**
     * Field initialisers run before the constructor body, so both lists are loaded before initView
     * builds the adapters from them.
     */
    List<ClassficationBean> data = LocalDataProvider.getInstance().getUploadFileType();
    List<ClassficationBean> data2 = LocalDataProvider.getInstance().getUploadDeviceType();
    private SelectFileTypeAdapter mAdapter;
    private SelectFileTypeAdapter mAdapter2;
    private OnItemClickListener onItemClickListener;
    private ImageView img_bottom;
    private TextView recy_title;
    private TextView recy2_title;
    private View.OnClickListener onClickListener;
    /**
     * Column counts for the two grids, read once when initView creates the GridLayoutManagers.
     */
    int recyCount=4;
    int recy2Count=4;
    String recy_title_string=MethodUtils.getString(R.string.upload_local_file);
    String recy2_title_string=MethodUtils.getString(R.string.upload_net_file);

    public SelectFileTypePopMenus(Context context, OnItemClickListener listener, View.OnClickListener onClickListener) {
        super(context);
        setAlignBackground(true);
        setBackground(R.color.transparent);
        onItemClickListener = listener;
        this.onClickListener = onClickListener;
         initView();
    }

    @Override
    public View onCreateContentView() {
        View popupView = createPopupById(R.layout.dialog_select_file_type);
        // xUtils injection is applied to the content view; the fields used here are looked up by
        // findViewById in initView instead.
        x.view().inject(this, popupView);
        return popupView;
    }

    RecyclerView recy;
    RecyclerView recy2;
    private void initView() {
        try {
            recy = (RecyclerView) findViewById(R.id.recy);
            recy2 = (RecyclerView) findViewById(R.id.recy2);
            recy.setItemAnimator(new DefaultItemAnimator());
            img_bottom= (ImageView) findViewById(R.id.img_bottom);
            img_bottom.setOnClickListener(onClickListener);
            recy_title= (TextView) findViewById(R.id.recy_title);
            recy_title.setText(recy_title_string);
            recy2_title=(TextView) findViewById(R.id.recy2_title);
            recy2_title.setText(recy2_title_string);
            // A tap on the outer layout dismisses the popup, while the empty layout_view handler
            // keeps taps on the content from reaching it.
            findViewById(R.id.layout_out).setOnClickListener(v -> {
                SelectFileTypePopMenus.this.dismiss();
            });

            // Swallows clicks on the content so they don't reach layout_out
            findViewById(R.id.layout_view).setOnClickListener(v -> {
            });

            recy.setLayoutManager(new GridLayoutManager(getContext(), recyCount));
            recy2.setLayoutManager(new GridLayoutManager(getContext(), recy2Count));
            mAdapter=new SelectFileTypeAdapter(data);
            mAdapter2=new SelectFileTypeAdapter(data2);
            recy.setAdapter(mAdapter);
            recy2.setAdapter(mAdapter2);
            // The same listener object is attached to both grids, so its handler has to tell from
            // its arguments which grid was tapped.
            if (onItemClickListener != null) {
                recy.addOnItemTouchListener(onItemClickListener);
                recy2.addOnItemTouchListener(onItemClickListener);
            }
            // Starts the 0 to 45 degree rotation when the popup is built.
            startAnimation(false);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }


    /**
     * With back set to true, the icon turns from 45 to 0 degrees over 200 ms; with false, it turns
     * from 0 to 45 over 500 ms. It pivots on its centre, and fillAfter keeps the final angle.
     * clearAnimation drops any rotation still running first.
     */
    public void startAnimation(boolean back){
        if (back){
            RotateAnimation rotateAnimation = new RotateAnimation(45, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(200);
            rotateAnimation.setFillAfter(true);
            img_bottom.clearAnimation();
            img_bottom.setAnimation(rotateAnimation);
        }else {
            RotateAnimation rotateAnimation = new RotateAnimation(0, 45, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(500);
            rotateAnimation.setFillAfter(true);
            img_bottom.clearAnimation();
            img_bottom.setAnimation(rotateAnimation);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss(true);
        // The icon is turned back after the dismiss has been started.
        startAnimation(true);
    }

    @Override
    protected Animation onCreateShowAnimation() {
        return AnimationHelper.asAnimation()
                .withAlpha(AlphaConfig.IN)
                .toShow();
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return AnimationHelper.asAnimation()
                .withAlpha(AlphaConfig.OUT)
                .toShow();
    }

    public void setNewData() {
        if (mAdapter!=null){
            // Reloads both grids from LocalDataProvider, so lists passed to the two-argument
            // overload are replaced in the adapters, while the data fields keep those lists.
            mAdapter.setNewData(LocalDataProvider.getInstance().getUploadFileType());
        }

        if (mAdapter2!=null){
            mAdapter2.setNewData(LocalDataProvider.getInstance().getUploadDeviceType());
        }

        // Restarts the opening rotation, for a popup that is being shown again.
        startAnimation(false);
    }


    public void setLayoutManagerCount(int recyCount,int recy2Count){
        this.recyCount=recyCount;
        this.recy2Count=recy2Count;
    }

    public void setTitle(String recy_title,String recy2_title){
        this.recy_title_string=recy_title;
        this.recy2_title_string=recy2_title;
        // Writes straight to the title views, so it only works after initView has found them.
        this.recy_title.setText(recy_title);
        this.recy2_title.setText(recy2_title);
    }


    public void setNewData(List<ClassficationBean> data, List<ClassficationBean> data2) {
        this.data=data;
        this.data2=data2;
        // A null adapter means initView did not get that far; then only the fields change.
        if (mAdapter!=null){
            mAdapter.setNewData(data);
        }
        if (mAdapter2!=null){
            mAdapter2.setNewData(data2);
        }
    }
}
