/*
 * Bottom popup where the user either picks share targets for a set of files or hands those files
 * to other apps. The targets are an all-users entry, groups and individual members fetched from
 * the device. Showing it posts, 10 ms later, a check that may disable the other-app row and a
 * request for the target list. A non-empty result fills the adapter and a static cache, so the
 * next popup for the same account and device starts with that list. Selection changes in refreshUI
 * swap the bottom bar between OK and Cancel. Both OK and the other-app row report through
 * shareCallBack when it is set, or else through EventBus events; setFileItems must be called
 * before showing, since both paths read fileItems.
 */
package com.cm.sjy.ui.share;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cm.sjy.adapter.CMViewHolder;
import com.cm.sjy.base.BaseSupportActivity;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.event.action.LocalShareEvent;
import com.cm.sjy.event.action.ShareFileEvent;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.protocol.Group2;
import com.cm.sjy.protocol.Member;
import com.cm.sjy.protocol.response.GetShareUserAndGroupListResp;
import com.cm.sjy.ui.remote.browser.utils.LocalShareUtils;
import com.cm.sjy.ui.share.adapter.AppShareAdapter;
import com.cm.sjy.ui.share.model.AppShareModel;
import com.cm.sjy.utils.CMDownLoadFileHelper;
import com.cm.sjy.utils.CMStringUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.utils.gson.GsonUtils;
import com.cm.weixiangji.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import razerdp.basepopup.BasePopupWindow;
import razerdp.util.animation.AnimationHelper;
import razerdp.util.animation.Direction;
import razerdp.util.animation.TranslationConfig;

/**
 * 分享弹出框
 */
public class AppSharePop extends BasePopupWindow implements BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener, View.OnClickListener {
    /**
     * Shared by every instance and keyed by cacheKey. A failed or empty load stores an empty list,
     * so the next popup for that key opens with no entries until a load succeeds.
     */
    private static ConcurrentHashMap<String, List<AppShareModel>> cache = new ConcurrentHashMap();

    @ViewInject(R.id.btn_cancel)
    Button btn_cancle;
    @ViewInject(R.id.btn_ok)
    Button btn_ok;
    /**
     * Null until setFileItems is called; toShareOtherApp and checkShareOtherNoSupport call size()
     * on it without a null check.
     */
    private List<BaseFileItem> fileItems;
    int fileType;
    @ViewInject(R.id.layout_bottom)
    ConstraintLayout layout_bottom;
    @ViewInject(R.id.layout_other_share)
    LinearLayout layout_other_share;
    @ViewInject(R.id.layout_other_share_right)
    ImageView layout_other_share_right;
    @ViewInject(R.id.layout_other_share_tip)
    TextView layout_other_share_tip;
    @ViewInject(R.id.stateview)
    View noOtherUser;
    @ViewInject(R.id.recycler)
    RecyclerView recyclerView;
    public ShareCallBack shareCallBack;
    @ViewInject(R.id.txt_share_to_device_user)
    TextView txt_share_to_device_user;

    /**
     * When false, checkShareOtherNoSupport disables the other-app row with a tip, and refreshUI
     * does not make the row visible again once the selection empties.
     */
    boolean showOtherShar = true;
    boolean isloading = false;
    /**
     * Computed once per instance from the current accessId and device serial joined with no
     * separator, so different accounts or devices use separate cache entries.
     */
    String cacheKey = WorkApp.accessId + WorkApp.getDeviceModel().deviceSN;
    Context context;
    AppShareAdapter mAdapter;

    /**
     * When an implementation is assigned to shareCallBack, results go to it and the EventBus
     * events are not posted.
     */
    public interface ShareCallBack{
        void ShareFileEvent(List<String> arrayList);
        void LocalShareEvent(int oprType);
    }

