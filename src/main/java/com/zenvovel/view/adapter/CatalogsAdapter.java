/*
 * Binds TOC entries to list rows. Each row shows its title shortened by TxtCatalogsUtil.subTitle,
 * and the current chapter's row gets a different colour. setSelectItem finds that row by paragraph
 * index and refreshes only the rows whose colour changes.
 */
package com.zenvovel.view.adapter;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenvovel.util.TxtCatalogsUtil;

import java.util.List;

import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.zlibrary.ui.android.R;

public class CatalogsAdapter extends BaseQuickAdapter<TOCTree, BaseViewHolder> {

    private int currentTextColor;
    private int normalTextColor;
    /**
     * Position of the highlighted row; -1 means none.
     */
    private int selectedIndex = -1;


    public CatalogsAdapter(@Nullable List<TOCTree> data, Context context) {
        super(R.layout.holder_catalogs_item, data);
        normalTextColor = context.getResources().getColor(R.color.v3_color_A6282828);
        currentTextColor = context.getResources().getColor(R.color.item_chapter_current);

    }

    @Override
    protected void convert(BaseViewHolder helper, TOCTree item) {
        helper.setText(R.id.txt, TxtCatalogsUtil.subTitle(item.getText()));
        Log.e("firstblh", item.getText());
        // The highlight follows the list position, so reordering the data without calling
        // setSelectItem again leaves the old position highlighted.
        if (helper.getLayoutPosition() == selectedIndex) {
            helper.setTextColor(R.id.txt, currentTextColor);
        } else {
            helper.setTextColor(R.id.txt, normalTextColor);
        }
    }


    public int setSelectItem(TOCTree selectItem) {
        if(selectItem!=null&&getData().size()>0){
            List<TOCTree> data = getData();
            for (int i = 0, size = data.size(); i < size; i++) {
                TOCTree item = data.get(i);
                //因当前页面的Paragraph==此章节的Paragraph，所以设置本段为此章节 相当于page滑动时候startTarget
                if(selectItem.getReference().ParagraphIndex == item.getReference().ParagraphIndex){
                    if(i!=selectedIndex){
                        // Both the old and the new row are rewritten so convert runs again and
                        // repaints their colours; the new row receives selectItem in place of the
                        // item found.
                        int oldPage = selectedIndex;
                        selectedIndex = i;
                        if(oldPage >= 0){
                            //刷新前一个
                            setData(oldPage, getItem(oldPage));
                        }
                        setData(i, selectItem);
                    }
                    break;
                }
            }
            // If no row matches, the previous selection index is returned unchanged.
            return selectedIndex;
        };
        return -1;
    }
}
