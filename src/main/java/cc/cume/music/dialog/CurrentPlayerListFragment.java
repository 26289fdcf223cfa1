/*
 * Shows the player's current queue as a paged list and lets a tap switch tracks. The adapter
 * starts with the player's items and index. On the first visible call it reloads those items, sets
 * totalPage to 2 and opens load-more. Later pages come from getData: MUSIC queues are fetched by
 * class name through DeviceCmdAgent, and MUSIC_LIST queues by playlist id through MPLManager. Both
 * fetch 60 per page at an offset equal to the items already loaded, and both parse the JSON into
 * BaseFileItem rows. The hosting dialog calls refresh and refreshPosition to move the highlight
 * and scroll to it.
 */
package cc.cume.music.dialog;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cc.cume.music.adapter.MusicPlayerListAdapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cm.sjy.base.LoadMoreFragment;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.protocol.CMFile;
import com.cm.sjy.protocol.request.GetFileFromClassForDateReq;
import com.cm.sjy.protocol.response.GetFileFromClassForDateV3Resp;
import com.cm.sjy.ui.ikj.AudioPlayerManager;
import com.cm.sjy.ui.musicplaylist.service.MPLManager;
import com.cm.sjy.ui.photoalbum.utils.DataUtils;
import com.cm.sjy.utils.CMItemDecUtils;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.gson.GsonUtils;

import java.util.ArrayList;
import java.util.List;

public class CurrentPlayerListFragment extends LoadMoreFragment<MusicPlayerListAdapter> implements BaseQuickAdapter.OnItemClickListener {

    /**
     * Cleared only once the player has a classification bean. Until then each visibility call
     * retries the initial load and skips the base onSupportVisible.
     */
    private boolean isFirstInit = true;

    public static CurrentPlayerListFragment newInstance() {
        Bundle args = new Bundle();
        CurrentPlayerListFragment fragment = new CurrentPlayerListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected MusicPlayerListAdapter initAdapter() {
        MusicPlayerListAdapter adapter = new MusicPlayerListAdapter(AudioPlayerManager.getInstance().getMusicItems(), AudioPlayerManager.getInstance().currentIndex(), context);
        adapter.setOnItemClickListener(this);
        return adapter;
    }

    @Override
    protected RecyclerView.ItemDecoration initItemDecoration() {
        return CMItemDecUtils.noLineItemDecoration(context);
    }

    @Override
    protected boolean canOnRefresh() {
        // No pull-to-refresh, so the list only grows through load-more.
        return false;
    }

    @Override
    protected void loadFinish() {
        super.loadFinish();
    }

    @Override
    protected void calToalPage(int total) {
        // A full page means more items may follow
        if (total >= 60) {
            // Matches the 60-item page size requested in getData. A total of 60 raises totalPage,
            // for example from 2 to 3. A smaller total leaves it unchanged.
            totalPage = totalPage + 1;
        }
    }

    @Override
    public void onSupportVisible() {
        if (isFirstInit) {
            if (AudioPlayerManager.getInstance().getmClassficationbean() != null) {
                mAdapter.setNewData(AudioPlayerManager.getInstance().getMusicItems());
                // Treats the items already held by the player as loaded data and sets 2 so that
                // load-more has a page to request.
                totalPage = 2;
                openLoadMore();
                isFirstInit = false;
            }
        } else super.onSupportVisible();
    }

    @Override
    protected void getData() {
        // When there is no classification bean, or its type is neither MUSIC nor MUSIC_LIST, no
        // request is made.
        if (AudioPlayerManager.getInstance().getmClassficationbean() != null) {
            if (AudioPlayerManager.getInstance().getmClassficationbean().getClassficationType() == Constants.CFileType.MUSIC) {
                GetFileFromClassForDateReq req = new GetFileFromClassForDateReq(AudioPlayerManager.getInstance().getmClassficationbean().getClassName(), 0);
                // The first page starts at 0. Later pages continue from the number of items
                // already in the adapter, so after 60 items the offset is 60.
                if (pageNo == 1) {
                    req.offset = 0;
                } else {
                    req.offset = mAdapter.getData().size();
                }
                req.pageSize = 60;
                req.isCount = true;
                DeviceCmdAgent.getInstance().getFileFromClassForDate3(req, HttpInter(new Back() {
                    @Override
                    public List<BaseFileItem> responseToListPathEntity(String s) {
                        GetFileFromClassForDateV3Resp resp = GsonUtils.createGson().fromJson(s, GetFileFromClassForDateV3Resp.class);
                        List<BaseFileItem> absFileItems = new ArrayList<>();
                        // Each CMFile is copied into a new BaseFileItem through DataUtils, keeping
                        // the response order.
                        for (CMFile cmFile : resp.listPath) {
                            BaseFileItem baseFileItem = new BaseFileItem();
                            DataUtils.convert2LocalFileItem(cmFile, baseFileItem);
                            absFileItems.add(baseFileItem);
                        }
                        return absFileItems;
                    }

                    @Override
                    public void onSuccess() {

                    }
                }));
            } else {
                if (AudioPlayerManager.getInstance().getmClassficationbean().getClassficationType() == Constants.CFileType.MUSIC_LIST) {
                    pageSize = 60;
                    // Uses the same offset rule as the MUSIC branch, but the page size goes
                    // through the base pageSize field instead of the request.
                    final int offset = pageNo == 1 ? 0 : mAdapter.getData().size();
                    int playListId = AudioPlayerManager.getInstance().getmClassficationbean().playListModel.getId();
                    MPLManager.instance().getPlaylistFileList(playListId, offset, pageSize,HttpInter(new Back<BaseFileItem>() {
                        @Override
                        public List<BaseFileItem> responseToListPathEntity(String s) {
                            GetFileFromClassForDateV3Resp resp = GsonUtils.createGson().fromJson(s, GetFileFromClassForDateV3Resp.class);
                            List<BaseFileItem> absFileItems = new ArrayList<>();
                            for (CMFile cmFile : resp.listPath) {
                                BaseFileItem baseFileItem = new BaseFileItem();
                                DataUtils.convert2LocalFileItem(cmFile, baseFileItem);
                                absFileItems.add(baseFileItem);
                            }
                            return absFileItems;
                        }

                        @Override
                        public void onSuccess() {

                        }
                    }));
                }
            }
        }
    }


    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
        // Asks the player to switch first, then moves the highlight straight to the tapped
        // position without re-reading the player's index.
        AudioPlayerManager.getInstance().switchMusic(i);
        mAdapter.updateIndex(i);
    }

    public void refresh(int index) {
        mAdapter.updateIndex(index);
        // Scrolls with animation after an index change from outside.
        refreshPosition(true);
    }

    public void refreshPosition(boolean isSmooth) {
        // Reads the adapter's index, so the scroll follows whichever updateIndex call ran last.
        final int selected = mAdapter.getSelectedIndex();
        if (isSmooth)
            mRecyclerView.smoothScrollToPosition(selected);
        else mRecyclerView.scrollToPosition(selected);
    }

    @Override
    public boolean showLoading() {
        // Suppresses the base loading indicator for this list.
        return false;
    }
}
