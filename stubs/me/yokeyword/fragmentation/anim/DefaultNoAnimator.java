// Stand-in for Fragmentation (me.yokeyword.fragmentation.anim): the animator without any animation.
// The library's own animation resources are not part of this build, so it names none and
// transitions run without animation (which also keeps Robolectric runs synchronous).
package me.yokeyword.fragmentation.anim;

import android.os.Parcel;
import android.os.Parcelable;

public class DefaultNoAnimator extends FragmentAnimator implements Parcelable {

    public DefaultNoAnimator() {
        super(0, 0, 0, 0);
    }

    protected DefaultNoAnimator(Parcel in) {
        super(in);
    }

    public static final Creator<DefaultNoAnimator> CREATOR = new Creator<DefaultNoAnimator>() {
        @Override
        public DefaultNoAnimator createFromParcel(Parcel in) {
            return new DefaultNoAnimator(in);
        }

        @Override
        public DefaultNoAnimator[] newArray(int size) {
            return new DefaultNoAnimator[size];
        }
    };
}
