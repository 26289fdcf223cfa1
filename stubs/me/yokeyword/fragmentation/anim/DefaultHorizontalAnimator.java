// Stand-in for Fragmentation (me.yokeyword.fragmentation.anim): the default horizontal (slide sideways) transition animator.
// The library's own animation resources are not part of this build, so it names none and
// transitions run without animation (which also keeps Robolectric runs synchronous).
package me.yokeyword.fragmentation.anim;

import android.os.Parcel;
import android.os.Parcelable;

public class DefaultHorizontalAnimator extends FragmentAnimator implements Parcelable {

    public DefaultHorizontalAnimator() {
        super(0, 0, 0, 0);
    }

    protected DefaultHorizontalAnimator(Parcel in) {
        super(in);
    }

    public static final Creator<DefaultHorizontalAnimator> CREATOR = new Creator<DefaultHorizontalAnimator>() {
        @Override
        public DefaultHorizontalAnimator createFromParcel(Parcel in) {
            return new DefaultHorizontalAnimator(in);
        }

        @Override
        public DefaultHorizontalAnimator[] newArray(int size) {
            return new DefaultHorizontalAnimator[size];
        }
    };
}
