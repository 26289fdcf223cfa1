/*
 * Binds each item's name and size into an item_player_list row and marks one row, at
 * selectedIndex, as current. The current row gets the current text color, the opposite marker
 * visibility and no number. Every other row gets the normal color and a one-based number prefix.
 * selectedIndex comes from the constructor, from the player manager through updateIndex(), or from
 * the caller through updateIndex(int), and each setter rebinds all rows.
 */
package cc.cume.music.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cm.sjy.bean.item.AbsFileItem;
import com.cm.sjy.ui.ikj.AudioPlayerManager;
import com.cm.weixiangji.R;

import java.util.List;

public class MusicPlayerListAdapter extends BaseQuickAdapter<AbsFileItem, BaseViewHolder> {
    /**
     * Holds a layout position; -1 matches no row.
     */
    private int selectedIndex = -1;
    private int normalTextColor;
    private int currentTextColor;

    public MusicPlayerListAdapter(List<AbsFileItem> list, int index, Context context) {
        super(R.layout.item_player_list, list);
        this.selectedIndex = index;
        this.normalTextColor = context.getResources().getColor(R.color.v3_color_A6282828);
        this.currentTextColor = context.getResources().getColor(R.color.item_chapter_current);
    }

    @Override
    protected void convert(BaseViewHolder helper, AbsFileItem item) {
        // Stays empty for the current row, so its number view is cleared. A row at adapter
        // position 2 that is not current shows "3 . ".
        String num = "";
        if (helper.getLayoutPosition() == selectedIndex) {
            helper.setGone(R.id.item_player_iv_curr, true);
            helper.setTextColor(R.id.item_player_tv_title, currentTextColor);
            helper.setTextColor(R.id.item_player_tv_size, currentTextColor);
        } else {
            num = (helper.getAbsoluteAdapterPosition() + 1) + " . ";
            helper.setGone(R.id.item_player_iv_curr, false);
            helper.setTextColor(R.id.item_player_tv_title, normalTextColor);
            helper.setTextColor(R.id.item_player_tv_size, normalTextColor);
            helper.setTextColor(R.id.item_player_number, normalTextColor);
        }
        helper.setText(R.id.item_player_tv_title, item.name)
                .setText(R.id.item_player_tv_size, item.getSize())
                .setText(R.id.item_player_number, num);
    }

    /**
     * Pulls the index from the player manager; use the overload when the caller already knows the
     * position.
     */
    public void updateIndex() {
        this.selectedIndex = AudioPlayerManager.getInstance().currentIndex();
        notifyDataSetChanged();
    }

    public void updateIndex(int position) {
        this.selectedIndex = position;
        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

}
