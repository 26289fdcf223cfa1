/*
 * Builds NewbieGuide highlight overlays for two screens. repeatFile chains two guides. When the
 * first guide, labelled isFirstRepeatFile and highlighting the add button, is removed, its
 * onRemoved listener builds and shows a second guide that highlights the list view.
 * showCreateAlbum shows a single transparent overlay with a circular highlight on the floating add
 * button. It checks no stored flag and sets alwaysShow(true), so it is shown on every call.
 */
package com.cm.sjy.ui.guide;

import android.graphics.Color;
import android.view.View;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnGuideChangedListener;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.cm.sjy.base.WorkApp;
import com.cm.weixiangji.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import me.yokeyword.fragmentation.SupportActivity;

public class GudieDialogLogic {

    /**
     * 重复文件提示
     */
    public void repeatFile(SupportActivity activity, View btnAdd, View viesLv) {
        // The chain starts only when isFirstRepeatFile is true or absent in the share store. This
        // method never writes that key itself.
        if (WorkApp.getShare().getBoolean("isFirstRepeatFile", true)) {//判断是否第一次使用，数据保存在share中，通过控制flag，从而控制是否显示引导界面
            NewbieGuide.with(activity)//传入activity
                    .setLabel("isFirstRepeatFile")//设置引导层标示区分多个引导层，必传！否则报错
                    .addGuidePage(GuidePage.newInstance()//添加页面，这个类似于fragment（一个Activity可以有多个fragment）
                            .addHighLight(btnAdd, HighLight.Shape.ROUND_RECTANGLE, 8, 0, null)//添加高亮的view
                            .setEverywhereCancelable(false)//是否点击任意地方跳转下一页，默认为true
                            .setLayoutRes(R.layout.dialog_guide_rpfile1, R.id.btn))//自定义的提示layout，传入资源id
                    .setOnGuideChangedListener(new OnGuideChangedListener() {//设置监听
                        @Override
                        public void onShowed(Controller controller) {
                        }

                        @Override
                        public void onRemoved(Controller controller) {
                            // The second guide starts only after the first is removed, so the two
                            // overlays never cover the screen together. Its label is "guide2"
                            // followed by the current millisecond count, so no two runs share a
                            // label.
                            NewbieGuide.with(activity)//传入activity
                                    .setLabel("guide2"+System.currentTimeMillis())//设置引导层标示区分多个引导层，必传！否则报错
                                    .addGuidePage(GuidePage.newInstance()//添加页面，这个类似于fragment（一个Activity可以有多个fragment）
                                            .addHighLight(viesLv, HighLight.Shape.ROUND_RECTANGLE, 8, 0, null)//添加高亮的view
                                            .setEverywhereCancelable(false)//是否点击任意地方跳转下一页，默认为true
                                            .setLayoutRes(R.layout.dialog_guide_rpfile2, R.id.btn))//自定义的提示layout，传入资源id
                                    .setOnGuideChangedListener(new OnGuideChangedListener() {//设置监听
                                        @Override
                                        public void onShowed(Controller controller) {
                                        }

                                        @Override
                                        public void onRemoved(Controller controller) {
                                        }
                                    })
                                    .show();//显示引导层（至少需要一页引导页才能显示）

                        }
                    })
                    .show();//显示引导层
        }
    }

    /**
     * Highlights the button with a circle padded by 100 on a fully transparent background, so the
     * rest of the screen is not dimmed.
     */
    public void showCreateAlbum(SupportActivity activity,FloatingActionButton btnAdd){
        NewbieGuide.with(activity)//传入activity
                .setLabel("IS_FIRST_USED_ALBUM")//设置引导层标示区分多个引导层，必传！否则报错
                .alwaysShow(true)//true表示每次进入都显示引导层
                .addGuidePage(GuidePage.newInstance()
                                .setBackgroundColor(Color.parseColor("#00000000"))
                                .addHighLight(btnAdd, HighLight.Shape.CIRCLE,100, 0, null)//添加高亮的view
                                .setLayoutRes(R.layout.dialog_guide_create_album))//自定义的提示layout，传入资源id
                .show();//显示引导层
    }
}
