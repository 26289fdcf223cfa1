package com.cm.sjy.utils;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.cm.weixiangji.R;

import yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import yqritc.recyclerviewflexibledivider.SpaceItemDecoration;

/**
 * 列表分隔: the dividers and gaps the lists of the app use.
 */
public class CMItemDecUtils {

    /**
     * 无分隔线
     */
    public static RecyclerView.ItemDecoration noLineItemDecoration(Context context) {
        return new RecyclerView.ItemDecoration() {
        };
    }

    /**
     * 默认分隔线: a thin line between the rows.
     */
    public static RecyclerView.ItemDecoration getDefault(Context context) {
        return new HorizontalDividerItemDecoration.Builder(context)
                .sizeProvider((position, parent) -> (int) MethodUtils.getDimension(R.dimen.divider_normal))
                .colorProvider((position, parent) -> MethodUtils.getColor(R.color.div_line))
                .build();
    }

    /**
     * 列表行间距
     */
    public static RecyclerView.ItemDecoration getListSpacingDecoration(Context context) {
        return new SpaceItemDecoration((int) MethodUtils.getDimension(R.dimen.dp5), RecyclerView.VERTICAL);
    }

    /**
     * 宫格间距: a narrower gap the more columns there are.
     */
    public static RecyclerView.ItemDecoration gridItemDec(Context context, int columns) {
        return new SpaceItemDecoration(gridSpace(columns), RecyclerView.VERTICAL);
    }

    /**
     * 分组宫格间距: as gridItemDec; section headers take the whole row.
     */
    public static RecyclerView.ItemDecoration gridItemDecSection(Context context, int columns) {
        return new SpaceItemDecoration(gridSpace(columns), RecyclerView.VERTICAL);
    }

    private static int gridSpace(int columns) {
        int space = (int) MethodUtils.getDimension(R.dimen.dp5);
        return columns > 3 ? space / 2 : space;
    }
}
