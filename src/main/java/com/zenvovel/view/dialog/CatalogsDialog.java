/*
 * Shows the book's table of contents in a full-height bottom sheet, opens the book at a chapter
 * when its row is tapped, and toggles between book order and reversed order. Views are looked up
 * first, then the adapter and FBReaderHelper are set up, and refresh fills the list once the
 * helper is bound to the reader service. The sort button rebuilds the list from the helper's TOC,
 * reselects the current chapter and scrolls near it, while isSortAsc records which order is shown.
 */
package com.zenvovel.view.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenvovel.common.FBReaderHelper;
import com.zenvovel.view.adapter.CatalogsAdapter;
import com.google.android.material.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.geometerplus.fbreader.bookmodel.TOCTree;

public class CatalogsDialog extends BottomSheetDialogFragment {

    public CatalogsDialog() {

    }


    private BottomSheetBehavior<FrameLayout> behavior;
    private RecyclerView mRecyclerView;
    /**
     * Stored in onAttach and used by the adapter to load its colours.
     */
    private Context mContext;
    private CatalogsAdapter adapter;

    private TextView tvTitle;

    private FBReaderHelper fbReaderHelper;
    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs once the dialog exists: it stretches the sheet to the screen height from getHeight
        // and opens it fully expanded.
        BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
        FrameLayout bottomSheet = dialog.getDelegate().findViewById(R.id.design_bottom_sheet);
        if(bottomSheet!=null){
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams)
                    bottomSheet.getLayoutParams();
            layoutParams.height =getHeight();
            behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, @BottomSheetBehavior.State int newState) {
                    // When the user drags the sheet hidden, the fragment is dismissed and the
                    // behavior is set back to collapsed.
                    if (newState == BottomSheetBehavior.STATE_HIDDEN)
                    {
                        dismiss();
                        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }

                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {



                }
            });
        }

    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without a context, the superclass dialog is used instead, still with the same layout and
        // a transparent parent background.
        if(getContext()==null){
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            @SuppressLint("InflateParams") View view = View.inflate(getContext(), org.geometerplus.zlibrary.ui.android.R.layout.dialog_catalogs_fragment, null);
            dialog.setContentView(view);
            ((View) view.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));//把背景颜色改了
            return dialog;
        }

        // The transparent bottom-sheet style and the cleared parent background let the layout's
        // own background show through.
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getContext(),
                org.geometerplus.zlibrary.ui.android.R.style.FBTransparentBottomSheetStyle);

        @SuppressLint("InflateParams") View viewContent = View.inflate(getContext(), org.geometerplus.zlibrary.ui.android.R.layout.dialog_catalogs_fragment, null);

        //动态设置view
        bottomSheetDialog.setContentView(viewContent);
        ((View) viewContent.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));//把背景颜色改了

        return bottomSheetDialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The fragment view is inflated again from the same layout; this is the view onViewCreated
        // receives and wires.
        return View.inflate(getContext(), org.geometerplus.zlibrary.ui.android.R.layout.dialog_catalogs_fragment, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initData uses ivSort and mRecyclerView found by initViews, and bindEvents
        // uses the adapter created in initData.
        initViews(view) ;
        initData();
        bindEvents();
    }

    /**
     * True while the list shows book order and the icon shows the ascending drawable; it flips
     * after each sort click.
     */
    private volatile AtomicBoolean isSortAsc = new AtomicBoolean(true);
    private ImageView ivSort;

    private synchronized void bindEvents() {
        ivSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fbReaderHelper==null){
                    return;
                }
                List<TOCTree> subtrees = fbReaderHelper.getBookTOCTree().subtrees();
                if(subtrees!=null&&subtrees.size()>0){
                    // The flag is read before it flips. If book order is showing, the new list is
                    // the helper's subtrees reversed; otherwise the helper's own order is
                    // restored.
                    if(isSortAsc.get()){
                        List<TOCTree> newDatas = new ArrayList<>();
                        for(int i=subtrees.size();i>0;i--){
                            newDatas.add(subtrees.get(i-1));
                        }
                        subtrees=newDatas;
                    }
                    adapter.setNewData(subtrees);
                }
                int pageIndex = 0;
                int selectedIndex = adapter.setSelectItem(fbReaderHelper.getCurTOCTree());
                // A selection at index 0, or -1 for none, skips scrolling. With selectedIndex 37,
                // pageIndex is 3, so the first branch jumps to row 30 and the other to row 40,
                // clamped to the last row when the list is shorter, before a smooth scroll to row
                // 37.
                if(selectedIndex>0){
                    pageIndex = selectedIndex /10;
                    if(isSortAsc.get()){
                        mRecyclerView.scrollToPosition(pageIndex*10);
                    }else {
                        //再提高一页数据
                        pageIndex = pageIndex + 1;
                        int targetPos = pageIndex*10;
                        if(targetPos >= adapter.getItemCount()){
                            //再加一页超出数据长度了，所以最后一项
                            targetPos = adapter.getItemCount() - 1;
                        }
                        mRecyclerView.scrollToPosition(targetPos);
                    }

                    mRecyclerView.smoothScrollToPosition(selectedIndex);
                }

                isSortAsc.set(!isSortAsc.get());
                // Updates the icon to match the flag that was just flipped.
                setSort();
            }
        });
    }

    private void initData() {
        setSort();
        fbReaderHelper =new FBReaderHelper(getActivity());
        // The adapter starts empty; refresh fills it later, since it is passed as the callback to
        // bindToService below.
        adapter = new CatalogsAdapter(null,mContext);
        adapter.closeLoadAnimation();
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping a row opens the book at that entry and then closes the dialog.
                TOCTree tocTree= (TOCTree) adapter.getItem(position);
                fbReaderHelper.openBookTo(tocTree);
                CatalogsDialog.this.dismiss();
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(adapter);


        fbReaderHelper.bindToService(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }
    /**
     * 初始化views
     */
    private void initViews(View view) {
        tvTitle = (TextView) view.findViewById(org.geometerplus.zlibrary.ui.android.R.id.bottom_dialog_title);
        ivSort = (ImageView) view.findViewById(org.geometerplus.zlibrary.ui.android.R.id.iv_chapter_sort);
        mRecyclerView =  view.findViewById(org.geometerplus.zlibrary.ui.android.R.id.recyclerView);
    }

    private void setSort() {
        if(isSortAsc.get()){
            ivSort.setImageDrawable(getResources().getDrawable(org.geometerplus.zlibrary.ui.android.R.drawable.icon_chapter_sort_asc));
        }else {
            ivSort.setImageDrawable(getResources().getDrawable(org.geometerplus.zlibrary.ui.android.R.drawable.icon_chapter_sort_desc));
        }
    }

    /**
     * Returns the default display's height in pixels, or 1920 when there is no context or no
     * WindowManager.
     */
    public int getHeight() {
        if( getContext()!=null){
            final WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Point point = new Point();
            if (wm != null) {
                wm.getDefaultDisplay().getSize(point);
                return point.y;
            }
        }
        return 1920;
    }


    public void refresh(){
        if(fbReaderHelper==null){
            return;
        }
        tvTitle.setText(fbReaderHelper.getBookTitle());
        List<TOCTree> subtrees = fbReaderHelper.getBookTOCTree().subtrees();
        // The adapter is filled only while it is empty, so a later refresh keeps the order the
        // sort button chose.
        if(subtrees!=null&&subtrees.size()>0&&adapter.getData().size()<=0){
            adapter.setNewData(subtrees);
        }
        int selectedIndex =adapter.setSelectItem(fbReaderHelper.getCurTOCTree());
        // For a current chapter beyond row 10, jumps to ten rows earlier, so selection 25 scrolls
        // to position 15; at 10 or below, no scroll happens.
        if(selectedIndex>10){
            mRecyclerView.scrollToPosition(selectedIndex-10);
        }

    }
}
