/*
 * Keeps a recent-files history for the current access id and device, stored as AccessBean rows
 * that each hold a file item serialized to JSON. Every query goes through getDbSelector, which
 * reads the current access id and device id from WorkApp at call time. Saves run on the xUtils
 * task pool and trim the history to PAGE_SIZE rows after each write. Loading runs on an AsyncTask
 * and hands the decoded BaseFileItem list to a callback on the main thread. checkRecentFile sends
 * the loaded ids to the device and deletes the ones it returns in its safety, recycle or delete
 * arrays.
 */
package com.cm.sjy.data.source.local.history;

import android.os.AsyncTask;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.protocol.request.BaseActionReq;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.gson.GsonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.db.Selector;
import org.xutils.x;

public class AccessTableHelper {

    /**
     * Used both as the number of rows kept after each save and as the number of items
     * getLastAccessFiles returns.
     */
    private static final int PAGE_SIZE = 30;

    private AccessTableHelper() {
    }

    private static AccessTableHelper instance;

    public static AccessTableHelper getInstance() {
        if (instance == null) {
            synchronized (AccessTableHelper.class) {
                if (instance == null) {
                    instance = new AccessTableHelper();
                }
            }
        }
        return instance;
    }

    private DbManager getDb() {
        return WorkApp.getWXJMediaDb();
    }

    /**
     * 动态查询构造
     */
    private Selector<AccessBean> getDbSelector() throws Throwable {
        // A new Selector is built on every call, because and(), orderBy() and limit() add to the
        // Selector they are called on. Reusing one would pile up conditions from earlier queries.
        return getDb().selector(AccessBean.class)
                .where(AccessBean.ColumnName.accessId, "=", WorkApp.getDeviceModel().getAccessId())
                .and(AccessBean.ColumnName.deviceId, "=", WorkApp.getDeviceModel().getDeviceId());
    }

    private AccessBean getAccessBean(int fileId) throws Throwable {
        // findFirst returns null when no row matches, and saveOrUpdate relies on that to decide
        // whether to create a new bean.
        return getDbSelector().and(AccessBean.ColumnName.fileId, "=", fileId).findFirst();
    }

    private List<AccessBean> getAccessBeen(List<Integer> fileIds) throws Throwable {
        return getDbSelector().and(AccessBean.ColumnName.fileId, "in", fileIds).findAll();
    }


    public void saveOrUpdate(final BaseFileItem item) {
        saveOrUpdate(item, false);
    }

    public void update(final BaseFileItem item) {
        saveOrUpdate(item, true);
    }

