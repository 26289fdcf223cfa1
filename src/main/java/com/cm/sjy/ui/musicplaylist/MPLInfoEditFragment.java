/*
 * Shows a playlist's title, cover image, labels and description, opens screens to edit them, and
 * saves the result through MPLManager. The description screen, the label screen and the cover
 * picker each update the model and post an MplEditEvent. OnMplEditEvent passes the event to
 * initModelData, which redraws only the row named by its status, reading from this fragment's own
 * model field. A new cover comes from the camera or the gallery into onActivityResult with request
 * code 10001, is compressed and encoded on a background task, and is stored with setPageImg. The
 * save menu item sends the whole model and, on success, posts a refresh event and finishes the
 * activity.
 */
package com.cm.sjy.ui.musicplaylist;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.cm.sjy.base.BackFragment;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.data.http.ActionWithCodeCallBack;
import com.cm.sjy.dialog.NormalListDialog;
import com.cm.sjy.ui.MainActivity;
import com.cm.sjy.ui.SplashActivity;
import com.cm.sjy.ui.musicplaylist.model.MusicPlayListModel;
import com.cm.sjy.ui.musicplaylist.service.MPLBitmapUtil;
import com.cm.sjy.ui.musicplaylist.service.MPLManager;
import com.cm.sjy.ui.upload.files.FilesActivity;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.ImageUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.utils.XXPermissionsHelper;
import com.cm.sjy.widget.RadiusImageviews;
import com.cm.sjy.widget.WordWrapView;
import com.cm.weixiangji.R;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.task.AbsTask;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MPLInfoEditFragment extends BackFragment {

    @ViewInject(R.id.mpl_info_desc)
    TextView mpl_info_desc;
    @ViewInject(R.id.mpl_info_desc_hint)
    TextView mpl_info_desc_hint;

    @ViewInject(R.id.mpl_info_image)
    RadiusImageviews mpl_info_image;
    @ViewInject(R.id.mpl_info_image_hint)
    TextView mpl_info_image_hint;

    @ViewInject(R.id.wordWrapView)
    WordWrapView mpl_info_label;
    @ViewInject(R.id.mpl_info_label_hint)
    TextView mpl_info_label_hint;
    @ViewInject(R.id.mpl_info_title)
    TextView mpl_info_title;

    MusicPlayListModel model;

    public static MPLInfoEditFragment newInstance(MusicPlayListModel model) {
        Bundle args = new Bundle();
        args.putSerializable("DATA", model);
        MPLInfoEditFragment mpl = new MPLInfoEditFragment();
        mpl.setArguments(args);
        return mpl;
    }

    @Override
    protected void initView() {
        setTitle(R.string.music_list_info_edit_title);
        model = (MusicPlayListModel) getArguments().getSerializable("DATA");
        // Draws all four rows once from the model in the arguments; later changes arrive as
        // events.
        initModelData(new MplEditEvent(MplEditEvent.TILTE, model));
        initModelData(new MplEditEvent(MplEditEvent.IMAGE, model));
        initModelData(new MplEditEvent(MplEditEvent.LABEL, model));
        initModelData(new MplEditEvent(MplEditEvent.DESE, model));
    }


    @Event(value = {R.id.mpl_info_desc_layout, 2131363328, R.id.mpl_info_image_layout, R.id.mpl_info_label_layout})
    private void onNewClick(View view) {
        // A second tap that comes too quickly is ignored, so the same screen is not pushed twice.
        if (ViewClickUtil.isFastDoubleClick(view))
            return;
        switch (view.getId()) {
            case R.id.mpl_info_desc_layout:
                start(MPLInfoEditDescFragment.newInstance(model));
                break;
            case R.id.mpl_info_image_layout:
                chooseMplInfoImageAction();
                break;
            case R.id.mpl_info_label_layout:
                start(MPLInfoEditLabelFragment.newInstance(model));
                break;
        }
    }

    /**
     * 修改图片
     */
    ImageItem imageItem;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent i) {
        super.onActivityResult(requestCode, resultCode, i);
        // The camera path and the gallery path both use 10001, so the intent tells them apart: a
        // non-null intent is read for a "path" extra, and a null intent is treated as the camera
        // case, whose photo is read from ImagePicker's take file.
        if ((resultCode == Activity.RESULT_OK) && (requestCode == 10001)) {
            String img_desc_item_single_image = null;
            if (i != null) {
                img_desc_item_single_image = i.getStringExtra("path");
            } else {
                // Adds the taken photo to the system gallery before its path is used.
                ImagePicker.galleryAddPic(getContext(), ImagePicker.getInstance().getTakeImageFile());
                img_desc_item_single_image = ImagePicker.getInstance().getTakeImageFile().getAbsolutePath();
            }
            if (StringUtils.isEmptyOrNull(img_desc_item_single_image)) {
                MethodUtils.showToast(context, "参数错误");
                return;
            }
            ImageItem imageItem = new ImageItem();
            imageItem.path = img_desc_item_single_image;
            // The single path is routed through ImagePicker's selection so that it can be read
            // back below as selected index 0; clearing the selection first keeps earlier picks
            // out.
            ImagePicker.getInstance().clearSelectedImages();
            ImagePicker.getInstance().addSelectedImageItem(0, imageItem, true);
            ArrayList<ImageItem> selectedImages = ImagePicker.getInstance().getSelectedImages();
            // If this check fails, the method returns without any message.
            if (!MethodUtils.isCanUpadteIcon(context))
                return;
            if (selectedImages == null || selectedImages.size() == 0 || StringUtils.isEmptyOrNull(selectedImages.get(0).path)) {
                MethodUtils.showToast(context, getStr(R.string.please_select_picture));
            } else {
                MPLInfoEditFragment.this.imageItem = selectedImages.get(0);
                PDialogUtil.startProgress(context);
                //压缩选中的图片并更新封面
                x.task().start(new AbsTask<Object>() {
                    String imgBase64 = null;

                    @Override
                    protected Object doBackground() throws Throwable {
                        try {
                            // Errors are caught here, so onSuccess still runs; imgBase64 then
                            // stays null, and setPageImg(null) makes the IMAGE refresh hide the
                            // cover and show the hint.
                            Bitmap bitmap = ImageUtils.compressPic(MPLInfoEditFragment.this.imageItem.path, "", 100, 400);
                            imgBase64 = MethodUtils.bitmap2String(bitmap);
                            // The bitmap is recycled once it is encoded; only the string is kept.
                            if (bitmap != null)
                                bitmap.recycle();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onSuccess(Object result) {
                        PDialogUtil.stopProgress();
                        // Runs after doBackground; the IMAGE event redraws the cover row from the
                        // model.
                        model.setPageImg(imgBase64);
                        EventBus.getDefault().post(new MplEditEvent(MplEditEvent.IMAGE, model));
                    }

                    @Override
                    protected void onError(Throwable ex, boolean isCallbackError) {
                        // Only the progress dialog is closed; the model keeps its previous cover.
                        PDialogUtil.stopProgress();
                    }
                });
            }
        }
    }


    private void chooseMplInfoImageAction() {
        NormalListDialog imageTypeDialog = new NormalListDialog(context, new NormalListDialog.OnDialogListener() {
            @Override
            public void onItemClick(int position) {
                // Position 0 matches the first entry added in datas (take a photo); any other
                // position is the album choice.
                if (position == 0) { //拍照
                    XXPermissionsHelper.permissionsCamera(context, new XXPermissionsHelper.OnPermissionBack() {
                        @Override
                        public void hasPermission() {
                            // Clears old picks before launching; the photo comes back to
                            // onActivityResult under request code 10001.
                            ImagePicker.getInstance().clearSelectedImages();
                            ImagePicker.getInstance().takePicture(context, 10001);
                        }

                        @Override
                        public void noPermission(boolean isNeverAskAgain) {
                            // If the user chose never ask again, no toast is shown.
                            if (!isNeverAskAgain) {
                                MethodUtils.showToast(context, MethodUtils.getString(R.string.please_sure_camera_extra_permisssion));
                            }
                        }
                    }, true);
                } else { //从图库中选择
                    SplashActivity.checkStoragePermission(context, new SplashActivity.StoragePermissionBack() {
                        @Override
                        public void hasPermission() {
                            MainActivity.initAlbumData();
                            //打开 图片选择页
                            ClassficationBean beanFile = new ClassficationBean(Constants.CFileType.PICTURE, R.drawable.type_image_big, Constants.ClassficationShowName.photo, 301, 3, Constants.ClassName.PHOTO, R.drawable.circle_pic);
                            // These flags configure the file screen; its result comes back under
                            // the same 10001 code and is read from the "path" extra in
                            // onActivityResult.
                            beanFile.type = 1;
                            beanFile.isChooseUserHeadImage = true;
                            Intent intent = new Intent(context, FilesActivity.class);
                            intent.putExtra("getFileListFromClassType", beanFile);
                            context.startActivityForResult(intent, 10001);
                        }

                        @Override
                        public void hasNoPermission() {
                        }
                    }, true);
                }
            }

            @Override
            public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> datas) {
                // The order of insertion sets the positions used in onItemClick: take a photo is
                // 0, choose from the album is 1.
                datas.add(new NormalListDialog.BottomActionPopBean(getStr(R.string.more_user_image_take), ""));
                datas.add(new NormalListDialog.BottomActionPopBean(getStr(R.string.more_user_image_choose), ""));
                return super.datas(datas);
            }
        });
        imageTypeDialog.show();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_mpl_info_edit;
    }

    @Override
    protected int getMenuLayoutResId() {
        return R.menu.menu_mpl_edit_save;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sends the whole model in one request, including the encoded cover string and the
        // '#'-joined labels.
        if (item.getItemId() == R.id.menu_item_save) {
            PDialogUtil.startProgress(context);
            MPLManager.instance().modifyPlaylist(model, new ActionWithCodeCallBack() {
                @Override
                protected void onFinish(int errCode, String errInfo, String data) {
                    PDialogUtil.stopProgress();
                    // On success, the list screen receives the updated model and the whole
                    // activity is closed, not just this fragment.
                    if (isSuccess()) {
                        EventBus.getDefault().post(new MPLAllListFragment.MusicPlayListRefreshActionEvent().setModel(model));
                        finishActivity();
                    } else {
                        // On failure, the server's message is shown and the screen stays open for
                        // another try.
                        MethodUtils.showToast(context, errInfo);
                    }
                }
            });
        }
        // Returns true for every item, not only save, so each selection is reported as handled.
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_item_save);
        if (item == null) {
            return;
        }
        // Restyles the save title each time the menu is prepared: menuTitle applies the colour,
        // and a 14dp size span covers the full title text.
        SpannableString spannableString = MethodUtils.menuTitle(getStr(R.string.save), getColor(R.color.v3_color_85282828));
        spannableString.setSpan(new AbsoluteSizeSpan(14, true), 0, getStr(R.string.save).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        item.setTitle(spannableString);
        super.onPrepareOptionsMenu(menu);
    }


    /**
     * Carries which row changed, plus a model; initModelData compares status against the four
     * constants below, and any other value redraws nothing.
     */
    public static class MplEditEvent {
        public static final int TILTE = 0;
        public static final int IMAGE = 1;
        public static final int LABEL = 2;
        public static final int DESE = 3;
        int status = 0;
        MusicPlayListModel model = null;

        public MplEditEvent(int status, MusicPlayListModel model) {
            this.model = model;
            this.status = status;
        }
    }

    /**
     * 修改数据的事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnMplEditEvent(MplEditEvent event) {
        // The subscription runs on the main thread, so the view updates in initModelData happen on
        // the UI thread.
        initModelData(event);
    }

    /**
     * Redraws one row from this fragment's model field rather than from event.model, so the event
     * only chooses which row is redrawn.
     */
    private void initModelData(MplEditEvent event) {
        if (event.status == MplEditEvent.DESE) {  //描述信息
            // A null or empty description shows the hint in place of the description text.
            if (!StringUtils.isEmptyOrNull(model.getDes())) {
                mpl_info_desc_hint.setVisibility(View.GONE);
                mpl_info_desc.setVisibility(View.VISIBLE);
                mpl_info_desc.setText(model.getDes());
            } else {
                mpl_info_desc_hint.setVisibility(View.VISIBLE);
                mpl_info_desc.setVisibility(View.GONE);
            }

        } else if (event.status == MplEditEvent.LABEL) { //标签
            if (!StringUtils.isEmptyOrNull(model.getLabel())) {
                // Labels are stored separated by '#': "a#b#c" becomes three tag views.
                String[] labels = model.getLabel().split("#");
                // Old tags are removed first, so repeated LABEL events don't stack duplicate tags.
                mpl_info_label.removeAllViews();
                for (int i = 0; i < labels.length; i++) {
                    TextView textView = (TextView) context.getLayoutInflater().inflate(R.layout.views_mpl_info_label_item, null, false);
                    textView.setText(labels[i]);
                    mpl_info_label.addView(textView);
                }
                mpl_info_label_hint.setVisibility(View.GONE);
                mpl_info_label.setVisibility(View.VISIBLE);
            } else {
                mpl_info_label.removeAllViews();
                mpl_info_label_hint.setVisibility(View.VISIBLE);
                mpl_info_label.setVisibility(View.GONE);
            }
        } else if (event.status == MplEditEvent.IMAGE) {  //图片
            // Only null counts as no cover; any other string is decoded and shown.
            if (model.getPageImg() != null) {
                mpl_info_image.setImageBitmap(MPLBitmapUtil.base64ToBitmap(model.getPageImg()));
                mpl_info_image.setVisibility(View.VISIBLE);
                mpl_info_image_hint.setVisibility(View.GONE);
            } else {
                mpl_info_image.setVisibility(View.GONE);
                mpl_info_image_hint.setVisibility(View.VISIBLE);
            }
        } else if (event.status == MplEditEvent.TILTE) {
            // The title row has no hint view; the title is set as it is.
            mpl_info_title.setText(model.getTitle());
        }
    }
}
