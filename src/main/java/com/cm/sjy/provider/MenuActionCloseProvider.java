/*
 * Builds a toolbar action view with a left "more" button and a right button that closes the host
 * activity. Clicks on the left button go to a plain click listener when one is set; otherwise they
 * open a bottom list dialog. That dialog offers sorting, selection and, for classification type 0,
 * a list/grid switch. Sort and select choices post EventBus events before the item is handed to
 * the ItemClickListener. The static helpers also let callers open the dialog directly and read or
 * write the stored picture display type.
 */
package com.cm.sjy.provider;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.view.ActionProvider;

import com.cm.sjy.base.BaseSupportActivity;
import com.cm.sjy.base.RemoteESRVFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.config.ListType;
import com.cm.sjy.dialog.NormalListDialog;
import com.cm.sjy.event.action.MenuEnterEditStatusEvent;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.SortTypeUtil;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

import org.greenrobot.eventbus.EventBus;

public class MenuActionCloseProvider extends ActionProvider {

    Context context;
    /**
     * -1 means no left icon yet; a value set earlier is applied when the view is created.
     */
    int drawableId = -1;
    ImageView imageView;
    View.OnClickListener mOnClickListener;
    ItemClickListener itemClickListener;
    /**
     * Host used to show the dialog and to finish on the right button; stays null until setActivity
     * is called.
     */
    BaseSupportActivity activity;
    protected ClassficationBean mClassficationbean;

    /**
     * The cast throws ClassCastException unless the activity is a BaseSupportActivity.
     */
    public void setActivity(SupportActivity activity) {
        this.activity = (BaseSupportActivity) activity;
    }

    public void setmClassficationbean(ClassficationBean mClassficationbean) {
        this.mClassficationbean = mClassficationbean;
    }

    public MenuActionCloseProvider(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Width wraps content and height is fixed at the dp44 dimension.
     */
    @NonNull
    @Override
    public View onCreateActionView() {
        int menuHeight = context.getResources().getDimensionPixelSize(R.dimen.dp44);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, menuHeight);
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.menu_base_more_close_layout, null, false);

        imageView = root.findViewById(R.id.navigation_bar_left_image);

        // setLeftIcon may run before the view exists, so the stored id is applied here.
        if (drawableId != -1)
            imageView.setImageResource(drawableId);

        root.setLayoutParams(params);

