/*
 * Deletes duplicate files on the device in pages of five entries, one request at a time.
 * deleteRepeatFile sends the first window. SplitActionCallback shares page, startIndex and
 * endIndex with the manager; it reports each finished page, moves the window with getIndex and
 * sends the next. After the last page it clears the local cache for all file ids on a background
 * task, then reports the overall result. A failed page stops the chain.
 */
package com.cm.sjy.ui.repeatfile;

import android.os.AsyncTask;

import com.cm.sjy.data.http.ActionCallback;
import com.cm.sjy.data.source.local.history.AccessTableHelper;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.protocol.request.v3.DeleteRepeatFileReq;
import com.cm.sjy.utils.LogUtils;

import java.util.List;

public class RepeatFileManager {

    private List<DeleteRepeatFileReq.DeleteRepeatFileModel> deleteData;

    private int pageSize = 5;
    private int page = 0;
    private int pageCount = 0;

    private int allCount;
    private int endIndex = 0;
    private int startIndex = 0;

    public void deleteRepeatFile(List<DeleteRepeatFileReq.DeleteRepeatFileModel> list, List<Integer> allFileIds, Listeneer listeneer){
        // A null or empty list reports a non-error result without sending any request.
        if (list == null || list.size() == 0){
            listeneer.onResult(false,"成功");
            return;
        }
        deleteData = list;
        allCount = list.size();
        getIndex();
        // Ceiling division: for example, 12 entries give (12 + 4) / 5 = 3 pages, [0,5), [5,10) and
        // [10,12).
        pageCount = (allCount + pageSize - 1) / pageSize;
        final DeleteRepeatFileReq req = new DeleteRepeatFileReq();
        req.setDeleteFiles(list.subList(startIndex,endIndex));
        DeviceCmdAgent.getInstance().deleteRepeatFile(req, new SplitActionCallback() {
            @Override
            protected void onActionSuccess(List<DeleteRepeatFileReq.DeleteRepeatFileModel> pageLists) {
                if (list != null){
                    int deleteCount = 0;
                    // Counts the file ids in this page, treating a null id list as zero, and
                    // passes the count to the listener.
                    for (DeleteRepeatFileReq.DeleteRepeatFileModel model : pageLists){
                       deleteCount += model.getFileIds() == null ? 0 : model.getFileIds().size();
                    }
                    listeneer.onActionSuccess(deleteCount);
                }
            }

            @Override
            protected void onExecuteNext(List<DeleteRepeatFileReq.DeleteRepeatFileModel> nextPageLists) {
                DeleteRepeatFileReq req = new DeleteRepeatFileReq();
                // The parameter is not used. The request is rebuilt from the shared indices, which
                // getIndex has already moved to the next window, and this same callback is reused.
                req.setDeleteFiles(list.subList(startIndex, endIndex));
                DeviceCmdAgent.getInstance().deleteRepeatFile(req,this);
            }

            @Override
            protected void onAsyncLocalTask() {
                AccessTableHelper.getInstance().delete(allFileIds);//删除本地缓存
            }

            @Override
            protected void onAllFinish(boolean isError, String message) {
                listeneer.onResult(isError,message);
            }
        });
    }
    
    /**
     * Computes the current page window, clamping endIndex to allCount so the last page may be
     * shorter.
     */
    private void getIndex() {
        startIndex = page * pageSize;
        if (startIndex + pageSize > allCount) {
            endIndex = allCount;
        } else {
            endIndex = startIndex + pageSize;
        }
    }

    public interface Listeneer {
        void onResult(boolean isError, String message);
        void onActionSuccess(int count);
    }

    abstract class SplitActionCallback extends ActionCallback{
        @Override
        protected void onFinish(boolean isError, String message) {
            // Taken before page++ so that it is the page this reply belongs to.
            List<DeleteRepeatFileReq.DeleteRepeatFileModel> pageLists = deleteData.subList(startIndex, endIndex);
            if (!isError) {
                onActionSuccess(pageLists);
                page++;
                if (page < pageCount) {
                    getIndex();
                    onExecuteNext(deleteData.subList(startIndex, endIndex));
                } else {
                    // Local deletion runs off the main thread; onPostExecute then delivers
                    // onAllFinish on the main thread with this reply's success result.
                    AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            onAsyncLocalTask();
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            onAllFinish(isError,message);
                        }
                    };
                    task.execute();
                }
            } else {
                // A failed page ends the chain: later pages are not sent and the local cache is
                // kept.
                LogUtils.d("单次任务删除失败");
                onAllFinish(true,message);
            }
        }


        protected abstract void onActionSuccess(List<DeleteRepeatFileReq.DeleteRepeatFileModel> pageLists);

        /**
         * 执行下一次请求
         * @param nextPageLists
         */
        protected abstract void onExecuteNext(List<DeleteRepeatFileReq.DeleteRepeatFileModel> nextPageLists);

        /**
         * 异步处理本地事务
         */
        protected abstract void onAsyncLocalTask();

        /**
         * 所有任务执行完毕后回调
         */
        protected abstract void onAllFinish(boolean isError, String message);
    }
}