    /**
     * The injected views are used right after super(context), so this relies on
     * onCreateContentView having already run inside the superclass constructor.
     */
    public AppSharePop(Context context) {
        super(context);
        this.context = context;
        MethodUtils.setVisible(this.noOtherUser, false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        // The targets scroll sideways.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        layout_other_share.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        btn_cancle.setOnClickListener(this);
        // Created with no data; items come from the cache below or from loadData.
        mAdapter = new AppShareAdapter(null);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemChildClickListener(this);
        // Shows the last cached list at once, and loadData replaces it when the request succeeds.
        if (cache.containsKey(cacheKey)) {
            mAdapter.setNewData(cache.get(cacheKey));
        }
    }

    public void setFileType(int i) {
        fileType = i;
    }

    public void setFileItems(List<BaseFileItem> list) {
        this.fileItems = list;
    }

    @Override
    public void showPopupWindow() {
        super.showPopupWindow();
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkShareOtherNoSupport();
                loadData();
            }
        }, 10);
    }

    @Override
    public View onCreateContentView() {
        // Injection must run on the inflated view before it is returned, because the constructor
        // uses the injected fields.
        View inflate = createPopupById(R.layout.v3_share_dialog);
        x.view().inject(this,inflate);
        return inflate;
    }

    @Override
    protected Animation onCreateShowAnimation() {
        return AnimationHelper.asAnimation().withTranslation(new TranslationConfig().duration(200).from(Direction.BOTTOM)).toShow();
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return AnimationHelper.asAnimation().withTranslation(new TranslationConfig().duration(200).to(Direction.BOTTOM)).toShow();
    }

    /**
     * Neither argument is read. The adapter keeps whatever it already shows; only the cache is
     * emptied and the no-other-user view is revealed.
     */
    private void loadFail(boolean netError, String resultDesc) {
        cache.put(cacheKey, new ArrayList());
        MethodUtils.setVisible(noOtherUser, true);
    }

    private void loadData() {
        // isloading is never set to true, so each call starts a new request.
        if (!this.isloading) {
            // Success parses JSON into GetShareUserAndGroupListResp, converts it and fills the
            // adapter. Every failure path, including exceptions thrown while converting, ends in
            // loadFail.
            DeviceCmdAgent.getInstance().getShareUserAndGroupList(new WXJHttpBaseInter() {
                @Override
                public void onHttpBaseSuccess(int i, String str, String str2) throws JSONException {
                    try {
                        LogUtils.i(str2);
                        // An empty body counts as a failure before any parsing is attempted.
                        if (TextUtils.isEmpty(str2)) {
                            LogUtils.e("getFileListFromClass data = " + str2);
                            loadFail(false, null);
                            return;
                        }
                        GetShareUserAndGroupListResp getShareUserAndGroupListResp = null;
                        // A parse error is logged and treated as a failure instead of being thrown
                        // out of the callback.
                        try {
                            getShareUserAndGroupListResp = GsonUtils.createGson().fromJson(str2, GetShareUserAndGroupListResp.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtils.e("json数据解析异常");
                            loadFail(true, null);
                            return;
                        }
                        if (getShareUserAndGroupListResp == null) {
                            LogUtils.e("responseData = null");
                            loadFail(false, null);
                            return;
                        }
                        List<AppShareModel> convertResponse2ListPathEntity = convertResponse2ListPathEntity(getShareUserAndGroupListResp);
                        // This guard keeps size() below from throwing.
                        if (convertResponse2ListPathEntity == null) {
                            convertResponse2ListPathEntity = new ArrayList<>();
                        }
                        int size = convertResponse2ListPathEntity.size();
                        LogUtils.i("currentPageSize=" + size);
                        // Only a non-empty list is shown and cached. An empty result clears the
                        // adapter and caches an empty list through loadFail.
                        if (size > 0) {
                            mAdapter.setNewData(convertResponse2ListPathEntity);
                            cache.put(cacheKey, convertResponse2ListPathEntity);
                            return;
                        }
                        mAdapter.setNewData(null);
                        loadFail(false, "");
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        LogUtils.e(e2.toString());
                        loadFail(false, null);
                    }
                }

                @Override
                public void onHttpBaseFinished(int i, String str, String str2) {
                    super.onHttpBaseFinished(i, str, str2);
                    LogUtils.e("resultDesc = " + str);
                    loadFail(false, str);
                }

                @Override
                public void onFailure(StateException stateException, String str) {
                    // When context is null, this returns without touching the cache or views.
                    if (context == null) {
                        return;
                    }
                    loadFail(false, str);
                }

                @Override
                public void onFinish() {
                }
            });
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        refreshUI(i);
    }

    /**
     * The entry with gid -2 is the all-users entry built in convertResponse2ListPathEntity, and it
     * is kept exclusive of specific targets. Tapping it while unselected makes it the only
     * selection. Tapping an unselected group or member drops the all-users entry and adds the
     * tapped one; for example, a selection of [all-users] followed by a tap on group G gives [G].
     */
    private void refreshUI(int i) {
        // Looked up by adapter position; it is only used in the already-selected branch.
        CMViewHolder viewHolder = CMViewHolder.getViewHolder(recyclerView, i);
        AppShareModel appShareModel = mAdapter.getData().get(i);
        boolean notSelected = !mAdapter.getSelects().contains(appShareModel);
        if (notSelected && appShareModel.gid == -2) {
            mAdapter.getSelects().clear();
            mAdapter.getSelects().add(appShareModel);
            mAdapter.notifyDataSetChanged();
        } else if (!notSelected || appShareModel.gid == -2) {
            mAdapter.setSelect(appShareModel);
            viewHolder.setVisible(R.id.cb_selected, false);
        } else {
            for (AppShareModel appShareModel2 : mAdapter.getSelects()) {
                if (appShareModel2.gid == -2) {
                    // Breaking right after the removal keeps the enhanced for loop from iterating
                    // a list it has just changed.
                    mAdapter.getSelects().remove(appShareModel2);
                    break;
                }
            }
            mAdapter.getSelects().add(appShareModel);
            mAdapter.notifyDataSetChanged();
        }
        // With any selection, the OK button replaces Cancel and the other-app row is hidden. With
        // none, Cancel returns and the row returns only if showOtherShar is set.
        if (mAdapter.getSelects().size() > 0) {
            txt_share_to_device_user.setText(R.string.share_to_device_user_);
            btn_ok.setVisibility(View.VISIBLE);
            btn_cancle.setVisibility(View.GONE);
            layout_other_share.setVisibility(View.GONE);
            return;
        }
        txt_share_to_device_user.setText(R.string.share_to_device_user);
        btn_ok.setVisibility(View.GONE);
        btn_cancle.setVisibility(View.VISIBLE);
        if (showOtherShar) {
            layout_other_share.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks that isFastDoubleClick flags for the same view id are ignored.
        if (!ViewClickUtil.isFastDoubleClick(view.getId())) {
            switch (view.getId()) {
                case R.id.btn_cancel:
                    dismiss();
                    return;
                case R.id.btn_ok:
                    List<AppShareModel> selects = mAdapter.getSelects();
                    if (selects.size() == 0) {
                        MethodUtils.showToast(context, MethodUtils.getString(R.string.please_select));
                        return;
                    }
                    // Each user id is added once. A user in a selected group who is also picked as
                    // a member yields one id, and the loop stops at the first all-users entry, so
                    // selecting only that entry yields an empty list.
                    List arrayList = new ArrayList();
                    for (AppShareModel next : selects) {
                        if (next.gid == -2) {
                            break;
                        }
                        for (String str : next.userIds) {
                            if (!arrayList.contains(str)) {
                                arrayList.add(str);
                            }
                        }
                    }
                    LogUtils.d("已选中分享用户 " + arrayList);
                    // The popup is dismissed before results are delivered; without a callback, the
                    // event is posted 400 ms later on the x.task() handler.
                    dismiss();
                    if (shareCallBack != null) {
                        shareCallBack.ShareFileEvent(arrayList);
                    } else {
                        x.task().postDelayed(() -> {
                            EventBus.getDefault().post(new ShareFileEvent(arrayList));
                        }, 400);
                    }
                    return;
                case R.id.layout_other_share:
                    toShareOtherApp();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Allows at most 9 files, each at most 52428800 bytes (50 × 1024 × 1024). The scan stops at
     * the first oversized file or the first one not yet downloaded. A not-downloaded file that
     * comes before an oversized one ends the scan with withinSizeLimit still true, so the download
     * path runs.
     */
    public void toShareOtherApp() {
        if (fileItems.size() > 9) {
            MethodUtils.showToast(context, R.string._share_once_max_num);
            return;
        }
        boolean allDownloaded = true;
        boolean withinSizeLimit = true;
        for (int i = 0; i < fileItems.size(); i++) {
            String checkHasDownload = LocalShareUtils.checkHasDownload(fileItems.get(i));
            if (fileItems.get(i).getFileLen() > 52428800) {
                withinSizeLimit = false;
                break;
            }
            // LocalShareUtils.checkHasDownload returns null for a file that is not downloaded yet.
            if (checkHasDownload == null) {
                allDownloaded = false;
                break;
            }
        }
        if (!withinSizeLimit) {
            MethodUtils.showToast(context, R.string._share_once_max_size);
        } else if (!allDownloaded) {
            dismiss();
            // Context must be a BaseSupportActivity here, or the cast throws ClassCastException.
            // The helper downloads every file in fileItems, and its onSuccess sends the same -1
            // signal as the branch below.
            new CMDownLoadFileHelper((BaseSupportActivity) context, new CMDownLoadFileHelper.CMDownLoadFileHelperListener() {
                @Override
                public void onSuccess(File file) {
                    if (shareCallBack != null) {
                        shareCallBack.LocalShareEvent(-1);
                    } else {
                        EventBus.getDefault().post(new LocalShareEvent(-1));
                    }
                }
            }).downLoad(fileItems);
        } else {
            dismiss();
            if (shareCallBack != null) {
                shareCallBack.LocalShareEvent(-1);
            } else {
                EventBus.getDefault().post(new LocalShareEvent(-1));
            }
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
    }

    /**
     * The result always starts with the all-users entry (gid -2). Then comes one entry per group,
     * with its members resolved against userList, and then one per member other than the current
     * accessId. A null groupList or userList throws here, and loadData's catch turns that into
     * loadFail.
     */
    protected List<AppShareModel> convertResponse2ListPathEntity(GetShareUserAndGroupListResp getShareUserAndGroupListResp) {
        List<Group2> list = getShareUserAndGroupListResp.groupList;
        List<Member> list2 = getShareUserAndGroupListResp.userList;
        ArrayList arrayList = new ArrayList();
        AppShareModel appShareModel = new AppShareModel();
        appShareModel.name = MethodUtils.getString(R.string.all_user_can_see);
        appShareModel.gid = -2;
        appShareModel.desc = MethodUtils.getString(R.string.share_all);
        arrayList.add(appShareModel);
        for (Group2 next : list) {
            // A group whose member ids match no entry in userList still gets an entry, with an
            // empty member list.
            List<Member> members = getMembers(list2, next.members);
            AppShareModel appShareModel2 = new AppShareModel(members);
            appShareModel2.name = next.gName;
            appShareModel2.gid = next.gId;
            appShareModel2.desc = CMStringUtils.getMemberDes(members);
            arrayList.add(appShareModel2);
        }
        for (Member next2 : list2) {
            if (next2.accessId.equals(WorkApp.accessId)) {
                continue;
            } else {
                arrayList.add(new AppShareModel(next2));
            }
        }
        // A size of 1 means there were no groups and no other members, so the all-users entry
        // alone is dropped and an empty list is returned.
        if (arrayList.size() == 1) {
            arrayList.clear();
        }
        return arrayList;
    }

    /**
     * Keeps the entries of list whose accessId appears in list2, in list's order. Ids in list2
     * with no matching member are skipped; for example, ids [b, z] against members a, b, c give
     * [b].
     */
    private List<Member> getMembers(List<Member> list, List<String> list2) {
        ArrayList arrayList = new ArrayList();
        for (Member next : list) {
            if (list2.contains(next.accessId)) {
                arrayList.add(next);
            }
        }
        return arrayList;
    }

    public void setShowOtherShar(boolean show) {
        showOtherShar = show;
    }

    /**
     * Picks one tip with this priority: folder not supported (showOtherShar false), then more than
     * 9 files, then any file over 52428800 bytes. When a tip applies, the row is disabled, its
     * images are grayed and its arrow is hidden. This class never re-enables the row.
     */
    private void checkShareOtherNoSupport() {
        boolean withinSizeLimit;
        int tipResId = -1;

        if (!showOtherShar) {
            tipResId = R.string._share_once_nosupport_dir;
        }
        // fileItems must be non-null here, since size() is called on it.
        if (tipResId == -1 && this.fileItems.size() > 9) {
            tipResId = R.string._share_once_max_num;
        }
        if (tipResId == -1) {
            int index = 0;
            while (true) {
                if (index >= this.fileItems.size()) {
                    withinSizeLimit = true;
                    break;
                } else if (this.fileItems.get(index).getFileLen() <= 52428800) {
                    index++;
                } else {
                    withinSizeLimit = false;
                    break;
                }
            }
        } else {
            // An earlier tip already applies, so the size scan is skipped and its result is
            // treated as within the limit.
            withinSizeLimit = true;
        }
        if (!withinSizeLimit) {
            tipResId = R.string._share_once_max_size;
        }

        if (tipResId != -1) {
            this.layout_other_share_tip.setText(tipResId);
            this.layout_other_share.setEnabled(false);
            setImageGray(this.layout_other_share);
            this.layout_other_share_right.setVisibility(View.GONE);
        }
    }

    /**
     * Recurses only into nested LinearLayouts. ImageViews inside any other kind of ViewGroup keep
     * their colors.
     */
    private void setImageGray(LinearLayout linearLayout) {
        int i = 0;
        while (i < linearLayout.getChildCount()) {
            View child = linearLayout.getChildAt(i);
            if (child instanceof ImageView) {
                setToGray((ImageView) child);
            } else if (child instanceof LinearLayout) {
                setImageGray((LinearLayout) child);
            }
            i++;
        }
    }

    /**
     * A ColorMatrix with saturation 0 turns the image to grayscale; any Throwable is printed and
     * the image is left unchanged.
     */
    private void setToGray(ImageView imageView) {
        try {
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setSaturation(0.0f);
            imageView.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
}
