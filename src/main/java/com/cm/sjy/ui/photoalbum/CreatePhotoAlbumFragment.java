/*
 * Backs a screen that either creates a new photo album or edits an existing one, depending on
 * whether a serialized AlbumsBean with an id other than -100 arrives in the arguments. initView
 * builds one TypeBean per subject tile in typeBeanMaps; selecting a tile stores it in
 * selectTypeBean and shows the gender and date rows that fit it, whose values are kept in choseXB
 * and chooseTime. onClick routes taps to the pickers, to the member-permission screen or to
 * submit, which sends a modify or a create request through PhotoService. After a create,
 * addToAlbum puts any items queued in the static willToAddInCreateList into the new album, then
 * opens the album or simply closes. Leaving with back goes through a NormalListDialog confirmation
 * first.
 */
package com.cm.sjy.ui.photoalbum;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cm.sjy.base.BackFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.BottomMenuBean;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.data.http.ActionWithCodeCallBack;
import com.cm.sjy.dialog.BottomSheetDialog;
import com.cm.sjy.dialog.NormalListDialog;
import com.cm.sjy.ui.photoalbum.model.AlbumModel;
import com.cm.sjy.ui.photoalbum.model.AlbumTypeModel;
import com.cm.sjy.ui.photoalbum.model.AlbumsBean;
import com.cm.sjy.ui.photoalbum.model.UserInfosBean;
import com.cm.sjy.ui.photoalbum.service.CreatePhotoAlbumReq;
import com.cm.sjy.ui.photoalbum.service.PhotoService;
import com.cm.sjy.ui.remote.BottomActionHelper;
import com.cm.sjy.utils.KeyboardUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.TimeHelper;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.widget.NorEditText;
import com.cm.weixiangji.R;

