// Stand-in for BasePopup 2.x (razerdp.util.animation): a fade; IN goes from transparent to opaque,
// OUT the other way.
package razerdp.util.animation;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AlphaConfig extends BaseAnimationConfig<AlphaConfig> {

    public static final AlphaConfig IN = new AlphaConfig(0f, 1f);
    public static final AlphaConfig OUT = new AlphaConfig(1f, 0f);

    private float alphaFrom;
    private float alphaTo;

    public AlphaConfig() {
        this(0f, 1f);
    }

    private AlphaConfig(float from, float to) {
        this.alphaFrom = from;
        this.alphaTo = to;
    }

    public AlphaConfig from(float alpha) {
        this.alphaFrom = alpha;
        return this;
    }

    public AlphaConfig to(float alpha) {
        this.alphaTo = alpha;
        return this;
    }

    @Override
    Animation buildAnimation(boolean dismiss) {
        Animation animation = dismiss ? new AlphaAnimation(alphaTo, alphaFrom) : new AlphaAnimation(alphaFrom, alphaTo);
        animation.setDuration(duration);
        return animation;
    }
}
