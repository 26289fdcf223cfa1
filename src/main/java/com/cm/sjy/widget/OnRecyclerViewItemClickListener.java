package com.cm.sjy.widget;

import android.view.View;

/**
 * Click on a row of a RecyclerView, with the row's adapter position.
 */
public interface OnRecyclerViewItemClickListener {
    void onItemClick(View view, int position);
}