import datepicker.CustomDatePicker;
import datepicker.DateFormatUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CreatePhotoAlbumFragment extends BackFragment {
    /**
     * Shared by all instances: items queued here are added to the album right after it is created.
     * onDestroy and onDestroyView clear it, so a later screen does not reuse an earlier queue.
     */
    public static List<BaseFileItem> willToAddInCreateList = new ArrayList<>();
    /**
     * Subject code to preselect when creating. -1 matches none of the codes tested in initView (1,
     * 2, 4, 5, 6, 7), so no tile is chosen from it. onDestroy resets it.
     */
    public static int albumSubTypeToAdd = -1;
    @ViewInject(R.id.album_name)
    NorEditText photoNameEdit;
    @ViewInject(R.id.album_name_length)
    TextView album_name_length;
    @ViewInject(R.id.btn_save)
    Button btn_save;
    @ViewInject(R.id.item0)
    View item0;
    @ViewInject(R.id.item1)
    View item1;
    @ViewInject(R.id.item2)
    View item2;
    @ViewInject(R.id.item3)
    View item3;
    @ViewInject(R.id.item4)
    View item4;
    @ViewInject(R.id.item5)
    View item5;
    @ViewInject(R.id.item6)
    View item6;
    @ViewInject(R.id.item_choose0)
    View item_choose0;
    @ViewInject(R.id.item_choose1)
    View item_choose1;

    @ViewInject(R.id.radioGroup)
    RadioGroup radioGroup;
    @ViewInject(R.id.allow_to_add)
    View allow_to_add;
    @ViewInject(R.id.item_choose_look)
    View item_choose_look;
    @ViewInject(R.id.switch1)
    SwitchCompat switch1;

    /**
     * Kept as a date string because getAlbumTime parses it with the pattern yyyy-MM-dd, so
     * anything written here must follow that pattern.
     */
    private String chooseTime = TimeHelper.getNowStringYMD();
    /**
     * Holds the displayed gender label itself, not a code; getGender maps it to a number by
     * comparing it with the female label.
     */
    private String choseXB = getStr(R.string.photoalbum_create_bbxb_nv);
    /**
     * Access ids picked on the permission screen. OnSelectMenberEvent replaces them, they are
     * passed back when that screen is reopened, and submit sends them.
     */
    private List<String> members = new ArrayList<>();
    /**
     * Keyed by tile view id. Iteration order does not matter in changeSelect, because deselecting
     * a tile never touches selectTypeBean.
     */
    private HashMap<Integer, TypeBean> typeBeanMaps = new HashMap<>();

    /**
     * A null album leaves the bundle without the key, which initView treats as create mode with
     * the type taken from the main tab.
     */
    public static CreatePhotoAlbumFragment newInstance(Serializable albumsBean) {
        Bundle bundle = new Bundle();
        if (albumsBean != null)
            bundle.putSerializable("ALBUM_MODEL", albumsBean);
        CreatePhotoAlbumFragment createPhotoAlbumFragment = new CreatePhotoAlbumFragment();
        createPhotoAlbumFragment.setArguments(bundle);
        return createPhotoAlbumFragment;
    }

    /**
     * Null means create mode, non-null means edit mode; most branches below test this.
     */
    AlbumsBean model = null;//当前相册
    /**
     * Set when the caller passes the sentinel id -100. Creation then skips opening the album info
     * screen and calls the caller's loadDatas.refreshUi instead.
     */
    boolean isOnlyCreate = false;
    private int type = PhotoService.AlbumType.TYPE_PERSONAL;//2-个人相册 1-家族相册

    /**
     * Set only when the main tab index is 3. It forces a family album and hides the type radio
     * group.
     */
    private boolean hideChoseAlbumType = false;

    @Override
    protected void initView() {
        // Example: an album with id 42 gives edit mode, while id -100 is dropped back to create
        // mode with isOnlyCreate set.
        if (getArguments().containsKey("ALBUM_MODEL")) {
            model = (AlbumsBean) getArguments().getSerializable("ALBUM_MODEL");
            if (model.getId() == -100) {
                model = null;
                isOnlyCreate = true;
            }
        } else if (PhotoAlbumMainFragment.chooseIndex == 3) {
            hideChoseAlbumType = true;
            type = PhotoService.AlbumType.TYPE_FAMILY;
        } else {
            type = PhotoAlbumMainFragment.chooseIndex == 0 ? PhotoService.AlbumType.TYPE_PERSONAL : PhotoService.AlbumType.TYPE_FAMILY;
        }
        // Checked by default; submit sends its negation as isforbid, so the default sends false.
        switch1.setChecked(true);
        setChooseMenu(item_choose_look, R.string.photoalbum_create_public_title, getStr(R.string.photoalbum_create_allpublic));
        // In edit mode the album type and permissions cannot change, so those controls are hidden.
        // Save stays disabled until checkDoSomething sees a change.
        if (model != null) {//修改
            choseXB = getStr(model.getGender() == 1 ? R.string.photoalbum_create_bbxb_nan : R.string.photoalbum_create_bbxb_nv);
            photoNameEdit.setText(model.getName());
            chooseTime = TimeHelper.millis2StringYMD(model.getAlbumtime());
            btn_save.setText(getStr(R.string.save));
            btn_save.setEnabled(false);
            MethodUtils.setVisible(radioGroup, false);
            MethodUtils.setVisible(allow_to_add, false);
            MethodUtils.setVisible(item_choose_look, false);
        } else {
            // The radio group listener later shows these rows again once anything other than the
            // personal button is checked.
            MethodUtils.setVisible(allow_to_add, false);
            MethodUtils.setVisible(item_choose_look, false);
        }
        // Order matters: each isCheckThisCreateSubType call can set hasSelectedSubType, and item0
        // is added last, so it is selected only when none of the six others matched. Example:
        // albumSubTypeToAdd 5 selects item3 and leaves item0 dimmed. When more than one tile
        // matches, the last one selected becomes selectTypeBean.
        typeBeanMaps.put(R.id.item1, new TypeBean(PhotoService.type_bb(), item1, R.id.item1).setSelect(isCheckThisCreateSubType(1)));
        typeBeanMaps.put(R.id.item2, new TypeBean(PhotoService.type_jnr(), item2, R.id.item2).setSelect(isCheckThisCreateSubType(2)));
        typeBeanMaps.put(R.id.item3, new TypeBean(PhotoService.type_zp(), item3, R.id.item3).setSelect(isCheckThisCreateSubType(5)));
        typeBeanMaps.put(R.id.item4, new TypeBean(PhotoService.type_ms(), item4, R.id.item4).setSelect(isCheckThisCreateSubType(6)));
        typeBeanMaps.put(R.id.item5, new TypeBean(PhotoService.type_dzw(), item5, R.id.item5).setSelect(isCheckThisCreateSubType(7)));
        typeBeanMaps.put(R.id.item6, new TypeBean(PhotoService.type_pt(), item6, R.id.item6).setSelect(isCheckThisCreateSubType(4)));
        typeBeanMaps.put(R.id.item0, new TypeBean(PhotoService.type_lx(), item0, R.id.item0).setSelect(!hasSelectedSubType));

        // Keeps the counter and the save button in step with every edit of the name.
        photoNameEdit.setOnInputValueSizeListener((value) -> {
            album_name_length.setText(value + "/40");
            btn_save.setEnabled(btnEnable());
        });
        btn_save.setEnabled(btnEnable());
        // Delayed by 100 ms so the text set above is in place. The cursor index is clamped to 40
        // before it is placed at the end and shown in the counter.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                int l = photoNameEdit.getText().toString().length();
                if (l > 40) {
                    l = 40;
                }
                photoNameEdit.setSelection(l);//焦点在末尾
                album_name_length.setText(l + "/40");
                MethodUtils.delayShowSoft(photoNameEdit);
            }
        }, 100);
        // Any checked id other than radio_button1 counts as family and shows the open-to-add and
        // visibility rows.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                MethodUtils.setVisible(allow_to_add, checkedId != R.id.radio_button1);
                MethodUtils.setVisible(item_choose_look, checkedId != R.id.radio_button1);
            }
        });
        // The listener is registered before this check, so checking the family button here also
        // shows the family-only rows.
        if (type == PhotoService.AlbumType.TYPE_FAMILY) {
            radioGroup.check(R.id.radio_button2);
        }
        // Hidden only after the check above, so the family choice still stands.
        if (hideChoseAlbumType) {
            radioGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Collects across the isCheckThisCreateSubType calls in initView; it must start false for the
     * item0 fallback to work.
     */
    boolean hasSelectedSubType = false;

    /**
     * A tile is selected when the edited album's subject equals the code or when the preselect
     * code equals it. Any match also marks hasSelectedSubType.
     */
    private boolean isCheckThisCreateSubType(int subType) {
        boolean isSelect = (model != null && model.getSubject() == subType) || (albumSubTypeToAdd == subType);
        hasSelectedSubType = hasSelectedSubType || isSelect;
        return isSelect;
    }

    /**
     * When checkIsEditSometing returns true, the dialog it shows handles leaving, so nothing else
     * happens here.
     */
    @Override
    protected void customBackFragment(View v) {
        if (checkIsEditSometing()) {

        } else {
            super.customBackFragment(v);
        }
    }

    @Override
    public boolean onKeyDownChild(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the fragment stays while the confirmation
        // dialog is shown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//如果有编辑了就提示
            if (checkIsEditSometing()) {
                return true;
            }
        }
        return super.onKeyDownChild(keyCode, event);
    }

    /**
     * Returns true when a dialog was shown. In create mode the give-up dialog appears on every
     * back, whatever was typed. In edit mode the keyboard is hidden first and the dialog appears
     * only if something changed; otherwise false lets the normal back go ahead.
     */
    private boolean checkIsEditSometing() {
        if (model != null) {//修改
            if (KeyboardUtils.isOpen(context)) {
                KeyboardUtils.hideKeyboard(context, photoNameEdit);
            }
            if (checkDoSomething()) {//编辑了
                clickEditMenu();
                return true;
            }
        } else {//创建
            clickBackMenu();
            return true;
        }
        return false;
    }

    /**
     * In create mode any non-blank name enables save; in edit mode only a real change does.
     */
    private boolean btnEnable() {
        if (model == null) {//创建
            return !StringUtils.isEmptyOrNull(photoNameEdit.getNorText().trim());
        }
        return checkDoSomething();
    }

    /**
     * Compares the trimmed name, the gender and the album time against the stored album. Subject
     * is not compared because changeSelect ignores taps in edit mode. Example: stored gender 1
     * with the female label chosen gives getGender 2, so this returns true. selectTypeBean is set
     * here because initView selects at least item0.
     */
    private boolean checkDoSomething() {
        if (model != null) {
            String newName = photoNameEdit.getNorText().trim();
            if (!model.getName().equals(newName)
                    || selectTypeBean.getGender() != model.getGender()
                    || model.getAlbumtime() != selectTypeBean.getAlbumTime()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only radio_button1 means personal; submit treats every other state as family.
     */
    private boolean isPersionAlbum() {
        return radioGroup.getCheckedRadioButtonId() == R.id.radio_button1;
    }

    /**
     * Tile taps are handled before the double-click guard, so quick tile changes are never
     * dropped; the other actions go through the guard.
     */
    @Event({R.id.btn_save,
            R.id.item0, R.id.item1, R.id.item2, R.id.item3, R.id.item4, R.id.item5, R.id.item6,
            R.id.item_choose0, R.id.item_choose1,
            R.id.item_choose_look})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.item0:
            case R.id.item1:
            case R.id.item2:
            case R.id.item3:
            case R.id.item4:
            case R.id.item5:
            case R.id.item6:
                changeSelect(v.getId());
                break;
            default:
                break;
        }
        // The guard is keyed by view id, so a fast tap on one control does not block a different
        // control.
        if (ViewClickUtil.isFastDoubleClick(v.getId())) {
            return;
        }
        if (v.getId() == R.id.btn_save) {
            submit();
        } else if (v.getId() == R.id.item_choose0) {
            showXBPicker();
        } else if (v.getId() == R.id.item_choose1) {
            showYearMonthDayPicker();
        } else if (v.getId() == R.id.item_choose_look) {
            // Opens the permission screen with the current ids; its result comes back through the
            // sticky SelectMenberEvent.
            start(FamilyPermissionSetFragment.newInstance(0, members));
        }
    }

    /**
     * Only the blank check uses the trimmed text; the name put in the request is the untrimmed
     * getNorText value.
     */
    private void submit() {
        final String newName = photoNameEdit.getNorText();
        if (TextUtils.isEmpty(photoNameEdit.getNorText().trim())) {
            MethodUtils.showToast(context, "请输入相册的名称");
            return;
        }
        // Subject, gender and time come from the selected tile and the shared fields. Gender and
        // time are sent even for tiles that hide those rows.
        CreatePhotoAlbumReq req = new CreatePhotoAlbumReq();
        req.setName(newName);
        req.setSubject(selectTypeBean.getSubType());
        req.setGender(selectTypeBean.getGender());
        req.setAlbumtime(selectTypeBean.getAlbumTime());
        PDialogUtil.startProgress(context);
        // The local album is updated before the request is sent, so the events posted on success
        // carry the new name, time and gender.
        if (model != null) {//修改相册
            req.setAlbumId(model.getId());
            req.setNewName(newName);
            model.setName(req.getNewName());
            model.setAlbumtime(req.getAlbumtime());
            model.setGender(req.getGender());
            new PhotoService().modifyAlbum(req, new ActionWithCodeCallBack() {
                @Override
                protected void onFinish(int errorCode, String msg, String data) {
                    PDialogUtil.stopProgress();
                    // The info-change event is posted sticky so the info screen receives it even
                    // if it subscribes later; the list refresh and the dynamic-data reload follow
                    // before going back.
                    if (isSuccess()) {
                        EventBus.getDefault().postSticky(new PhotoAlbumInfoFragment.AlbumInfoChangeEvent());
                        EventBus.getDefault().post(new PhotoAlbumAllListFragment.RefreshActionEvent(model, false));
                        PhotoService.onAlbumChangeReloadDynamicDataEvent(model.getType());
                        _mActivity.onBackPressed();
                    } else {
                        showToast(msg);
                    }
                }
            });
        } else {//创建相册
            // The album type comes from the radio group, which initView preset from the tab or hid
            // for tab 3.
            if (isPersionAlbum()) {
                req.setType(PhotoService.AlbumType.TYPE_PERSONAL);//个人相册
            } else {
                req.setType(PhotoService.AlbumType.TYPE_FAMILY);//家族相册
                // Disabling the switch sets isforbid to true.
                req.setIsforbid(!switch1.isChecked());
                // An empty member list means open to everyone (OPEN_TYPE_ALL); otherwise access is
                // limited to the listed ids (OPEN_TYPE_PART).
                req.setOpentype(members.isEmpty() ? PhotoService.AlbumOpenType.OPEN_TYPE_ALL : PhotoService.AlbumOpenType.OPEN_TYPE_PART);
                req.setAccessIds(members);
            }
            new PhotoService().createPhotoAlbum(req, new ActionWithCodeCallBack() {
                @Override
                protected void onFinish(int errorCode, String msg, String data) {
                    PDialogUtil.stopProgress();
                    if (isSuccess()) {
                        // The new id is read from the "albumId" field of the response JSON. If
                        // parsing fails or the field is missing, it stays empty and the screen
                        // just finishes without adding queued items.
                        String albumId = "";
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            albumId = jsonObject.optString("albumId", "");
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        // Lets the album list refresh for this type and subject before the queued
                        // items are added.
                        EventBus.getDefault().post(new PhotoAlbumAllListFragment.RefreshActionEvent(req.getType(), req.getSubject()));
                        if (!TextUtils.isEmpty(albumId)) {
                            addToAlbum(Integer.parseInt(albumId), req);
                        } else {
                            finishActivity();
                        }
                    } else {
                        showToast(msg);
                    }
                }
            });
        }
    }

    /**
     * Has two endings. With nothing queued it finishes at once. Otherwise BottomActionHelper adds
     * the queued items and its refreshUi callback runs the same finishing steps. The caller's
     * loadDatas is read before init is called on the shared helper.
     */
    private void addToAlbum(int albumId, CreatePhotoAlbumReq req) {
        final BottomActionHelper.LoadDatas loadDatas = BottomActionHelper.instance().getLoadDatas();
        if (willToAddInCreateList == null || willToAddInCreateList.isEmpty()) {
            addToAlbumSuccess(albumId, req);
            if (isOnlyCreate && loadDatas != null)
                loadDatas.refreshUi(true);
            MethodUtils.showToast(context, R.string.operation_success);
            return;
        }

        BottomActionHelper.instance().init(this, null)
                .addImageToAlbum(new BottomActionHelper.LoadDatas() {
                    @Override
                    public List<BaseFileItem> fileItems() {
                        return willToAddInCreateList;
                    }

                    // Reloads dynamic data for the album type, then finishes the same way as the
                    // empty-queue path.
                    @Override
                    public void refreshUi(boolean isSuccess) {
                        PhotoService.onAlbumChangeReloadDynamicDataEvent(req.getType());
                        addToAlbumSuccess(albumId, req);
                        if (isOnlyCreate && loadDatas != null)
                            loadDatas.refreshUi(true);
                        MethodUtils.showToast(context, R.string.operation_success);
                    }
                }, albumId);
    }

    /**
     * Resets the static preselect and queue so the next create screen starts without them.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        albumSubTypeToAdd = -1;
        if (willToAddInCreateList != null)
            willToAddInCreateList.clear();
    }

    /**
     * Builds the album locally from the request instead of fetching it again, with the current
     * user as owner. newCreate is true only when isOnlyCreate is false and the queue is empty;
     * after items were added the queue is usually non-empty, giving false. The info screen opens
     * unless isOnlyCreate is set, and the activity finishes in both cases.
     */
    private void addToAlbumSuccess(int albumId, CreatePhotoAlbumReq req) {
        AlbumsBean albumsBean = new AlbumsBean();
        albumsBean.setId(albumId);
        albumsBean.setOwner(WorkApp.accessId);
        albumsBean.setType(req.getType());
        albumsBean.setSubject(req.getSubject());
        albumsBean.setAlbumtime(req.getAlbumtime());
        albumsBean.setGender(req.getGender());
        albumsBean.setOpentype(req.getOpentype());
        albumsBean.setIsforbid(req.isIsforbid());

        AlbumModel albumModel = new AlbumModel();
        albumModel.setNewCreate(false);
        if (!isOnlyCreate && willToAddInCreateList.isEmpty())
            albumModel.setNewCreate(true);
        albumModel.setAlbumsBean(albumsBean);

        UserInfosBean userInfosBean = new UserInfosBean();
        userInfosBean.setAccessId(WorkApp.accessId);
        userInfosBean.setNickName(WorkApp.getUserMe().getNickName());
        userInfosBean.setHeadImg(WorkApp.getUserMe().getHeadImg());
        albumModel.setUserInfosBean(userInfosBean);
        if (!isOnlyCreate)
            PhotoAlbumActivity.starActivityAlbumInfo(context, albumModel);
        finishActivity();
    }

    /**
     * One subject tile. It reads the outer chooseTime and choseXB, so gender and date are shared
     * by all tiles rather than kept per tile.
     */
    public class TypeBean {
        private View mView;
        private int mViewId;
        private int mDrawableId;
        ImageView imageView;
        ImageView greenGou;
        AlbumTypeModel albumTypeModel;
        private int type;
        private int subType;

        /**
         * Child views are resolved at once, so each tile view must contain R.id.item and
         * R.id.item_gou.
         */
        public TypeBean(AlbumTypeModel albumTypeModel, View view, int viewId) {
            this.albumTypeModel = albumTypeModel;
            this.mDrawableId = albumTypeModel.getDrawableID();
            this.mView = view;
            this.mViewId = viewId;
            this.type = albumTypeModel.getType();
            this.subType = albumTypeModel.getSubType();
            create();
        }

        /**
         * A tile starts unselected: dimmed to 0.4 alpha with its check mark hidden.
         */
        private void create() {
            imageView = mView.findViewById(R.id.item);
            imageView.setImageResource(mDrawableId);
            greenGou = mView.findViewById(R.id.item_gou);
            imageView.setAlpha(0.4f);
            greenGou.setVisibility(View.GONE);
        }

        /**
         * Deselecting only dims the tile; selectTypeBean changes only on selection, so it holds
         * the last selected tile. item0 and item2 show just the date row under different labels,
         * item1 shows gender and a birthday date, and the rest hide both rows. Returns this for
         * chaining in initView.
         */
        public TypeBean setSelect(boolean isSelect) {
            imageView.setAlpha(isSelect ? 1.0f : 0.4f);
            greenGou.setVisibility(isSelect ? View.VISIBLE : View.GONE);
            if (isSelect) {
                selectTypeBean = this;
                if (mViewId == R.id.item0) {
                    item_choose0.setVisibility(View.GONE);
                    setChooseMenu(item_choose1, R.string.photoalbum_create_lxsj, chooseTime);
                } else if (mViewId == R.id.item1) {
                    setChooseMenu(item_choose0, R.string.photoalbum_create_bbxb, choseXB);
                    setChooseMenu(item_choose1, R.string.photoalbum_create_bbsr, chooseTime);
                } else if (mViewId == R.id.item2) {
                    item_choose0.setVisibility(View.GONE);
                    setChooseMenu(item_choose1, R.string.photoalbum_create_jnr, chooseTime);
                } else {
                    item_choose0.setVisibility(View.GONE);
                    item_choose1.setVisibility(View.GONE);
                }
            }
            return this;
        }

        /**
         * Parses chooseTime as yyyy-MM-dd in the device's default time zone, so a day string
         * becomes the millis of local midnight of that day.
         */
        public long getAlbumTime() {
            return TimeUtils.string2Millis(chooseTime, new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()));
        }

        /**
         * Returns 2 for the female label and 1 for anything else, matching initView, which maps 1
         * to the male label.
         */
        public int getGender() {//性别
            return choseXB.equals(getStr(R.string.photoalbum_create_bbxb_nv)) ? 2 : 1;
        }

        public int getType() {
            return type;
        }

        public int getSubType() {
            return subType;
        }

        public int getViewId() {
            return mViewId;
        }
    }

    /**
     * Sticky, so a selection posted before this subscriber is active is still delivered. Removing
     * it keeps it from reaching a later subscriber again. Clearing first makes the new selection
     * replace the old one instead of adding to it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void OnSelectMenberEvent(final SelectMenberEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        members.clear();
        members.addAll(event.members);
        // No members selected means the album is fully public; this matches OPEN_TYPE_ALL in
        // submit.
        if (members.isEmpty()) {
            setChooseMenu(item_choose_look, R.string.photoalbum_create_public_title, getStr(R.string.photoalbum_create_allpublic));
        } else {
            setChooseMenu(item_choose_look, R.string.photoalbum_create_public_title, getStr(R.string.photoalbum_create_public));
        }
    }

    /**
     * Set by TypeBean.setSelect; checkDoSomething and submit read it.
     */
    TypeBean selectTypeBean;


    /**
     * The picker opens at the current chooseTime. Its callback stores the formatted date, updates
     * the date row and rechecks the save button.
     */
    private void showYearMonthDayPicker() {
        CustomDatePicker customDatePicker = new CustomDatePicker(context, (timestamp) -> {
            chooseTime = DateFormatUtils.long2Str(timestamp, false);
            ((TextView) item_choose1.findViewById(R.id.value)).setText(chooseTime);
            btn_save.setEnabled(btnEnable());
        });
        customDatePicker.setCancelable(true);
        customDatePicker.setCanShowPreciseTime(false);
        customDatePicker.setScrollLoop(true);
        customDatePicker.setCanShowAnim(true);
        customDatePicker.setTitle("");
        customDatePicker.show(chooseTime);
    }

    /**
     * Offers female then male, so position indexes straight into beans. The chosen label is stored
     * as text in choseXB.
     */
    private void showXBPicker() {
        final List<BottomMenuBean> beans = new ArrayList<>();
        beans.add(new BottomMenuBean(getString(R.string.photoalbum_create_bbxb_nv)));
        beans.add(new BottomMenuBean(getString(R.string.photoalbum_create_bbxb_nan)));
        BottomSheetDialog bottomDialog = new BottomSheetDialog(getContext(), beans, new OnItemClickListener() {

            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                TextView textView = (TextView) item_choose0.findViewById(R.id.value);
                textView.setText(beans.get(position).text);
                choseXB = textView.getText().toString();
                btn_save.setEnabled(btnEnable());
            }
        });
        bottomDialog.show();
    }

    /**
     * Ignored in edit mode, so an album's subject cannot change. Otherwise only the tile whose id
     * matches is selected, and all others are dimmed.
     */
    private void changeSelect(int viewId) {
        if (model != null)
            return;
        for (TypeBean typeBean : typeBeanMaps.values()) {
            typeBean.setSelect(typeBean.getViewId() == viewId);
        }
    }

    /**
     * Makes the row visible as well, which is how rows hidden by an earlier tile come back when
     * another tile is selected.
     */
    private void setChooseMenu(View view, int mainMenu, String secondMenu) {
        view.setVisibility(View.VISIBLE);
        TextView textView = view.findViewById(R.id.name);
        TextView value = view.findViewById(R.id.value);
        textView.setText(mainMenu);
        value.setText(secondMenu);
    }

    /**
     * Choosing the added save entry submits the changes; cancelling leaves without saving.
     */
    private void clickEditMenu() {
        NormalListDialog dialog = new NormalListDialog(context, new NormalListDialog.OnDialogListener() {
            @Override
            public void onItemClick(int position) {
                submit();
            }

            @Override
            public void onCancle() {
                _mActivity.onBackPressed();
            }

            @Override
            public NormalListDialog.BottomActionPopBean title() {
                return new NormalListDialog.BottomActionPopBean(getStr(R.string.nosave_title), getStr(R.string.nosave_title_hint));
            }

            @Override
            public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> data) {
                data.add(new NormalListDialog.BottomActionPopBean(getStr(R.string.save), ""));
                return super.datas(data);
            }
        });
        dialog.show();
    }

    /**
     * Choosing the give-up entry leaves the screen.
     */
    private void clickBackMenu() {
        NormalListDialog dialog = new NormalListDialog(context, new NormalListDialog.OnDialogListener() {
            @Override
            public void onItemClick(int position) {
                _mActivity.onBackPressed();
            }

            @Override
            public NormalListDialog.BottomActionPopBean title() {
                return new NormalListDialog.BottomActionPopBean(getStr(R.string.family_create_give_up_title), getStr(R.string.family_create_give_up_title_hint));
            }

            @Override
            public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> data) {
                data.add(new NormalListDialog.BottomActionPopBean(getStr(R.string.string_giveup), ""));
                return super.datas(data);
            }
        });
        dialog.show();
    }

    /**
     * Copies the given list, so later changes to the sender's list do not change the delivered
     * selection.
     */
    public static class SelectMenberEvent {
        List<String> members;

        public SelectMenberEvent(List<String> members) {
            this.members = new ArrayList<>();
            this.members.addAll(members);
        }
    }

    /**
     * The queue is also cleared here, when only the view is destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        willToAddInCreateList.clear();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_create;
    }

    /**
     * Returns false so the back press is not consumed here; confirmation is handled in
     * onKeyDownChild and customBackFragment.
     */
    @Override
    public boolean onBackPressedSupport() {
        return false;
    }
}
