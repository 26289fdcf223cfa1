package com.cm.sjy.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

/**
 * Page that shows one of four states over the same place: the content given as the child in the
 * layout, or a loading, error or empty page. The three state pages come from the layouts set in
 * {@link MultiConfigure} and are inflated with the view. Inside them the views
 * are found by id: image_icon (picture), txt_content (text), empty_click (action text of the
 * empty page), empty_loading (spinner of the empty page) and progressBar (loading percent).
 */
public class MultiStateView extends FrameLayout {

    public enum ViewState {
        CONTENT,
        LOADING,
        ERROR,
        EMPTY
    }

    private View mContentView;
    private View mLoadingView;
    private View mErrorView;
    private View mEmptyView;

    private ViewState mViewState = ViewState.CONTENT;

    /**
     * 0 keeps the background the state layouts have.
     */
    private int mBackgroundRes = 0;

    /**
     * Top padding of the empty page when it is not centred; -1 keeps it centred.
     */
    private int mEmptyTopPadding = -1;

    /**
     * The picture and text set for the empty page, shown again after a one-off empty page.
     * 0 / null mean the ones the empty layout comes with.
     */
    private int mEmptyImgRes = 0;
    private String mEmptyContent = null;
    private Drawable mLayoutEmptyDrawable;
    private CharSequence mLayoutEmptyText;

    /**
     * True while the empty page shows a one-off picture and text from setEmptyStateAndContentOnce.
     */
    private boolean mEmptyOnce = false;

    public MultiStateView(Context context) {
        super(context);
    }