        root.findViewById(R.id.navigation_bar_left_lv).setOnClickListener(mOnClickListener);
        root.findViewById(R.id.navigation_bar_right_lv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without setActivity this click does nothing.
                if (activity != null) activity.finish();
            }
        });

        // The left listener reads both fields at click time, so listeners set after the view is
        // built still take effect.
        root.findViewById(R.id.navigation_bar_left_lv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated taps within the fast-click window for this view id are dropped, so the
                // dialog opens only once.
                if (ViewClickUtil.isFastDoubleClick(v.getId())) return;
                // A plain listener wins; the dialog appears only when no plain listener is set and
                // an item listener is.
                if (mOnClickListener != null) mOnClickListener.onClick(v);
                else if (itemClickListener != null)
                    showMoreDialog(activity, mClassficationbean, itemClickListener);
            }
        });

        return root;
    }


    /**
     * Updates the live view if it exists; otherwise the id waits for onCreateActionView.
     */
    public void setLeftIcon(int drawableId) {
        this.drawableId = drawableId;
        if (imageView != null) imageView.setImageResource(drawableId);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * The dialog fills its rows through datas() and maps a tapped position back to the row
     * recorded there.
     */
    private static void showMoreDialog(final BaseSupportActivity activity, final ClassficationBean mClassficationbean, ItemClickListener itemClickListener) {
        new NormalListDialog(activity, new NormalListDialog.OnDialogListener() {
            // Holds the rows in display order, so position 0 is sort, 1 is select and 2 is
            // list/grid when that row was added.
            List<NormalListDialog.BottomActionPopBean> menuDatas = new ArrayList<>();

            @Override
            public void onItemClick(int position) {
                NormalListDialog.BottomActionPopBean menuDatum = menuDatas.get(position);
                // Sorting flips the stored sort type, then asks lists to refresh, filtered by
                // classification type when a classification is set.
                if (menuDatum.getId() == R.string.menu_sort_type) {
                    SortTypeUtil.changeSortTypeV3();
                    //根据分类类型刷新
                    if (mClassficationbean == null) {
                        EventBus.getDefault().post(new RemoteESRVFragment.OnRefreshEvent());
                    } else {
                        EventBus.getDefault().post(new RemoteESRVFragment.OnRefreshEvent(mClassficationbean.getClassficationType()));
                    }
                } else if (menuDatum.getId() == R.string.menu_select_item) {
                    EventBus.getDefault().post(new MenuEnterEditStatusEvent());
                }
                // Every choice, including sort and select, also reaches the item listener; a null
                // listener throws NullPointerException here.
                itemClickListener.onItemClick(menuDatum);

            }

            @Override
            public NormalListDialog.BottomActionPopBean title() {
                return new NormalListDialog.BottomActionPopBean(MethodUtils.getString(R.string.more));
            }

            @Override
            public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> datas) {
                // The arrow icon follows the current sort flag: down when it is true, up when it
                // is false.
                if (SortTypeUtil.getSortTypeAction()) {
                    datas.add(new NormalListDialog.BottomActionPopBean(R.string.menu_sort_type).setActionNameGravity(Gravity.LEFT).setLeftDrawable(R.drawable.menu_sort_down).setBottomLine(false));
                } else {
                    datas.add(new NormalListDialog.BottomActionPopBean(R.string.menu_sort_type).setActionNameGravity(Gravity.LEFT).setLeftDrawable(R.drawable.menu_sort_up).setBottomLine(false));
                }
                datas.add(new NormalListDialog.BottomActionPopBean(R.string.menu_select_item).setActionNameGravity(Gravity.LEFT).setLeftDrawable(R.drawable.menu_select_item).setBottomLine(false));
                // The list/grid row appears only for classification type 0: a list icon when the
                // stored type is grid$3 or grid$4, otherwise a grid icon.
                if (mClassficationbean != null && mClassficationbean.getClassficationType() == 0) {
                    if (getPicShowType() == ListType.grid$3 || getPicShowType() == ListType.grid$4) {
                        datas.add(new NormalListDialog.BottomActionPopBean(R.string.menu_list_grid).setActionNameGravity(Gravity.LEFT).setLeftDrawable(R.drawable.menu_type_list).setBottomLine(false));
                    } else {
                        datas.add(new NormalListDialog.BottomActionPopBean(R.string.menu_list_grid).setActionNameGravity(Gravity.LEFT).setLeftDrawable(R.drawable.menu_type_grid).setBottomLine(false));
                    }
                }
                // Records the rows so onItemClick can resolve positions against the same list.
                menuDatas.addAll(datas);
                return super.datas(datas);
            }
        }).show();
    }

    /**
     * Opens the same dialog without going through the action view or its click guard.
     */
    public static void showListType(BaseSupportActivity activity, ClassficationBean classficationBean, ItemClickListener itemClickListener) {
        showMoreDialog(activity, classficationBean, itemClickListener);
    }

    /**
     * Reads the "fileShowType" preference, falling back to grid$3 when nothing was stored;
     * setPicShowType writes that key.
     */
    public static int getPicShowType() {
        return WorkApp.getShare().getInt("fileShowType", ListType.grid$3);
    }

    public static void setPicShowType(int type) {
        WorkApp.getShare().put("fileShowType", type);
    }

    public interface ItemClickListener {
        void onItemClick(NormalListDialog.BottomActionPopBean itemBean);
    }

}
