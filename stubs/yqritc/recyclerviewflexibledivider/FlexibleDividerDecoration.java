/*
 * Stand-in for RecyclerView-FlexibleDivider (yqritc.recyclerviewflexibledivider), which no
 * registry here serves. Base of the divider decorations: a divider after every row but the
 * last, whose size and colour can vary per position. Without any colour setting the theme's
 * android:listDivider drawable is used.
 */
package yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Takes its settings from a Builder whose provider fields the constructor copies. With no colour
 * provider, the theme's list divider drawable is read once; with no size provider, every divider
 * gets that drawable's intrinsic height when it is positive, and 2 px otherwise. getItemOffsets
 * reserves that size below each placed row except the last, and onDraw fills the bounds a subclass
 * computes, either with the colour or with the drawable.
 */
public abstract class FlexibleDividerDecoration extends RecyclerView.ItemDecoration {
    private static final int DEFAULT_SIZE = 2;

    public interface ColorProvider {
        int dividerColor(int position, RecyclerView parent);
    }

    public interface SizeProvider {
        int dividerSize(int position, RecyclerView parent);
    }

    protected final ColorProvider colorProvider;
    protected final SizeProvider sizeProvider;
    protected final Drawable themeDivider;
    private final Paint paint = new Paint();

    protected FlexibleDividerDecoration(Builder<?> builder) {
        colorProvider = builder.colorProvider;
        if (colorProvider == null) {
            TypedArray a = builder.context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
            themeDivider = a.getDrawable(0);
            a.recycle();
        } else {
            themeDivider = null;
        }
        sizeProvider = builder.sizeProvider != null ? builder.sizeProvider : (position, parent) ->
                themeDivider != null && themeDivider.getIntrinsicHeight() > 0
                        ? themeDivider.getIntrinsicHeight() : DEFAULT_SIZE;
    }

    /** Bounds of the divider that follows {@code child}, the row at adapter position {@code position}. */
    protected abstract Rect getDividerBound(int position, RecyclerView parent, View child);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION || isLast(position, parent)) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        outRect.set(0, 0, 0, sizeProvider.dividerSize(position, parent));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || isLast(position, parent)) {
                continue;
            }
            Rect bounds = getDividerBound(position, parent, child);
            if (bounds.isEmpty()) {
                continue;
            }
            if (colorProvider != null) {
                paint.setColor(colorProvider.dividerColor(position, parent));
                c.drawRect(bounds, paint);
            } else if (themeDivider != null) {
                themeDivider.setBounds(bounds);
                themeDivider.draw(c);
            }
        }
    }

    private static boolean isLast(int position, RecyclerView parent) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        return adapter == null || position >= adapter.getItemCount() - 1;
    }

    public static class Builder<T extends Builder<T>> {
        final Context context;
        ColorProvider colorProvider;
        SizeProvider sizeProvider;

        public Builder(Context context) {
            this.context = context;
        }

        @SuppressWarnings("unchecked")
        public T colorProvider(ColorProvider provider) {
            this.colorProvider = provider;
            return (T) this;
        }

        public T color(final int color) {
            return colorProvider((position, parent) -> color);
        }

        public T colorResId(int colorId) {
            return color(ContextCompat.getColor(context, colorId));
        }

        @SuppressWarnings("unchecked")
        public T sizeProvider(SizeProvider provider) {
            this.sizeProvider = provider;
            return (T) this;
        }
    }
}
