// Stand-in for BasePopup 2.x (razerdp.util.animation): common part of the animation configs (a
// duration and how to build the Animation).
package razerdp.util.animation;

import android.view.animation.Animation;

public abstract class BaseAnimationConfig<T extends BaseAnimationConfig> {
    static final long DEFAULT_DURATION = 300;

    long duration = DEFAULT_DURATION;

    @SuppressWarnings("unchecked")
    public T duration(long duration) {
        this.duration = duration;
        return (T) this;
    }

    /** The animation for showing, or for dismissing (played the other way). */
    abstract Animation buildAnimation(boolean dismiss);
}
