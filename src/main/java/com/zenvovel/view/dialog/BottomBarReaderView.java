/*
 * Builds the reader's bottom menu bar, with four tab buttons that each open a bottom sheet: table
 * of contents, chapter progress, brightness and color style, and page-turn effect with font size.
 * On the first tab tap, the shared FBReaderHelper and one logic object per sheet are created.
 * Every tap then passes bindToService a callback that refreshes all four panels, and leaves at
 * most the tapped sheet open. The panels read and change reader state through the helper. Picking
 * a chapter, changing the page-turn effect or tapping empty space collapses every sheet and runs
 * HIDE_MENU.
 */
package com.zenvovel.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenvovel.common.FBReaderHelper;
import com.zenvovel.util.TxtCatalogsUtil;
import com.zenvovel.view.adapter.CatalogsAdapter;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.view.ZLViewEnums;
import org.geometerplus.zlibrary.ui.android.R;

/**
 * 模块  内容dialog
 */
public class BottomBarReaderView extends FrameLayout {

    public void setReader(FBReader r) {
        this.reader = r;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        System.out.println("onDetachedFromWindow---");
    }

    /**
     * Collapses every sheet in mBehaviorList, then has the reader app run its HIDE_MENU action, so
     * one call dismisses the whole menu. It creates the helper if no tab was tapped yet, and the
     * cast needs the view's context to be an Activity.
     */
    private void closeBottomBarReaderView(){

        if( fbReaderHelper == null ){
            fbReaderHelper = new FBReaderHelper((Activity) getContext());
        }
        for (BottomSheetBehavior mBehavior:mBehaviorList){
            mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        fbReaderHelper.getFBReaderApp().runAction("HIDE_MENU");
    }


    public BottomBarReaderView(Context context) {
        super(context);
        init();
    }

    public BottomBarReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BottomBarReaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private ImageButton btn_catalog,btn_process,btn_theme,btn_font;

    /**
     * Holds the four sheet behaviors in creation order: catalogs, process, theme, font. Closing
     * and tab taps walk this list to collapse them all, so a new sheet must be added here to take
     * part.
     */
    List<BottomSheetBehavior> mBehaviorList = new ArrayList<>();
    BottomSheetBehavior mBehavior_catalogs,mBehavior_process,mBehavior_theme,mBehavior_font;
    /**
     * Created lazily from the host Activity and shared by all four panel classes. The panels are
     * only built in checkClick after this is assigned, and their calls on it depend on that.
     */
    private FBReaderHelper fbReaderHelper;


    /**
     * Each panel object stays null until the first tab tap, because its constructor reads book
     * data through the helper.
     */
    CatalogLogic catalogLogic;
    ProcessLogic processLogic;
    ThemeLogic themeLogic;
    FontLogic fontLogic;

    private FBReader reader;


    /**
     * Inflates the layout into this frame and wires the four sheets. BottomSheetBehavior.from
     * throws unless each sheet view is a child of a CoordinatorLayout.
     */
    private void init(){
        inflate(getContext(), R.layout.bottom_bar_reader_new,this);

        createViewCatalogs();
        createViewProcess();
        createViewTheme();
        createViewFont();

        // A tap on the coordinator area outside the sheets closes the menu.
        findViewById(R.id.coordinatorLayout).setOnClickListener(view->{
            closeBottomBarReaderView();
        });

    }

    /**
     * Finds the catalog tab and its sheet and makes the tab toggle that sheet. It registers the
     * behavior for collective collapsing and keeps the tab icon in step with the sheet state.
     */
    private void createViewCatalogs() {
        btn_catalog = (ImageButton) findViewById(R.id.menu_item_chapter);
        //获得view的behavior
        mBehavior_catalogs = BottomSheetBehavior.from(findViewById(R.id.bottomSheet_catalogs));

        //设置点击事件
        btn_catalog.setOnClickListener((view)->{
            checkClick(mBehavior_catalogs);
        });


        mBehaviorList.add(mBehavior_catalogs);

        // Only STATE_COLLAPSED shows the plain icon. Dragging, settling and expanded all show the
        // selected icon, so the tab lights up as soon as the sheet starts to move.
        mBehavior_catalogs.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                //关闭时
                if( newState == BottomSheetBehavior.STATE_COLLAPSED ){
                    btn_catalog.setImageResource(R.drawable.icon_directory);
                }else{
                    btn_catalog.setImageResource(R.drawable.icon_directory_select);
                }
            }


            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });

    }

    /**
     * Same wiring as the catalog tab, for the process sheet and its paging icons.
     */
    private void createViewProcess(){
        btn_process = (ImageButton) findViewById(R.id.menu_item_paging);
        //获得view的behavior
        mBehavior_process = BottomSheetBehavior.from(findViewById(R.id.bottomSheet_process));

        //设置点击事件
        btn_process.setOnClickListener((view)->{
            checkClick(mBehavior_process);
        });

        mBehaviorList.add(mBehavior_process);

        mBehavior_process.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                //关闭时
                if( newState == BottomSheetBehavior.STATE_COLLAPSED ){
                    btn_process.setImageResource(R.drawable.icon_paging);
                }else{
                    btn_process.setImageResource(R.drawable.icon_paging_select);
                }
            }


            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });


    }


    /**
     * Same wiring as the catalog tab, for the theme sheet and its brightness icons.
     */
    private void createViewTheme(){
        btn_theme = (ImageButton) findViewById(R.id.menu_item_brightness);
        //获得view的behavior
        mBehavior_theme = BottomSheetBehavior.from(findViewById(R.id.bottomSheet_theme));

        //设置点击事件
        btn_theme.setOnClickListener((view)->{
            checkClick(mBehavior_theme);
        });

        mBehaviorList.add(mBehavior_theme);

        mBehavior_theme.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                //关闭时
                if( newState == BottomSheetBehavior.STATE_COLLAPSED ){
                    btn_theme.setImageResource(R.drawable.icon_brightness);
                }else{
                    btn_theme.setImageResource(R.drawable.icon_brightness_select);
                }
            }


            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });

    }
    /**
     * Same wiring as the catalog tab, for the font sheet and its font size icons.
     */
    private void createViewFont(){
        btn_font = (ImageButton) findViewById(R.id.menu_item_font);
        //获得view的behavior
        mBehavior_font = BottomSheetBehavior.from(findViewById(R.id.bottomSheet_font));

        //设置点击事件
        btn_font.setOnClickListener((view)->{
            checkClick(mBehavior_font);
        });

        mBehaviorList.add(mBehavior_font);

        mBehavior_font.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                //关闭时
                if( newState == BottomSheetBehavior.STATE_COLLAPSED ){
                    btn_font.setImageResource(R.drawable.icon_font_size);
                }else{
                    btn_font.setImageResource(R.drawable.icon_font_size_select);
                }
            }


            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });


    }


    /**
     * Runs on every tab tap. It first ensures the helper and the four panels exist, then refreshes
     * them, then sets the sheet states.
     */
    private void checkClick(BottomSheetBehavior mClickBehavior) {
        if( fbReaderHelper == null ){
            fbReaderHelper = new FBReaderHelper((Activity) getContext());
        }

        if( fbReaderHelper != null ){

            // The panels are built once, on the first tap of any tab, each on its own sheet view,
            // and later taps reuse them.
            if( catalogLogic == null ){
                catalogLogic = new CatalogLogic(fbReaderHelper.getActivity(),findViewById(R.id.bottomSheet_catalogs));
            }
            if( processLogic == null ){
                processLogic = new ProcessLogic(fbReaderHelper.getActivity(),findViewById(R.id.bottomSheet_process));
            }

            if( themeLogic == null ){
                themeLogic = new ThemeLogic(fbReaderHelper.getActivity(),findViewById(R.id.bottomSheet_theme));
            }
            if( fontLogic == null ){
                fontLogic = new FontLogic(fbReaderHelper.getActivity(),findViewById(R.id.bottomSheet_font));
            }

            // The callback handed to bindToService refreshes all four panels, whichever tab was
            // pressed. It re-reads the catalog, chapter position, brightness, page-turn effect and
            // font size.
            fbReaderHelper.bindToService(()->{
                catalogLogic.refresh();
                processLogic.refreshData();
                themeLogic.refreshData();
                fontLogic.refreshData();
            });
        }



        // Collapsing every sheet first keeps at most one open. The tapped sheet is then expanded
        // if it reports collapsed, and set collapsed otherwise.
        for (BottomSheetBehavior mBehavior:mBehaviorList){
            mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        if( mClickBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED ){
            mClickBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }else{
            mClickBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

    }

    /**
     * 目录
     */
    private class CatalogLogic{

        private RecyclerView mRecyclerView;
        private CatalogsAdapter adapter;
        private TextView tvTitle;
        private ImageView ivSort;

        /**
         * True while the list shows the top-level contents in their natural order with the
         * ascending icon. Each sort tap shows a reversed copy when this is true and the natural
         * order when it is false, then flips it.
         */
        private volatile AtomicBoolean isSortAsc = new AtomicBoolean(true);

        private Context mContext;

        /**
         * Order matters. initViews must find ivSort and the RecyclerView before initData sets the
         * icon and adapter, and before bindEvents attaches the sort listener. The list stays empty
         * until refresh fills it.
         */
        public CatalogLogic(Context context, View view) {
            this.mContext = context;
            initViews(view);
            initData();
            bindEvents();
        }

        private synchronized void bindEvents() {

            ivSort.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fbReaderHelper == null) return;
                    // Rebuilds the list from the book's top-level contents on each tap rather than
                    // from the adapter's current data. When isSortAsc is true it builds a reversed
                    // copy, e.g. [A, B, C] becomes [C, B, A].
                    List<TOCTree> datas = fbReaderHelper.getBookTOCTree().subtrees();
                    if (datas != null && datas.size() > 0) {

                        if( isSortAsc.get() ){
                            List<TOCTree> dataNewList  = new ArrayList<>();
                            for( int index = datas.size();index > 0;index-- ){
                                dataNewList.add(datas.get(index - 1));
                            }
                            datas = dataNewList;
                        }

                        adapter.setNewData(datas);

                    }

                    // Re-marks the current chapter in the new order and uses the returned position
                    // for scrolling. A result of 0 or less skips scrolling.
                    int setSelectItem = adapter.setSelectItem(fbReaderHelper.getCurTOCTree());

                    if( setSelectItem > 0 ){

                        // Jumps to a multiple of ten near the target first, so the smooth scroll
                        // after it covers at most about ten rows. For position 37 in the reversed
                        // list the jump goes to 30. In natural order it goes to 40, clamped to the
                        // last item when the list is shorter. Both then scroll smoothly to 37.
                        int defaultIndex = setSelectItem / 10;

                        //降序(从上到下排序)
                        if( isSortAsc.get() ){
                            mRecyclerView.scrollToPosition(defaultIndex * 10);
                        }else{
                            //升序(从下到上排序)
                            defaultIndex += 1;
                            int position = defaultIndex * 10;
                            if( position >= adapter.getItemCount() ){
                                position = adapter.getItemCount() - 1;
                            }

                            mRecyclerView.scrollToPosition(position);
                        }

                        mRecyclerView.smoothScrollToPosition(setSelectItem);

                    }

                    // The flag flips only after the list is rebuilt, so the icon that setSort
                    // picks matches the order now shown.
                    isSortAsc.set(!isSortAsc.get());
                    CatalogLogic.this.setSort();

                }
            });

        }


        /**
         * Sets the starting icon and creates an empty adapter without load animation. A tap on a
         * row opens the book at that entry and closes the whole menu.
         */
        private void initData() {
            setSort();

            adapter = new CatalogsAdapter(null,mContext);
            adapter.closeLoadAnimation();

            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adpter, View view, int position) {

                    // Takes the adapter's item at the tapped position, so the choice follows
                    // whichever order is displayed.
                    TOCTree data = (TOCTree) adpter.getItem(position);

                    fbReaderHelper.openBookTo(data);

                    closeBottomBarReaderView();
                }
            });

            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            mRecyclerView.setAdapter(adapter);

        }

        private void initViews(View view) {
            tvTitle = view.findViewById(R.id.bottom_dialog_title);
            ivSort = view.findViewById(R.id.iv_chapter_sort);
            mRecyclerView = view.findViewById(R.id.recyclerView);

            // The spacer in the catalog sheet is a close target that dismisses the menu like a tap
            // outside.
            view.findViewById(R.id.bottomSheet_catalogs_space).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeBottomBarReaderView();
                }
            });
        }
        /**
         * 设置显示图标
         */
        private void setSort() {

            if( isSortAsc.get() ){
                ivSort.setImageDrawable(getResources().getDrawable(R.drawable.icon_chapter_sort_asc));
            }else{
                ivSort.setImageDrawable(getResources().getDrawable(R.drawable.icon_chapter_sort_desc));
            }
        }

        /**
         * Sets the book title and fills the list only when the adapter is empty, so a reversed
         * order picked by the user survives later tab taps. It then marks the current chapter.
         * When that chapter's position is above 10, the list jumps ten rows earlier, e.g. 25
         * scrolls to 15; positions up to 10 leave the scroll alone.
         */
        public void refresh() {
            if( fbReaderHelper == null ) return;

            tvTitle.setText(fbReaderHelper.getBookTitle());
            List<TOCTree> datas = fbReaderHelper.getBookTOCTree().subtrees();
            if( datas != null && datas.size() > 0 ){

                if( adapter.getData().size() <= 0 ){
                    adapter.setNewData(datas);
                }

            }

            int setSelectItem = adapter.setSelectItem(fbReaderHelper.getCurTOCTree());

            if( setSelectItem  > 10 ){
                mRecyclerView.scrollToPosition(setSelectItem - 10 );
            }

        }
    }


    /**
     * 进度
     */
    public class ProcessLogic implements OnClickListener {
        private ImageView ivLast,ivNext;
        /**
         * The bar's max is the number of top-level entries and its progress is the current
         * chapter's 1-based position. Progress 0 comes from getCurrIndex returning -1.
         */
        private SeekBar progressBar;
        private TextView tvTitle,tvDesc;
        private Context mContext;

        /**
         * Fills the title and bar position before any listener is attached.
         */
        public ProcessLogic(Context context, View view) {
            this.mContext = context;
            initViews(view);
            initData();
            refreshData();
            bindEvents();
        }

        /**
         * The max is set only here, at construction, from the top-level entry count. For a book
         * with 12 entries the bar runs from 0 to 12.
         */
        private void initData() {
            List<TOCTree> datas  = fbReaderHelper.getBookTOCTree().subtrees();
            progressBar.setMax(datas.size());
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
                    // Only the released position opens a chapter; intermediate moves do nothing.
                    // Progress is 1-based and is shifted down, so progress 5 opens datas.get(4),
                    // and progress 0 or 1 both open the first entry. Any exception from the lookup
                    // or the jump, such as one from an empty list, is logged instead of thrown.
                    try {
                        List<TOCTree> datas  = fbReaderHelper.getBookTOCTree().subtrees();
                        int index = seekBar.getProgress();
                        Log.e("BookerReader","当前进度：" + index );

                        index -= 1;
                        TOCTree data = index <= 0 ? datas.get(0) : datas.get(index) ;
                        fbReaderHelper.openBookTo(data);
                        refreshChapterTitle();
                    } catch (Exception e) {
                        Log.e("BookerReader",e.getMessage(),e);
                    }
                }
            });

        }

        /**
         * Updates the title, then sets the bar to the matched index plus one, e.g. index 4 shows
         * progress 5.
         */
        private void refreshData() {

            refreshChapterTitle();

            List<TOCTree> datas  = fbReaderHelper.getBookTOCTree().subtrees();
            TOCTree curTOCTree = fbReaderHelper.getCurTOCTree();
            int currIndex = getCurrIndex(curTOCTree,datas);

            progressBar.setProgress(currIndex + 1);

        }

        /**
         * Matches entries by the ParagraphIndex of their references, scanning in order and
         * stopping at the first hit. It returns -1 when selectItem is null or the list is empty,
         * and 0 when nothing matches.
         */
        public int getCurrIndex(TOCTree selectItem,List<TOCTree> datas){
            int index = 0;
            if( selectItem != null && datas.size() > 0 ){
                int size = datas.size();

                for( int i = 0;i < size;i++ ){
                    TOCTree toc = datas.get(i);
                    if (selectItem.getReference().ParagraphIndex == toc.getReference().ParagraphIndex) {
                        index = i;
                        break;
                    }
                }
                return index;

            }

            return -1;
        }


        /**
         * Shows the current chapter's text after passing it through TxtCatalogsUtil.subTitle. With
         * no current chapter, the previous title stays.
         */
        private void refreshChapterTitle() {
            TOCTree item = fbReaderHelper.getCurTOCTree();
            if (item != null) {
                String title = TxtCatalogsUtil.subTitle(item.getText());
                tvTitle.setText(title);
            }


        }

        private void initViews(View view) {
            tvTitle = view.findViewById(R.id.tv_chapter_title);
            tvDesc = view.findViewById(R.id.tv_chapter_desc);
            ivLast = view.findViewById(R.id.chapter_last);
            ivNext = view.findViewById(R.id.chapter_next);
            progressBar = view.findViewById(R.id.chapter_progress_bar);

        }

        /**
         * Previous and next open the neighbouring entry that the helper reports, then refresh the
         * title and bar. When the helper returns null, nothing happens.
         */
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.chapter_last) {
                TOCTree lastTOCTree = fbReaderHelper.getCurPreTOCTree();
                if( lastTOCTree != null ){
                    fbReaderHelper.openBookTo(lastTOCTree);
                    refreshData();
                }


            } else if (v.getId() == R.id.chapter_next) {
                TOCTree curNextTOCTree = fbReaderHelper.getCurNextTOCTree();
                if( curNextTOCTree != null ){
                    fbReaderHelper.openBookTo(curNextTOCTree);
                    refreshData();
                }
            }
        }
    }


    /**
     * 亮度主题切换
     */
    private class ThemeLogic implements OnClickListener {
        private RadioButton radioDay,radioCFCFCF,radio8AB990,radioBFA875,radioNight;
        private SeekBar brightnessBar;

        private Context mContext;

        /**
         * initConfig runs before bindEvents, so setting the starting brightness does not reach the
         * listener.
         */
        public ThemeLogic(Context context, View view) {
            this.mContext = context;
            initViews(view);
            initConfig();
            bindEvents();
        }

        private void bindEvents() {
            radioDay.setOnClickListener(this);
            radioCFCFCF.setOnClickListener(this);
            radio8AB990.setOnClickListener(this);
            radioBFA875.setOnClickListener(this);
            radioNight.setOnClickListener(this);

            // fromUser is not checked, so changes made by refreshData's setProgress also reach
            // setScreenBrightness. The bar value is passed on as is.
            brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    fbReaderHelper.setScreenBrightness(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }

        private void initViews(View view) {

            radioDay = view.findViewById(R.id.radioDay);
            radioCFCFCF = view.findViewById(R.id.radioCFCFCF);
            radio8AB990 = view.findViewById(R.id.radio8AB990);
            radioBFA875 = view.findViewById(R.id.radioBFA875);
            radioNight = view.findViewById(R.id.radioNight);
            brightnessBar = view.findViewById(R.id.brightness_progress_bar);

        }

        /**
         * Runs from the bindToService callback on every tab tap to re-sync the bar with the
         * helper's brightness.
         */
        private void refreshData(){
            brightnessBar.setProgress(fbReaderHelper.getScreenBrightness());
        }

        /**
         * Maps the stored style name to its radio button. Any other value, null included, is
         * replaced by defaultLight, and the day button is checked.
         */
        private void initConfig() {

            brightnessBar.setProgress(fbReaderHelper.getScreenBrightness());

            String colorStyle = fbReaderHelper.getColorStyle();
            if( "defaultLight".equals(colorStyle) ){
                radioDay.setChecked(true);
            }else if( "color_cfcfcf".equals(colorStyle) ){
                radioCFCFCF.setChecked(true);
            }else if( "COLOR_BFA875".equals(colorStyle) ){
                radioBFA875.setChecked(true);
            }else if( "COLOR_8AB990".equals(colorStyle) ){
                radio8AB990.setChecked(true);
            }else if( "defaultDark".equals(colorStyle) ){
                radioNight.setChecked(true);
            }else{
                fbReaderHelper.setColorStyle("defaultLight");
                radioDay.setChecked(true);
            }

        }

        /**
         * Reads the current style first so setColorStyle can skip a tap on the style already in
         * use.
         */
        @Override
        public void onClick(View v) {

            String curStyle = fbReaderHelper.getColorStyle();
            if (v.getId() == R.id.radioDay) {
                setColorStyle(curStyle,"defaultLight");
            } else if (v.getId() == R.id.radioCFCFCF) {
                setColorStyle( curStyle,"color_cfcfcf");
            } else if (v.getId() == R.id.radioBFA875) {
                setColorStyle(curStyle,"COLOR_BFA875");
            } else if (v.getId() == R.id.radio8AB990) {
                setColorStyle(curStyle,"COLOR_8AB990");
            } else if (v.getId() == R.id.radioNight) {
                setColorStyle(curStyle,"defaultDark");
            }

        }

        /**
         * Does nothing when the chosen style equals the current one. Otherwise it stores the style
         * and calls statusBarDarkFont with false, the same for every style, defaultDark included.
         */
        private void setColorStyle( String curStyle,String changeStyle ){

            if( changeStyle.equals(curStyle) ) return;


            fbReaderHelper.setColorStyle(changeStyle);

            FBReaderApp fbReaderApp = fbReaderHelper.getFBReaderApp();
            if( fbReaderApp != null ){
                boolean isDarkFont = false;
                fbReaderApp.statusBarDarkFont(fbReaderHelper.getActivity(),isDarkFont);
            }

        }

    }



    /**
     * Handles the page-turn effect, picked from three items, and a font size bar; both are read
     * from and written to the helper.
     */
    private class FontLogic implements OnClickListener {

        private LinearLayout itemTurnPageReal,itemTurnPageSlide,itemTurnPageNone;
        private ImageView ivTurnPageReal,ivTurnPageSlide,ivTurnPageNone;

        private TextView tvTurnPageReal,tvTurnPageSlide,tvTurnPageNone;

        private SeekBar fontSizeBar;

        private Context mContext;

        /**
         * bindEvents runs before refreshData here, so setting the font size bar at construction
         * can reach the listener. The listener then writes the same size back through setFontSize.
         */
        public FontLogic(Context context, View view) {
            this.mContext = context;
            initViews(view);
            bindEvents();
            refreshData();
        }


        /**
         * Re-syncs the highlighted effect and the font size. It runs at construction and from the
         * bindToService callback.
         */
        private void refreshData() {
            setEffects(fbReaderHelper.getSlideAnim());
            setFontSize();
        }

        private void setFontSize() {
            fontSizeBar.setProgress(fbReaderHelper.getFontSize());
        }

        /**
         * Gives the item for the given animation the selected background, icon and text color and
         * resets the other two; curl maps to the item with "real" ids. Any other Animation value
         * leaves all three as they were.
         */
        private void setEffects(ZLViewEnums.Animation value) {

            if (value == ZLViewEnums.Animation.none) {

                itemTurnPageReal.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_slide_effs_unselected));
                ivTurnPageReal.setImageDrawable(getResources().getDrawable(R.drawable.icon_turn_page_real));
                tvTurnPageReal.setTextColor(getResources().getColor(R.color.v3_color_ff282828));

                itemTurnPageSlide.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_slide_effs_unselected));
                ivTurnPageSlide.setImageDrawable(getResources().getDrawable(R.drawable.icon_turn_page_slide));
                tvTurnPageSlide.setTextColor(getResources().getColor(R.color.v3_color_ff282828));

                itemTurnPageNone.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_slide_effs));
                ivTurnPageNone.setImageDrawable(getResources().getDrawable(R.drawable.icon_turn_page_none_selected));
                tvTurnPageNone.setTextColor(getResources().getColor(R.color.item_chapter_current));

            } else if (value == ZLViewEnums.Animation.slide) {
                itemTurnPageReal.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_slide_effs_unselected));
                ivTurnPageReal.setImageDrawable(getResources().getDrawable(R.drawable.icon_turn_page_real));
                tvTurnPageReal.setTextColor(getResources().getColor(R.color.v3_color_ff282828));

                itemTurnPageSlide.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_slide_effs));
                ivTurnPageSlide.setImageDrawable(getResources().getDrawable(R.drawable.icon_turn_page_slide_selected));
                tvTurnPageSlide.setTextColor(getResources().getColor(R.color.item_chapter_current));

                itemTurnPageNone.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_slide_effs_unselected));
                ivTurnPageNone.setImageDrawable(getResources().getDrawable(R.drawable.icon_turn_page_none));
                tvTurnPageNone.setTextColor(getResources().getColor(R.color.v3_color_ff282828));

            }else if (value == ZLViewEnums.Animation.curl) {
                itemTurnPageReal.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_slide_effs));
                ivTurnPageReal.setImageDrawable(getResources().getDrawable(R.drawable.icon_turn_page_real_selected));
                tvTurnPageReal.setTextColor(getResources().getColor(R.color.item_chapter_current));

                itemTurnPageSlide.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_slide_effs_unselected));
                ivTurnPageSlide.setImageDrawable(getResources().getDrawable(R.drawable.icon_turn_page_slide));
                tvTurnPageSlide.setTextColor(getResources().getColor(R.color.v3_color_ff282828));


                itemTurnPageNone.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_slide_effs_unselected));
                ivTurnPageNone.setImageDrawable(getResources().getDrawable(R.drawable.icon_turn_page_none));
                tvTurnPageNone.setTextColor(getResources().getColor(R.color.v3_color_ff282828));
            }

        }

        private void bindEvents() {

            itemTurnPageReal.setOnClickListener(this);
            itemTurnPageSlide.setOnClickListener(this);
            itemTurnPageNone.setOnClickListener(this);

            // Sends each progress value straight to setFontSize, so the bar's range is the font
            // size range.
            fontSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    fbReaderHelper.setFontSize(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

        }

        private void initViews(View view) {
            itemTurnPageReal = view.findViewById(R.id.item_turn_page_real);
            ivTurnPageReal = view.findViewById(R.id.iv_turn_page_real);
            tvTurnPageReal = view.findViewById(R.id.tv_turn_page_real);

            itemTurnPageSlide = view.findViewById(R.id.item_turn_page_slide);
            ivTurnPageSlide = view.findViewById(R.id.iv_turn_page_slide);
            tvTurnPageSlide = view.findViewById(R.id.tv_turn_page_slide);

            itemTurnPageNone = view.findViewById(R.id.item_turn_page_none);
            ivTurnPageNone = view.findViewById(R.id.iv_turn_page_none);
            tvTurnPageNone = view.findViewById(R.id.tv_turn_page_none);

            fontSizeBar = view.findViewById(R.id.font_progress_bar);
        }

        @Override
        public void onClick(View v) {
            // Reads the current animation so setAnimation can skip a tap on the effect already
            // selected.
            ZLViewEnums.Animation value= fbReaderHelper.getSlideAnim();
            if (v.getId() == R.id.item_turn_page_real) {
                    setAnimation(value , ZLViewEnums.Animation.curl);
            } else if ( v.getId() == R.id.item_turn_page_slide) {
                    setAnimation(value , ZLViewEnums.Animation.slide);
            } else if ( v.getId() == R.id.item_turn_page_none) {
                    setAnimation(value , ZLViewEnums.Animation.none);
            }
        }

        /**
         * On a real change, stores the new animation, updates the highlight and closes the whole
         * menu. A tap on the selected item leaves the menu open.
         */
        private void setAnimation(ZLViewEnums.Animation curAnim,ZLViewEnums.Animation targetAnim ) {

            if( curAnim == targetAnim){
                return;
            }

            fbReaderHelper.setSlideAnim(targetAnim);
            setEffects(targetAnim);
            closeBottomBarReaderView();
        }
    }

}
