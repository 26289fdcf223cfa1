package views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.com.thridlibs.R;

/**
 * Draws a filled status dot with a shadow glow that pulses while the view is attached. The image content is not drawn
 * because onDraw does not call super.
 */
public class OnLineImageView extends AppCompatImageView {
    private Paint paintCircle;
    private int mRadius = 0;
    private Context context;
    private AnimatorSet animatorSet;
    public OnLineImageView(Context context) {
        this(context, null);
    }

    public OnLineImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        // Redundant: the three-argument constructor already sets context.
        this.context = context;
    }

    int onLineColor = 0;
    int offLineColor = 0;

    public OnLineImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // This TypedArray is never recycled. The defaults apply when the attribute is absent.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OnLineImage);
        onLineColor = a.getColor(R.styleable.OnLineImage_onLineColor, Color.parseColor("#36B37C"));
        offLineColor = a.getColor(R.styleable.OnLineImage_offLineColor, Color.parseColor("#FE502E"));

        paintCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintCircle.setStyle(Paint.Style.FILL);
        paintCircle.setColor(onLineColor);
        // Posted so the animation starts only after the view is attached and laid out.
        this.post(new Runnable() {
            @Override
            public void run() {
                startAnimator();
            }
        });
    }

    public void setOnline(boolean isOnline){
        // Takes effect on the next invalidate. The running pulse redraws about every frame anyway.
        paintCircle.setColor(isOnline ? onLineColor : offLineColor);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attached again after the pulse stopped on detach (e.g. a reused list row): start it again.
        if (animatorSet != null && !animatorSet.isStarted()) {
            startAnimator();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The glow radius tracks mRadius (0..20 px) and uses the current fill colour.
        paintCircle.setShadowLayer(mRadius, 0, 0, paintCircle.getColor());
        // The radius is one sixth of the width: a 60 px wide view draws a 10 px dot. Integer
        // division truncates the centre and radius.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 6, paintCircle);
    }

    /**
     * 开启动画
     */
    private void startAnimator() {
        //画圈圈动画
        animatorSet = new AnimatorSet();
        ValueAnimator dropAnimator = ValueAnimator.ofInt(0, 20);
        dropAnimator.setDuration(1000);
        dropAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mRadius = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        ValueAnimator outAnimator = ValueAnimator.ofInt(20, 0);
        outAnimator.setDuration(1000);
        outAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mRadius = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        // 让小球先慢慢变大，再变回来
        animatorSet.playSequentially(dropAnimator, outAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Restarts the whole set on end, giving an endless loop with a new AnimatorSet
                // each cycle, while the view is attached; a detached view ends the loop.
                if (isAttachedToWindow()) {
                    startAnimator();
                }
            }
        });
        animatorSet.start();
    }
}