    public MultiStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child written in the layout is the content.
        if (getChildCount() > 0) {
            mContentView = getChildAt(0);
        }
        // The state pages are made at once, so that views inside them can be found (and bound)
        // together with the rest of the page.
        getView(ViewState.LOADING);
        getView(ViewState.ERROR);
        getView(ViewState.EMPTY);
        setView();
    }

    public ViewState getViewState() {
        return mViewState;
    }

    public void setViewState(ViewState state) {
        // A plain change to the empty page ends a one-off picture and text.
        if (state == ViewState.EMPTY && mEmptyOnce) {
            restoreEmpty();
        }
        mViewState = state;
        setView();
    }

    /**
     * Shows the state with the given text on its page (for example the reason of an error).
     */
    public void setViewStateAndContent(ViewState state, String content) {
        if (state == ViewState.EMPTY && mEmptyOnce) {
            restoreEmpty();
        }
        View view = getView(state);
        if (view != null) {
            setText(view.findViewById(R.id.txt_content), content);
        }
        mViewState = state;
        setView();
    }

    /**
     * Shows the empty page once with this picture and text; the next plain change to the empty
     * page shows the usual picture and text again. is[0] true also shows the spinner of the empty
     * page (for something still being checked).
     */
    public void setEmptyStateAndContentOnce(int imgRes, String content, boolean... is) {
        View view = getView(ViewState.EMPTY);
        if (view != null) {
            ImageView imageView = view.findViewById(R.id.image_icon);
            if (imageView != null) {
                imageView.setImageResource(imgRes);
            }
            setText(view.findViewById(R.id.txt_content), content);
            View click = view.findViewById(R.id.empty_click);
            if (click != null) {
                click.setVisibility(GONE);
            }
            View loading = view.findViewById(R.id.empty_loading);
            if (loading != null) {
                loading.setVisibility(is != null && is.length > 0 && is[0] ? VISIBLE : GONE);
            }
        }
        mEmptyOnce = true;
        mViewState = ViewState.EMPTY;
        setView();
    }

    /**
     * Returns the page of a state (inflated if it is not yet); null when that state has no
     * layout.
     */
    public View getView(ViewState state) {
        switch (state) {
            case LOADING:
                if (mLoadingView == null) {
                    mLoadingView = inflateState(MultiConfigure.getLoadingViewResId());
                }
                return mLoadingView;
            case ERROR:
                if (mErrorView == null) {
                    mErrorView = inflateState(MultiConfigure.getErrorViewResId());
                }
                return mErrorView;
            case EMPTY:
                if (mEmptyView == null) {
                    setEmptyViewInner(MultiConfigure.getEmptyViewResId());
                }
                return mEmptyView;
            case CONTENT:
            default:
                return mContentView;
        }
    }

    /**
     * Replaces the empty page by another layout.
     */
    public void setEmptyView(int layoutRes) {
        if (mEmptyView != null) {
            removeView(mEmptyView);
            mEmptyView = null;
        }
        setEmptyViewInner(layoutRes);
        setView();
    }

    public void setEmptyViewImg(int imgRes) {
        mEmptyImgRes = imgRes;
        View view = getView(ViewState.EMPTY);
        if (view != null && !mEmptyOnce) {
            ImageView imageView = view.findViewById(R.id.image_icon);
            if (imageView != null) {
                imageView.setImageResource(imgRes);
            }
        }
    }

    public void setEmptyViewContent(String content) {
        mEmptyContent = content;
        View view = getView(ViewState.EMPTY);
        if (view != null && !mEmptyOnce) {
            setText(view.findViewById(R.id.txt_content), content);
        }
    }

    /**
     * The action text under the empty text; an empty text hides it, the listener is set anyway.
     */
    public void setEmptyViewClickContent(String content, OnClickListener onClickListener) {
        View view = getView(ViewState.EMPTY);
        if (view == null) {
            return;
        }
        View click = view.findViewById(R.id.empty_click);
        if (click == null) {
            return;
        }
        if (click instanceof TextView) {
            ((TextView) click).setText(content);
        }
        click.setVisibility(TextUtils.isEmpty(content) ? GONE : VISIBLE);
        click.setOnClickListener(onClickListener);
    }

    /**
     * The action text drawn as a button: text size and horizontal padding are dimension
     * resources, the colour a colour resource and the background a drawable resource.
     */
    public void setEmptyViewClickContent(String content, int textSizeRes, int textColorRes, int backgroundRes, int paddingRes, OnClickListener onClickListener) {
        setEmptyViewClickContent(content, onClickListener);
        View view = getView(ViewState.EMPTY);
        View click = view == null ? null : view.findViewById(R.id.empty_click);
        if (!(click instanceof TextView)) {
            return;
        }
        try {
            TextView textView = (TextView) click;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(textSizeRes));
            textView.setTextColor(MethodUtils.getColor(textColorRes));
            textView.setBackgroundResource(backgroundRes);
            int padding = getResources().getDimensionPixelSize(paddingRes);
            textView.setPadding(padding, textView.getPaddingTop(), padding, textView.getPaddingBottom());
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * Puts the empty page at the top with the given dimension as space above it, instead of in
     * the middle.
     */
    public void setEmptyViewNoCenter(int dimenRes) {
        try {
            mEmptyTopPadding = getResources().getDimensionPixelSize(dimenRes);
        } catch (Exception e) {
            LogUtils.e(e.toString());
            return;
        }
        applyEmptyPosition();
    }

    /**
     * Background of the loading, error and empty pages.
     */
    public void setBackgroundRes(int res) {
        mBackgroundRes = res;
        if (mLoadingView != null) mLoadingView.setBackgroundResource(res);
        if (mErrorView != null) mErrorView.setBackgroundResource(res);
        if (mEmptyView != null) mEmptyView.setBackgroundResource(res);
    }

    /**
     * Percent (0-100) of the loading page's progress bar.
     */
    public void setLoadingProgressBar(int progress) {
        View view = getView(ViewState.LOADING);
        if (view != null) {
            View bar = view.findViewById(R.id.progressBar);
            if (bar instanceof ProgressBar) {
                ((ProgressBar) bar).setProgress(progress);
            }
        }
    }

    public void setLoadingViewContent(String content) {
        View view = getView(ViewState.LOADING);
        if (view != null) {
            setText(view.findViewById(R.id.txt_content), content);
        }
    }

    private void setEmptyViewInner(int layoutRes) {
        mEmptyView = inflateState(layoutRes);
        if (mEmptyView == null) {
            return;
        }
        ImageView imageView = mEmptyView.findViewById(R.id.image_icon);
        TextView textView = mEmptyView.findViewById(R.id.txt_content);
        mLayoutEmptyDrawable = imageView != null ? imageView.getDrawable() : null;
        mLayoutEmptyText = textView != null ? textView.getText() : null;
        if (mEmptyImgRes != 0 && imageView != null) {
            imageView.setImageResource(mEmptyImgRes);
        }
        if (mEmptyContent != null && textView != null) {
            textView.setText(mEmptyContent);
        }
        applyEmptyPosition();
    }

    /**
     * Shows the picture and text set for the empty page again after a one-off.
     */
    private void restoreEmpty() {
        mEmptyOnce = false;
        if (mEmptyView == null) {
            return;
        }
        ImageView imageView = mEmptyView.findViewById(R.id.image_icon);
        if (imageView != null) {
            if (mEmptyImgRes != 0) {
                imageView.setImageResource(mEmptyImgRes);
            } else {
                imageView.setImageDrawable(mLayoutEmptyDrawable);
            }
        }
        TextView textView = mEmptyView.findViewById(R.id.txt_content);
        if (textView != null) {
            textView.setText(mEmptyContent != null ? mEmptyContent : mLayoutEmptyText);
        }
        View click = mEmptyView.findViewById(R.id.empty_click);
        if (click instanceof TextView) {
            click.setVisibility(TextUtils.isEmpty(((TextView) click).getText()) ? GONE : VISIBLE);
        }
        View loading = mEmptyView.findViewById(R.id.empty_loading);
        if (loading != null) {
            loading.setVisibility(GONE);
        }
    }

    private void applyEmptyPosition() {
        if (mEmptyView == null || mEmptyTopPadding < 0) {
            return;
        }
        if (mEmptyView instanceof LinearLayout) {
            ((LinearLayout) mEmptyView).setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        }
        mEmptyView.setPadding(mEmptyView.getPaddingLeft(), mEmptyTopPadding, mEmptyView.getPaddingRight(), mEmptyView.getPaddingBottom());
    }

    private View inflateState(int layoutRes) {
        if (layoutRes == 0) {
            return null;
        }
        View view = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        if (mBackgroundRes != 0) {
            view.setBackgroundResource(mBackgroundRes);
        }
        view.setVisibility(GONE);
        addView(view);
        return view;
    }

    private void setText(View view, String text) {
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    /**
     * Only the page of the current state is visible.
     */
    private void setView() {
        View current = getView(mViewState);
        showOnly(mContentView, current);
        showOnly(mLoadingView, current);
        showOnly(mErrorView, current);
        showOnly(mEmptyView, current);
    }

    private void showOnly(View view, View current) {
        if (view != null) {
            view.setVisibility(view == current ? VISIBLE : GONE);
        }
    }
}
