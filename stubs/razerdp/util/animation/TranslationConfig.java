// Stand-in for BasePopup 2.x (razerdp.util.animation): a slide of the popup by its own size;
// from(side) slides in from that side, to(side) slides out towards it.
package razerdp.util.animation;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class TranslationConfig extends BaseAnimationConfig<TranslationConfig> {

    private float fromX, fromY, toX, toY;

    /** Starts one own size off towards the given sides and ends in place. */
    public TranslationConfig from(Direction... directions) {
        fromX = fromY = 0;
        for (Direction direction : directions) {
            fromX += offsetX(direction);
            fromY += offsetY(direction);
        }
        return this;
    }

    /** Starts in place and ends one own size off towards the given sides. */
    public TranslationConfig to(Direction... directions) {
        toX = toY = 0;
        for (Direction direction : directions) {
            toX += offsetX(direction);
            toY += offsetY(direction);
        }
        return this;
    }

    private static float offsetX(Direction direction) {
        return direction == Direction.LEFT ? -1f : direction == Direction.RIGHT ? 1f : 0f;
    }

    private static float offsetY(Direction direction) {
        return direction == Direction.TOP ? -1f : direction == Direction.BOTTOM ? 1f : 0f;
    }

    @Override
    Animation buildAnimation(boolean dismiss) {
        float startX = dismiss ? toX : fromX, endX = dismiss ? fromX : toX;
        float startY = dismiss ? toY : fromY, endY = dismiss ? fromY : toY;
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, startX, Animation.RELATIVE_TO_SELF, endX,
                Animation.RELATIVE_TO_SELF, startY, Animation.RELATIVE_TO_SELF, endY);
        animation.setDuration(duration);
        return animation;
    }
}
