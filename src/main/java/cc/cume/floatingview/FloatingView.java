/*
 * Keeps one floating player bubble for the whole app and moves it into the content frame of
 * whichever activity is attached. attach must come before add, because the bubble is built with
 * the attached activity and placed in its container. detach takes the bubble out and forgets only
 * references that point at that activity. The cover, time and close views are built together in
 * createView and dropped together in remove. remove and refresh do their view work through a
 * main-thread post.
 */
package cc.cume.floatingview;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.cm.weixiangji.R;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * The floating mini player: a round cover, the play time and a close button in a magnet frame.
 * One instance for the app; it is moved into each activity's content as the user goes from page
 * to page, so it stays on top of whatever page is shown.
 */
public class FloatingView implements IFloatingView {

    /**
     * volatile makes the double-checked creation in get publish a fully built instance.
     */
    private static volatile FloatingView mInstance;

    private FloatingMagnetView mEnFloatingView;
    private ImageView mCoverView;
    private TextView mTimeView;
    /**
     * Weak references do not keep a finished activity or its content frame alive, so either may
     * read as null later.
     */
    private WeakReference<FrameLayout> mContainer;
    private WeakReference<Activity> mActivity;
    private FloatViewEventListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private FloatingView() {
    }

    public static FloatingView get() {
        if (mInstance == null) {
            synchronized (FloatingView.class) {
                if (mInstance == null) {
                    mInstance = new FloatingView();
                }
            }
        }
        return mInstance;
    }

    @Override
    public FloatingView add() {
        ensureFloatingView();
        return this;
    }

    @Override
    public FloatingView remove() {
        final FloatingMagnetView view;
        synchronized (this) {
            // The fields are nulled at once under the lock, so add can build a new bubble straight
            // away; the old one is kept in view for the posted removal.
            view = mEnFloatingView;
            mEnFloatingView = null;
            mCoverView = null;
            mTimeView = null;
        }
        mHandler.post(() -> {
            if (view == null) {
                return;
            }
            // Uses the current container when the view is attached; otherwise takes it out of
            // whatever parent it still has.
            if (ViewCompat.isAttachedToWindow(view) && getContainer() != null) {
                getContainer().removeView(view);
            } else if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            view.onRemove();
        });
        return this;
    }

    @Override
    public FloatingView attach(Activity activity) {
        mActivity = new WeakReference<>(activity);
        // An existing view is moved here; if there is none, this only records the container for
        // the next add.
        attach(getActivityRoot(activity));
        return this;
    }

    @Override
    public FloatingView detach(Activity activity) {
        FrameLayout container = getActivityRoot(activity);
        // Removes the bubble only when it sits in this activity's content.
        if (mEnFloatingView != null && container != null && mEnFloatingView.getParent() == container) {
            container.removeView(mEnFloatingView);
        }
        // Clearing only matching references means a detach for a page that is no longer current
        // leaves the newer page's container and activity alone.
        if (getContainer() == container) {
            mContainer = null;
        }
        if (mActivity != null && mActivity.get() == activity) {
            mActivity = null;
        }
        return this;
    }

    @Override
    public FloatingView listener(FloatViewEventListener floatViewEventListener) {
        mListener = floatViewEventListener;
        // An existing bubble gets the new listener now; a bubble built later receives it in
        // ensureFloatingView.
        if (mEnFloatingView != null) {
            mEnFloatingView.setMagnetViewListener(floatViewEventListener);
        }
        return this;
    }

    @Override
    public void refresh(int time) {
        mHandler.post(() -> {
            if (mTimeView != null) {
                // Seconds are shown as minutes:seconds, so 125 gives 02:05; minutes are not
                // capped, so 6000 gives 100:00. mTimeView is read when the post runs, so a refresh
                // after remove does nothing.
                mTimeView.setText(String.format(Locale.US, "%02d:%02d", time / 60, time % 60));
            }
        });
    }

    /**
     * The activity the view is shown in now, or null.
     */
    public Activity getActivity() {
        return mActivity == null ? null : mActivity.get();
    }

    /**
     * The cover image, shared with the player page when it opens.
     */
    public View getSharedView() {
        return mCoverView;
    }

    private void attach(FrameLayout container) {
        if (container == null) {
            return;
        }
        // A view can have only one parent, so it is taken off the old page before being added to
        // the new one.
        if (mEnFloatingView != null && mEnFloatingView.getParent() != container) {
            if (mEnFloatingView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mEnFloatingView.getParent()).removeView(mEnFloatingView);
            }
            container.addView(mEnFloatingView);
        }
        mContainer = new WeakReference<>(container);
    }

    private void ensureFloatingView() {
        synchronized (this) {
            if (mEnFloatingView != null) {
                return;
            }
            Activity activity = getActivity();
            // With no attached activity nothing is built, so add before attach does nothing.
            if (activity == null) {
                return;
            }
            mEnFloatingView = createView(activity);
            mEnFloatingView.setMagnetViewListener(mListener);
            FrameLayout container = getContainer();
            // If the container is already gone, the bubble is built but stays hidden until the
            // next attach adds it.
            if (container != null) {
                container.addView(mEnFloatingView);
            }
        }
    }

    private FloatingMagnetView createView(Activity activity) {
        float density = activity.getResources().getDisplayMetrics().density;
        FloatingMagnetView magnetView = new FloatingMagnetView(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.START;
        params.setMargins((int) (13 * density), 0, 0, (int) (80 * density));
        magnetView.setLayoutParams(params);

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (4 * density);
        content.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        // The radius is half the height: a 44 dp cover plus 4 dp padding above and below gives 52
        // dp, so the ends are fully round.
        background.setCornerRadius(26 * density);
        content.setBackground(background);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            content.setElevation(4 * density);
        }

        int coverSize = (int) (44 * density);
        mCoverView = new ImageView(activity);
        mCoverView.setImageResource(R.drawable.circle_music);
        mCoverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The transition name lets the player page take this cover as a shared element.
        ViewCompat.setTransitionName(mCoverView, "musicBg");
        content.addView(mCoverView, new LinearLayout.LayoutParams(coverSize, coverSize));

        mTimeView = new TextView(activity);
        mTimeView.setTextColor(Color.DKGRAY);
        mTimeView.setTextSize(13);
        mTimeView.setText("00:00");
        LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        timeParams.setMargins((int) (8 * density), 0, (int) (4 * density), 0);
        content.addView(mTimeView, timeParams);

        ImageView closeView = new ImageView(activity);
        closeView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        // The close button still gets its click because FloatingMagnetView does not intercept the
        // press.
        closeView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onClose();
            }
        });
        int closeSize = (int) (32 * density);
        content.addView(closeView, new LinearLayout.LayoutParams(closeSize, closeSize));

        magnetView.addView(content);
        return magnetView;
    }

    private FrameLayout getContainer() {
        return mContainer == null ? null : mContainer.get();
    }

    private FrameLayout getActivityRoot(Activity activity) {
        if (activity == null) {
            return null;
        }
        try {
            // Any exception while looking up the content frame ends in null, which attach and
            // detach treat as having no container.
            return activity.getWindow().getDecorView().findViewById(android.R.id.content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
