// Stand-in for BasePopup 2.x (razerdp.basepopup.BasePopupWindow): the popup base class of the
// 2.x API, where a subclass builds its content in onCreateContentView() (usually with
// createPopupById). The popup is an android.widget.PopupWindow over the whole activity window:
// a dimming background (tap outside the content dismisses when allowed), the content placed in
// the middle, at a gravity, below/around an anchor view or at a given point, show and dismiss
// animations from onCreateShowAnimation/onCreateDismissAnimation, the back key dismisses when
// allowed, and an OnDismissListener hears the end. Written from the app's calls.
package razerdp.basepopup;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.annotation.LayoutRes;

public abstract class BasePopupWindow {

    /** How a gravity set with an anchor is read. */
    public enum GravityMode {
        /** The gravity names the side of the anchor the popup goes to (TOP: above it, ...). */
        RELATIVE_TO_ANCHOR,
        /** The gravity names the anchor edges the popup lines up with (TOP: same top, ...). */
        ALIGN_TO_ANCHOR_SIDE
    }

    public abstract static class OnDismissListener {
        public abstract void onDismiss();
    }

    private static final int DEFAULT_BACKGROUND_COLOR = 0x8f000000;

    private final Activity mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final View mContentView;
    private final View mMaskView;
    private final RootLayout mRootView;
    private final InnerPopupWindow mPopupWindow;

    private int mContentWidth;
    private int mContentHeight;
    private int mMaxHeight;
    private int mGravity = Gravity.NO_GRAVITY;
    private GravityMode mGravityMode = GravityMode.RELATIVE_TO_ANCHOR;
    private boolean mAlignBackground;
    private boolean mOutSideDismiss = true;
    private boolean mBackPressEnable = true;
    private boolean mDismissing;
    private OnDismissListener mOnDismissListener;

    // Where the last show asked the content to go.
    private View mAnchorView;
    private boolean mShowAtPoint;
    private int mPointX;
    private int mPointY;

    public BasePopupWindow(Context context) {
        this(context, 0, 0, false);
    }

    /** width/height: size of the content (px or a ViewGroup.LayoutParams constant). */
    public BasePopupWindow(Context context, int width, int height) {
        this(context, width, height, true);
    }

    private BasePopupWindow(Context context, int width, int height, boolean sizeGiven) {
        mContext = findActivity(context);
        mContentView = onCreateContentView();
        ViewGroup.LayoutParams params = mContentView.getLayoutParams();
        mContentWidth = sizeGiven ? width : params != null ? params.width : ViewGroup.LayoutParams.WRAP_CONTENT;
        mContentHeight = sizeGiven ? height : params != null ? params.height : ViewGroup.LayoutParams.WRAP_CONTENT;

        mRootView = new RootLayout(mContext);
        mMaskView = new View(mContext);
        mMaskView.setBackground(new ColorDrawable(DEFAULT_BACKGROUND_COLOR));
        mRootView.addView(mMaskView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (mContentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mContentView.getParent()).removeView(mContentView);
        }
        mRootView.addView(mContentView, new FrameLayout.LayoutParams(mContentWidth, mContentHeight));

        mPopupWindow = new InnerPopupWindow(mRootView);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setClippingEnabled(false);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setOnDismissListener(() -> {
            mDismissing = false;
            mHandler.removeCallbacksAndMessages(null);
            onDismiss();
            if (mOnDismissListener != null) {
                mOnDismissListener.onDismiss();
            }
        });
    }

    private static Activity findActivity(Context context) {
        Context current = context;
        while (current instanceof ContextWrapper) {
            if (current instanceof Activity) {
                return (Activity) current;
            }
            current = ((ContextWrapper) current).getBaseContext();
        }
        throw new IllegalArgumentException("BasePopupWindow needs an Activity context, got " + context);
    }

    /** The popup's content. */
    public abstract View onCreateContentView();

    /** Animation played on the content when shown; null for none. */
    protected Animation onCreateShowAnimation() {
        return null;
    }

    /** Animation played on the content before it goes; null for none. */
    protected Animation onCreateDismissAnimation() {
        return null;
    }

    /** Called once the popup has gone, before the OnDismissListener. */
    public void onDismiss() {
    }

    /** Inflates a layout for onCreateContentView, keeping its layout size. */
    public View createPopupById(@LayoutRes int layoutId) {
        if (layoutId == 0) {
            return null;
        }
        FrameLayout parent = new FrameLayout(mContext);
        return LayoutInflater.from(mContext).inflate(layoutId, parent, false);
    }

