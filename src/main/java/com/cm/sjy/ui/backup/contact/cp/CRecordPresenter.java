/*
 * Drives the backup record list: start loads a page of records, reSetRecord restores one record
 * into the phone's contacts, and deleteRecord removes selected records on the device. Restore and
 * delete both ask for confirmation through a NormalListDialog before acting. Paging and response
 * handling go through the fragment's HttpInter wrapper, and the presenter supplies only the parse
 * step and the success hook. A restore lays a full-screen BackUpView over the view's main layout
 * and removes it on both success and failure.
 */
package com.cm.sjy.ui.backup.contact.cp;

import android.content.Context;
import android.widget.RelativeLayout;

import com.cm.sjy.base.BaseSupportActivity;
import com.cm.sjy.base.LoadMoreFragment;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.dialog.NormalListDialog;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.protocol.wxj.DeleteBakDataReq;
import com.cm.sjy.ui.backup.contact.BackUpContactHelper;
import com.cm.sjy.ui.backup.contact.ContactMainActivity;
import com.cm.sjy.ui.backup.contact.view.BackUpView;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.weixiangji.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

import org.json.JSONException;
import org.xutils.x;

public class CRecordPresenter implements CMainCon.RecordPresenter{

    CMainCon.RecoedView view;

    public CRecordPresenter(CMainCon.RecoedView view){
        this.view = view;
    }

    @Override
    public void start() {
        // Runs the first load 100 ms later on xUtils' task controller rather than inside start.
        x.task().postDelayed(this::getHttpData, 100);
    }

    protected void getHttpData(){
        // The page number is read from the fragment on each call.
        GetBakDataRequest request = new GetBakDataRequest(1,false, view.getFm().pageNo());
        DeviceCmdAgent.getInstance().getBakData(request, view.getFm().HttpInter(new LoadMoreFragment.Back<GetBakDataResponse.BakListEntity>() {
            @Override
            public void onSuccess() {
                view.setRecordList();
            }

            @Override
            public List<GetBakDataResponse.BakListEntity> responseToListPathEntity(String responseString) {
                return new Gson().fromJson(responseString, GetBakDataResponse.class).getBakList();
            }
        }));
    }

    @Override
    public void reSetRecord(Context context, GetBakDataResponse.BakListEntity record, BaseSupportActivity activity){

        // The context must be a SupportActivity, or this cast throws ClassCastException. The
        // dialog opens only after the contact permission check reports success.
        ContactMainActivity.checkContactRxPermissions((me.yokeyword.fragmentation.SupportActivity)context, new ContactMainActivity.CheckRxPermissionsBack(){
            @Override
            public void onSuccess() {
                new NormalListDialog(activity, new NormalListDialog.OnDialogListener(){
                    @Override
                    public void onItemClick(int position) {
                        // Any item starts the restore; only one option is added, so the position
                        // is not checked.
                        toRestoreAction(context, record, activity);
                    }
                    @Override
                    public NormalListDialog.BottomActionPopBean title() {
                        return new NormalListDialog.BottomActionPopBean(MethodUtils.getString(R.string._resotre_contact_title), MethodUtils.getString(R.string._resotre_contact_title_hint));
                    }
                    @Override
                    public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> list) {
                        // The restore option is appended to the list the listener receives, which
                        // is then handed to the default implementation.
                        list.add(new NormalListDialog.BottomActionPopBean(MethodUtils.getString(R.string._resotre_contact_btn)));
                        return super.datas(list);
                    }
                }).show();
            }
        });
    }

    private void toRestoreAction(Context context, GetBakDataResponse.BakListEntity record, BaseSupportActivity activity){
        BackUpView backUpView = new BackUpView(context, true, activity);
        RelativeLayout.LayoutParams  params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // MATCH_PARENT on both axes makes the overlay cover the whole main layout while the
        // restore runs.
        view.getMainView().addView(backUpView, params);
        backUpView.restore(record, new BackUpView.RunResult() {
            @Override
            public void success() {
                // The success dialog is shown before the overlay is removed and the view is told
                // the restore finished.
                new ConfirmDialog(activity, MethodUtils.getString(R.string._success_restore_contact), MethodUtils.getString(R.string._success_restore_contact_tips),null,true, null).show();
                view.getMainView().removeView(backUpView);
                view.restoreResult();
            }
            @Override
            public void fail(boolean isPermission) {
                // On failure the overlay is removed with no message, restoreResult is not called,
                // and isPermission is ignored.
                view.getMainView().removeView(backUpView);
            }
        });
    }

    @Override
    public void deleteRecord(Context context, List<GetBakDataResponse.BakListEntity> records) {
        // Nothing is sent until the user taps the OK entry in this confirmation dialog.
        new NormalListDialog((me.yokeyword.fragmentation.SupportActivity)context, new NormalListDialog.OnDialogListener(){
            @Override
            public void onItemClick(int position) {
                PDialogUtil.startProgress(context);
                // The ids of every selected record go into one request, so all of them are deleted
                // in a single call.
                List<Integer> list = new ArrayList();
                for(GetBakDataResponse.BakListEntity entity: records) {
                    list.add(entity.getId());
                }
                DeviceCmdAgent.getInstance().deleteBakData(new DeleteBakDataReq(list), new WXJHttpBaseInter(){
                    // Set only by the success handler, so onFinish reports false after a failure.
                    boolean isSuccess = false;

                    @Override
                    public void onFinish() {
                        // Hides the progress started before the request and passes the outcome to
                        // the view.
                        PDialogUtil.stopProgress();
                        view.refreshPage(isSuccess);
                    }

                    @Override
                    public void onHttpBaseSuccess(int code, String msg, String result) throws JSONException {
                        MethodUtils.showToast(context, MethodUtils.getString(R.string.operation_success));
                        isSuccess = true;
                    }

                    @Override
                    public void onHttpBaseFinished(int code, String msg, String result) {
                        super.onHttpBaseFinished(code, msg, result);
                    }

                    @Override
                    public void onFailure(StateException errorCode, String msg) {
                        MethodUtils.showToast(context, MethodUtils.getString(R.string.operation_fail));
                    }
                });
            }
            @Override
            public NormalListDialog.BottomActionPopBean title() {
                return new NormalListDialog.BottomActionPopBean(MethodUtils.getString(R.string.confirm_delete_back_note));
            }
            @Override
            public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> list) {
                list.add(new NormalListDialog.BottomActionPopBean(MethodUtils.getString(R.string.ok_string), ""));
                return super.datas(list);
            }
        }).show();
    }

    @Override
    public int getContactCount() {
        // Reads the helper's static count, unlike the main presenter, which calls getContactCount
        // on the helper instance.
        return BackUpContactHelper.getContactNum();
    }
};
