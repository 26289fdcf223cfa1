// Stand-in for BasePopup 2.x (razerdp.util.animation): builds popup animations from configs,
// e.g. AnimationHelper.asAnimation().withAlpha(AlphaConfig.IN).toShow().
package razerdp.util.animation;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import java.util.ArrayList;
import java.util.List;

public final class AnimationHelper {

    private AnimationHelper() {
    }

    public static AnimationBuilder asAnimation() {
        return new AnimationBuilder();
    }

    public static final class AnimationBuilder {
        private final List<BaseAnimationConfig<?>> configs = new ArrayList<>();

        AnimationBuilder() {
        }

        public AnimationBuilder withAlpha(AlphaConfig config) {
            configs.add(config);
            return this;
        }

        public AnimationBuilder withTranslation(TranslationConfig config) {
            configs.add(config);
            return this;
        }

        /** All configs played together, as configured. */
        public Animation toShow() {
            return build(false);
        }

        /** All configs played together, each the other way round. */
        public Animation toDismiss() {
            return build(true);
        }

        private Animation build(boolean dismiss) {
            AnimationSet set = new AnimationSet(false);
            for (BaseAnimationConfig<?> config : configs) {
                set.addAnimation(config.buildAnimation(dismiss));
            }
            return set;
        }
    }
}