    private void saveOrUpdate(final BaseFileItem item, final boolean isUpdate) {
        // 只记录文件，跳过保险箱文件
        if (item == null || !item.isFile) return;
        if (item.isSafetyBoxFile) return;

        x.task().run(() -> {
            try {
                Gson gson = GsonUtils.createGson();
                String fileJson = gson.toJson(item);
                // Reusing the stored row keeps its id, so saveOrUpdate updates that row rather
                // than inserting one that the unique index would reject.
                AccessBean accessBean = getAccessBean(item.id);
                if (accessBean == null) {
                    accessBean = new AccessBean(item.id, fileJson);
                }

                // Set again because a reused row still holds the JSON from its last save.
                accessBean.fileJson = fileJson;
                accessBean.lastAccess = System.currentTimeMillis();

                getDb().saveOrUpdate(accessBean);
                if (getDbSelector().count() > PAGE_SIZE) {// 判断是否超过数量，如果是 则删除该数据
                    // Example: with 31 rows, sorting by lastAccess descending and skipping 30
                    // leaves only the oldest row to delete. The large limit is needed because
                    // SQLite accepts OFFSET only with a LIMIT.
                    List<AccessBean> delList = getDbSelector().orderBy(AccessBean.ColumnName.lastAccess, true).limit(100000).offset(PAGE_SIZE).findAll();
                    getDb().delete(delList);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                LogUtils.e(throwable.toString());
            }
        });
    }

    /**
     * Returns up to 30 items, most recently accessed first. The callback gets an empty list when
     * there are no rows or the query fails, and a partial list if decoding fails partway through.
     */
    public void getLastAccessFiles(onFilesLoadCallback callback) {
        new AsyncTask<Void, Void, List<BaseFileItem>>() {
            @Override
            protected List<BaseFileItem> doInBackground(Void... params) {
                List<BaseFileItem> fileItems = new ArrayList<>();
                try {
                    List<AccessBean> accessBeans = getDbSelector().orderBy(AccessBean.ColumnName.lastAccess, true).limit(PAGE_SIZE).findAll();
                    if (accessBeans == null || accessBeans.size() == 0) return fileItems;
                    for (AccessBean accessBean : accessBeans) {
                        BaseFileItem item = GsonUtils.createGson().fromJson(accessBean.fileJson, BaseFileItem.class);
                        item.resetUrl();
                        fileItems.add(item);
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    LogUtils.e(throwable.toString());
                }
                return fileItems;
            }

            @Override
            protected void onPostExecute(List<BaseFileItem> result) {
                super.onPostExecute(result);
                callback.onFilesLoaded(result);
            }
        }.execute();
    }

    /**
     * Deletes only the rows for the current access id and device, on the caller's thread.
     */
    public void clearCurrent() {
        try {
            List<AccessBean> accessBeans = getDbSelector().findAll();
            if (accessBeans != null) {
                getDb().delete(accessBeans);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogUtils.e(throwable.toString());
        }
    }

    /**
     * Empties the whole table across all access ids and devices, unlike clearCurrent.
     */
    public void clearAll() {
        try {
            getDb().delete(AccessBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }

    public void deleteAsync(final int fileId) {
        x.task().run(() -> delete(fileId));
    }

    public void delete(int fileId) {
        try {
            AccessBean accessBean = getAccessBean(fileId);
            if (accessBean != null) {
                getDb().delete(accessBean);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogUtils.e(throwable.toString());
        }
    }

    /**
     * Finds all the given ids within the current scope with one IN query, then deletes the matches
     * in a single call.
     */
    public void delete(List<Integer> fileIds) {
        try {
            List<AccessBean> accessBeen = getAccessBeen(fileIds);
            if (accessBeen != null && !accessBeen.isEmpty()) {
                getDb().delete(accessBeen);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogUtils.e(throwable.toString());
        }
    }

    public void deleteAync(final List<Integer> fileIds ) {
        x.task().run(() -> delete(fileIds));
    }

    /**
     * Runs once the history has loaded and sends its file ids through
     * DeviceCmdAgent.checkRecentFile. Failure and finish are ignored, so on an error the local
     * history is left as it was.
     */
    public void checkRecentFile() {
        getLastAccessFiles(result -> {
            if (result.isEmpty()) return;
            List<Integer> fileIds = new ArrayList<>();
            for (int i = 0; i < result.size(); i++) {
                fileIds.add(result.get(i).getFileId());
            }
            BaseActionReq actionReq = new BaseActionReq(fileIds);
            DeviceCmdAgent.getInstance().checkRecentFile(actionReq, new WXJHttpBaseInter() {
                @Override
                public void onHttpBaseSuccess(int statusCode, String jsonStr, String jsonObject) throws JSONException {
                    try {
                        JSONObject jObject = new JSONObject(jsonObject);
                        // optJSONArray returns null for a missing key. Each deleteFromNetCheck
                        // call catches its own error, so a missing array does not stop the other
                        // two from being processed.
                        deleteFromNetCheck(jObject.optJSONArray("safety"));
                        deleteFromNetCheck(jObject.optJSONArray("recycle"));
                        deleteFromNetCheck(jObject.optJSONArray("delete"));
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }

                @Override
                public void onFailure(StateException ex, String errTips) {

                }

                @Override
                public void onFinish() {

                }
            });
        });
    }

    /**
     * Parses the id array with Gson and deletes the matching rows in one query; for example [12,
     * 40] becomes a two-item list passed to delete(List).
     */
    protected void deleteFromNetCheck(JSONArray jsonArray) {
        try {
            if (jsonArray.length() <= 0) return;
            Gson gson = new Gson();
            List<Integer> ids = gson.fromJson(jsonArray.toString(), new TypeToken<List<Integer>>() {
            }.getType());
            if (ids != null && !ids.isEmpty()) {
                delete(ids);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Called on the main thread from onPostExecute with the loaded list, which is never null.
     */
    public interface onFilesLoadCallback {
        void onFilesLoaded(List<BaseFileItem> fileItems);
    }
}
