/*
 * Shows a list of file items as rows that each carry a wave animation, and animates only the row
 * the player reports as current. The current position is read from the shared AudioPlayerManager
 * singleton in the constructor, in setMusicList and in updateIndex, and each of the latter two
 * then rebinds every row. The adapter does not watch the player on its own, so callers must invoke
 * updateIndex after the playing position or the started state changes.
 */
package cc.cume.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cc.cume.musiclib.view.WaveLayout;
import cc.cume.musiclib.view.WaveView;

import com.cm.sjy.bean.item.AbsFileItem;
import com.cm.sjy.ui.ikj.AudioPlayerManager;
import com.cm.weixiangji.R;

import java.util.List;

public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.MusicViewHolder> {

    private Context mContext;
    private List<AbsFileItem> musicList;

    /**
     * Starts at -1 so that no row matches before the player's index is read.
     */
    private int currentIndex = -1;

    public MusicAdapter(Context context, List<AbsFileItem> list) {
        this.mContext = context;
        this.musicList = list;
        currentIndex = AudioPlayerManager.getInstance().currentIndex();
    }

    @Override
    public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MusicViewHolder(LayoutInflater.from(mContext).inflate(R.layout.fragment_music_player, parent, false));
    }

    @Override
    public void onBindViewHolder(MusicViewHolder holder, int position) {
        getItem(position);
        // Holders are recycled, so rows that are not current are stopped explicitly; otherwise a
        // holder that animated at an earlier position would keep animating when it is bound to
        // another row.
        if (position != currentIndex) {
            holder.waveLayout.stopAnimation();
        } else {
            // The current row animates only while the player reports it has started, so a paused
            // track shows a still wave.
            if (AudioPlayerManager.getInstance().isStart()) {
                holder.waveLayout.startAnimation();
            } else {
                holder.waveLayout.stopAnimation();
            }
        }
    }

    /**
     * Returns null instead of throwing when the list is null or the position is at or past its
     * end.
     */
    @Nullable
    private AbsFileItem getItem(int position) {
        if (musicList != null && musicList.size() > position) {
            return musicList.get(position);
        }
        return null;
    }

    public void setMusicList(List<AbsFileItem> list) {
        this.musicList = list;
        currentIndex = AudioPlayerManager.getInstance().currentIndex();
        notifyDataSetChanged();
    }

    public void updateIndex() {
        this.currentIndex = AudioPlayerManager.getInstance().currentIndex();
        notifyDataSetChanged();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows.
        return musicList == null ? 0 : musicList.size();
    }

    protected class MusicViewHolder extends RecyclerView.ViewHolder {

        private WaveLayout waveLayout;
        private WaveView waveView;

        public MusicViewHolder(View itemView) {
            super(itemView);
            waveLayout = itemView.findViewById(R.id.music_layout);
            waveView = itemView.findViewById(R.id.wave_view);
        }
    }
}