    // ------------------------------------------------------------------ settings

    public BasePopupWindow setAlignBackground(boolean alignBackground) {
        mAlignBackground = alignBackground;
        return this;
    }

    public BasePopupWindow setOutSideDismiss(boolean outSideDismiss) {
        mOutSideDismiss = outSideDismiss;
        return this;
    }

    public BasePopupWindow setBackPressEnable(boolean backPressEnable) {
        mBackPressEnable = backPressEnable;
        return this;
    }

    public BasePopupWindow setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
        return this;
    }

    /** Colour of the background around the content. */
    public BasePopupWindow setBackgroundColor(int color) {
        mMaskView.setBackground(new ColorDrawable(color));
        return this;
    }

    /** Drawable resource of the background around the content; 0 for none. */
    public BasePopupWindow setBackground(int drawableRes) {
        return setBackground(drawableRes == 0 ? null : mContext.getDrawable(drawableRes));
    }

    public BasePopupWindow setBackground(Drawable background) {
        mMaskView.setBackground(background);
        return this;
    }

    public BasePopupWindow setPopupGravity(int popupGravity) {
        mGravity = popupGravity;
        return this;
    }

    public BasePopupWindow setPopupGravity(GravityMode mode, int popupGravity) {
        mGravityMode = mode;
        mGravity = popupGravity;
        return this;
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    // ------------------------------------------------------------------ access

    public View getContentView() {
        return mContentView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return (T) mContentView.findViewById(id);
    }

    public Activity getContext() {
        return mContext;
    }

    public PopupWindow getPopupWindow() {
        return mPopupWindow;
    }

    /** Showing and not on its way out. */
    public boolean isShowing() {
        return mPopupWindow.isShowing() && !mDismissing;
    }

    // ------------------------------------------------------------------ show

    /** Shows the content in the window, at the popup gravity (centred by default). */
    public void showPopupWindow() {
        mAnchorView = null;
        mShowAtPoint = false;
        show();
    }

    /** Shows the content next to the anchor (below it, left edges lined up, unless a gravity says otherwise). */
    public void showPopupWindow(View anchorView) {
        mAnchorView = anchorView;
        mShowAtPoint = false;
        show();
    }

    /** Shows the content with its top left corner at this point of the window, moved in as far as it keeps the content inside it. */
    public void showPopupWindow(int x, int y) {
        mAnchorView = null;
        mShowAtPoint = true;
        mPointX = x;
        mPointY = y;
        show();
    }

    private void show() {
        if (mContext.isFinishing()) {
            return;
        }
        View parent = mContext.getWindow().getDecorView();
        if (parent.getWindowToken() == null) {
            // The activity window is not up yet: show once it is attached.
            parent.post(this::show);
            return;
        }
        mHandler.removeCallbacksAndMessages(null);
        mDismissing = false;
        layoutContent();
        if (!mPopupWindow.isShowing()) {
            mPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
        } else {
            mRootView.requestLayout();
        }
        Animation animation = onCreateShowAnimation();
        if (animation != null) {
            mContentView.startAnimation(animation);
        }
    }

    /** Lays the content out again for the last show. */
    public void update() {
        if (!mPopupWindow.isShowing()) return;
        layoutContent();
        mRootView.requestLayout();
        mPopupWindow.update();
    }

    private void layoutContent() {
        View decor = mContext.getWindow().getDecorView();
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        int windowWidth = decor.getWidth() > 0 ? decor.getWidth() : metrics.widthPixels;
        int windowHeight = decor.getHeight() > 0 ? decor.getHeight() : metrics.heightPixels;

        int width = mContentWidth;
        int height = mContentHeight;
        mContentView.measure(measureSpec(width, windowWidth),
                measureSpec(height, mMaxHeight > 0 ? Math.min(mMaxHeight, windowHeight) : windowHeight));
        int measuredWidth = mContentView.getMeasuredWidth();
        int measuredHeight = mContentView.getMeasuredHeight();
        if (mMaxHeight > 0 && (height == ViewGroup.LayoutParams.MATCH_PARENT || height == ViewGroup.LayoutParams.WRAP_CONTENT
                || height > mMaxHeight) && measuredHeight >= mMaxHeight) {
            height = mMaxHeight;
            measuredHeight = mMaxHeight;
        }

        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(width, height);
        FrameLayout.LayoutParams maskParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        if (mAnchorView != null) {
            int[] location = new int[2];
            mAnchorView.getLocationInWindow(location);
            Rect anchor = new Rect(location[0], location[1],
                    location[0] + mAnchorView.getWidth(), location[1] + mAnchorView.getHeight());
            contentParams.gravity = Gravity.TOP | Gravity.START;
            contentParams.leftMargin = Math.max(0, anchoredX(anchor, measuredWidth));
            contentParams.topMargin = Math.max(0, anchoredY(anchor, measuredHeight));
            if (mAlignBackground) {
                maskParams.topMargin = anchor.bottom;
            }
        } else if (mShowAtPoint) {
            contentParams.gravity = Gravity.TOP | Gravity.START;
            contentParams.leftMargin = Math.max(0, Math.min(mPointX, windowWidth - measuredWidth));
            contentParams.topMargin = Math.max(0, Math.min(mPointY, windowHeight - measuredHeight));
        } else {
            contentParams.gravity = mGravity == Gravity.NO_GRAVITY ? Gravity.CENTER : mGravity;
        }
        mMaskView.setLayoutParams(maskParams);
        mContentView.setLayoutParams(contentParams);
    }

    private static int measureSpec(int size, int available) {
        if (size == ViewGroup.LayoutParams.MATCH_PARENT) {
            return View.MeasureSpec.makeMeasureSpec(available, View.MeasureSpec.EXACTLY);
        }
        if (size == ViewGroup.LayoutParams.WRAP_CONTENT) {
            return View.MeasureSpec.makeMeasureSpec(available, View.MeasureSpec.AT_MOST);
        }
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

    private int anchoredX(Rect anchor, int width) {
        int horizontal = mGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        boolean relative = mGravityMode == GravityMode.RELATIVE_TO_ANCHOR;
        switch (horizontal) {
            case Gravity.LEFT:
                return relative ? anchor.left - width : anchor.left;
            case Gravity.RIGHT:
                return relative ? anchor.right : anchor.right - width;
            case Gravity.CENTER_HORIZONTAL:
                return anchor.centerX() - width / 2;
            default:
                return anchor.left;
        }
    }

    private int anchoredY(Rect anchor, int height) {
        int vertical = mGravity & Gravity.VERTICAL_GRAVITY_MASK;
        boolean relative = mGravityMode == GravityMode.RELATIVE_TO_ANCHOR;
        switch (vertical) {
            case Gravity.TOP:
                return relative ? anchor.top - height : anchor.top;
            case Gravity.BOTTOM:
                return relative ? anchor.bottom : anchor.bottom - height;
            case Gravity.CENTER_VERTICAL:
                return anchor.centerY() - height / 2;
            default:
                return anchor.bottom;
        }
    }

    // ------------------------------------------------------------------ dismiss

    /** Dismisses with the dismiss animation. */
    public void dismiss() {
        dismiss(true);
    }

    /** Dismisses, after the dismiss animation when animate is true. */
    public void dismiss(boolean animateDismiss) {
        if (!mPopupWindow.isShowing() || mDismissing) {
            return;
        }
        Animation animation = animateDismiss ? onCreateDismissAnimation() : null;
        if (animation == null) {
            mPopupWindow.dismissNow();
            return;
        }
        mDismissing = true;
        mContentView.startAnimation(animation);
        mHandler.postDelayed(mPopupWindow::dismissNow, animation.computeDurationHint());
    }

    /** The whole-window popup root: a tap outside the content dismisses when allowed. */
    private final class RootLayout extends FrameLayout {
        RootLayout(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP && mOutSideDismiss && !insideContent(event)) {
                dismiss();
            }
            // The popup is modal: nothing under it gets the touch.
            return true;
        }

        private boolean insideContent(MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            return x >= mContentView.getLeft() && x < mContentView.getRight()
                    && y >= mContentView.getTop() && y < mContentView.getBottom();
        }
    }

    /**
     * Its dismiss() is what the window calls on the back key (honoured when back may dismiss, with
     * the dismiss animation); our own closing goes through dismissNow, as does a finishing activity.
     */
    private final class InnerPopupWindow extends PopupWindow {
        private boolean mClosing;

        InnerPopupWindow(View contentView) {
            super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        @Override
        public void dismiss() {
            if (mClosing || mContext.isFinishing() || mContext.isDestroyed()) {
                super.dismiss();
            } else if (mBackPressEnable) {
                BasePopupWindow.this.dismiss();
            }
        }

        void dismissNow() {
            if (!isShowing()) return;
            mClosing = true;
            try {
                super.dismiss();
            } finally {
                mClosing = false;
            }
        }
    }
}
