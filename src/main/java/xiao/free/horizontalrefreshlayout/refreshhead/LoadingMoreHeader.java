/*
 * Loading-more header for a horizontal refresh layout that scales its text size with drag
 * progress. getView must run first: it inflates the layout, keeps the text view and records its
 * starting pixel size. onDragging then sets the size to that base times the clamped progress, and
 * the other callbacks do nothing.
 */
package xiao.free.horizontalrefreshlayout.refreshhead;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.com.thridlibs.R;

import xiao.free.horizontalrefreshlayout.RefreshHeader;

public class LoadingMoreHeader implements RefreshHeader {
    /**
     * Stays 0 until getView records the inflated text view's size in pixels.
     */
    private float baseTxtSize = 0;
    private final Context context;
    private TextView textView;

    public LoadingMoreHeader(Context context) {
        this.context = context;
    }

    @Override
    public View getView(ViewGroup container) {
        View ret = LayoutInflater.from(context).inflate(R.layout.view_h_user_loadmore, container, false);
        textView = (TextView) ret.findViewById(R.id.text);
        baseTxtSize = textView.getTextSize();

        return ret;
    }

    @Override
    public void onStart(int pos, View pullView) {

    }

    @Override
    public void onDragging(float dragMoveX, float percent, View pullView) {
        float newPercent;
        // Progress is clamped to the range 0.5 to 1. With a 40px base, percent 0.3 gives 20px, 0.8
        // gives 32px and 1.4 gives 40px.
        if (percent > 1) {
            newPercent = 1;
        } else if (percent < 0.5) {
            newPercent =2 * 0.25f;
        } else {
            newPercent = percent;
        }
        System.out.println("newPercent:" + newPercent + "baseTxtSize:" + baseTxtSize);
        // Pixel units are used because getTextSize returns pixels, and the default sp unit would
        // scale the value a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newPercent * baseTxtSize);
    }

    @Override
    public void onReadyToRelease(View pullView) {

    }

    @Override
    public void onRefreshing(View pullView) {

    }
}
