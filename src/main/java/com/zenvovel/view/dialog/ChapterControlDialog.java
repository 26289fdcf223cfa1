/*
 * Bottom sheet for moving between the book's top-level chapters. It shows the current chapter
 * title, a seek bar with one step per chapter, and previous/next buttons. Setup in onViewCreated
 * runs in a fixed order: views, then the reader helper, then data, then listeners. The helper's
 * service-bound callback repeats initData and refreshData, so the bar is filled again once the
 * service is ready. Every jump, from the bar or a button, goes through FBReaderHelper.openBookTo
 * and then redraws the title; the buttons also resync the bar.
 */
package com.zenvovel.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenvovel.common.FBReaderHelper;
import com.zenvovel.util.TxtCatalogsUtil;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.List;

import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.zlibrary.ui.android.R;

/**
 * 阅读界面章节跳转控制器
 */
public class ChapterControlDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    // 查看章节标题、简介
    private TextView tvTitle, tvDesc;
    // 上一章、下一章
    private ImageView ivLast, ivNext;
    // 阅读进度
    private SeekBar progressBar;

    /**
     * Created anew in initFBReaderHelper, and every other method reads it, so nothing may use it
     * before onViewCreated has called that method.
     */
    private FBReaderHelper fbReaderHelper;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // With a context, this builds a BottomSheetDialog using the transparent sheet style;
        // without one, it falls back to the superclass dialog. In both cases the inflated layout's
        // parent, the sheet container, gets a transparent background, so only the layout's own
        // background shows.
        if (getContext() == null) {
            Dialog mDialog = super.onCreateDialog(savedInstanceState);
            View view = View.inflate(getContext(), R.layout.dialog_process_fragment, null);
            mDialog.setContentView(view);
            ((View) view.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));
            return mDialog;
        } else {
            BottomSheetDialog dialog = new BottomSheetDialog(getContext(), R.style.FBTransparentBottomSheetStyle);
            View view = View.inflate(getContext(), R.layout.dialog_process_fragment, null);
            dialog.setContentView(view);
            ((View) view.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));
            return dialog;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.dialog_process_fragment, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initViews fills the fields the later steps use, and initFBReaderHelper
        // must create the helper before initData and refreshData read the book through it.
        initViews(view);
        initFBReaderHelper();
        initData();
        refreshData();
        bindEvents();
    }

    private void initData() {
        List<TOCTree> tocChapters = fbReaderHelper.getBookTOCTree().subtrees();
        // One bar step per top-level TOC entry, so a book with 12 chapters gets a range of 0 to
        // 12; nested entries are not counted.
        progressBar.setMax(tocChapters.size());
    }

    private void bindEvents() {
        ivLast.setOnClickListener(this);
        ivNext.setOnClickListener(this);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 根据进度跳转到对应章节
                try {
                    List<TOCTree> tocChapters = fbReaderHelper.getBookTOCTree().subtrees();
                    int progress = seekBar.getProgress();
                    Log.e("BookerReader", "当前进度：" + progress);
                    // Bar steps 1..N map to list indices 0..N-1, and step 0 is clamped to index 0
                    // as well. With 12 chapters, step 12 opens entry 11 and step 1 opens entry 0.
                    progress = progress - 1;
                    progress = progress <= 0 ? 0 : progress;
                    TOCTree tocTree = tocChapters.get(progress);
                    fbReaderHelper.openBookTo(tocTree);
                    refreshChapterTitle();
                } catch (Exception e) {
                    // Any failure while jumping is only logged, such as get(0) throwing on an
                    // empty chapter list, and the title is then not refreshed.
                    Log.e("BookerReader", e.getMessage(), e);
                }
            }
        });
    }

    private void refreshData() {
        refreshChapterTitle();
        List<TOCTree> tocChapters = fbReaderHelper.getBookTOCTree().subtrees();
        TOCTree tocTree = fbReaderHelper.getCurTOCTree();
        int index = getCurrIndex(tocTree, tocChapters);
        // Shifted by one to match the mapping in onStopTrackingTouch: entry 2 becomes step 3, and
        // a result of -1 (no current entry) becomes step 0.
        progressBar.setProgress(index + 1);
    }

    /**
     * Finds the current chapter by comparing the paragraph indices of the TOC references, taking
     * the first position that matches. It returns -1 when selectItem is null or the list is empty,
     * and 0 when nothing matches. For example, with chapters starting at paragraphs 0, 40 and 95
     * and the current entry at 95, the result is 2.
     */
    public int getCurrIndex(TOCTree selectItem, List<TOCTree> datas) {
        int index = -1;
        if (selectItem != null && datas.size() > 0) {
            // 未找到匹配章节时返回 0
            index = 0;
            int count = datas.size();
            for (int pos = 0; pos < count; pos++) {
                TOCTree s = datas.get(pos);
                int slParIndex = selectItem.getReference().ParagraphIndex;
                int sParIndex = s.getReference().ParagraphIndex;
                if (slParIndex == sParIndex) {
                    if (pos != 0) {
                        index = pos;
                    } else {
                        index = 0;
                    }
                    break;
                }
            }
        }
        return index;
    }

    private void refreshChapterTitle() {
        final TOCTree tocTree = fbReaderHelper.getCurTOCTree();
        // With no current TOC entry, the previously shown title stays on screen.
        if (tocTree != null) {
            final String label = tocTree.getText();
            final String subTitle = TxtCatalogsUtil.subTitle(label);

            tvTitle.setText(subTitle);
        }
    }

    private void initViews(View view) {
        tvTitle = view.findViewById(R.id.tv_chapter_title);
        tvDesc = view.findViewById(R.id.tv_chapter_desc);
        ivLast = view.findViewById(R.id.chapter_last);
        ivNext = view.findViewById(R.id.chapter_next);
        progressBar = view.findViewById(R.id.chapter_progress_bar);
    }

    private void initFBReaderHelper() {
        fbReaderHelper = new FBReaderHelper(getActivity());
        fbReaderHelper.bindToService(new Runnable() {
            @Override
            public void run() {
                initData();
                refreshData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.chapter_last) {
            // A null neighbour means there is no chapter in that direction, so the click does
            // nothing. After a jump, refreshData moves both the title and the bar.
            TOCTree curPreTOCTree = fbReaderHelper.getCurPreTOCTree();
            if (curPreTOCTree != null) {
                fbReaderHelper.openBookTo(curPreTOCTree);
                refreshData();
            }
        } else if (v.getId() == R.id.chapter_next) {
            TOCTree curNextTOCTree = fbReaderHelper.getCurNextTOCTree();
            if (curNextTOCTree != null) {
                fbReaderHelper.openBookTo(curNextTOCTree);
                refreshData();
            }
        }
    }


}
