/*
 * Supplies a square toolbar icon that can swap to a second icon and spin while some work is
 * running. It can also show a red dot. The static icon and the spinning icon are chosen by the
 * isRunAnim flag. isRun switches between them only when the requested state differs from the
 * current one.
 */
package com.cm.sjy.provider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.view.ActionProvider;

import com.cm.sjy.utils.AnimHelper;
import com.cm.weixiangji.R;

public class MenuActionProvider extends ActionProvider {

    Context context;
    /**
     * Both ids use -1 to mean "not set"; an unset id is never applied.
     */
    int drawableId=-1;
    int animDrawableId=-1;
    View redpoint;
    ImageView imageView;
    View.OnClickListener mOnClickListener;
    /**
     * True only after a spin has actually started, so failed starts leave it false.
     */
    private boolean isRunAnim=false;
    public MenuActionProvider(@NonNull Context context) {
        super(context);
        this.context=context;
    }

    @NonNull
    @Override
    public View onCreateActionView() {
        int menuHeight  = context.getResources().getDimensionPixelSize(R.dimen.dp44);
        // Square: both sides use the dp44 dimension.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(menuHeight, menuHeight);
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.menu_base_layout, null, false);
        imageView=root.findViewById(wspeer.R.id.icon);
        redpoint =root.findViewById(R.id.redpoint);
        setImageResource();
        root.setLayoutParams(params);
        // The listener is read once here, so setOnClickListener must be called before the view is
        // created to have effect.
        root.setOnClickListener(mOnClickListener);
        return root;
    }
    /**
     * Does nothing before the view exists; setIcon and setAnimIcon rely on onCreateActionView
     * calling it again later.
     */
    private void setImageResource(){
        if (imageView==null)return;
        if (drawableId!=-1&&!isRunAnim) {
            imageView.setImageResource(drawableId);
        }else if (animDrawableId!=-1&&isRunAnim){
            imageView.setImageResource(animDrawableId);
        }
    }

    public void setIcon(int drawableId) {
        this.drawableId = drawableId;
        setImageResource();
    }

    public void setAnimIcon(int animDrawableId) {
        this.animDrawableId = animDrawableId;
        setImageResource();
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    /**
     * Calls with an unchanged state do nothing, so repeated true calls do not restart the spin.
     */
    public void isRun(boolean isRun) {
        if (isRun&&!isRunAnim) {
            showAnimate();
        }else if(!isRun&&isRunAnim){
            hideAnimate();
        }
    }
    /**
     * Ignored until the view has been created.
     */
    public void showRedPoint(boolean isshow) {
        if (redpoint != null) {
            redpoint.setVisibility(isshow ? View.VISIBLE : View.GONE);
        }
    }
    /**
     * Any Throwable, such as a null imageView before view creation, is printed and the state stays
     * not running.
     */
    private void showAnimate() {
        try {
            if (animDrawableId==-1)return;
            // Clears any earlier animation so two rotations never stack.
            hideAnimate();
            imageView.setImageResource(animDrawableId);
            imageView.startAnimation(AnimHelper.createRotateAnimation(1000));
            // Set last so the flag is true only when the animation actually started.
            isRunAnim=true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * Restores the static icon; skipped entirely when no spinning icon was ever set.
     */
    private void hideAnimate() {
        try {
            if (animDrawableId==-1)return;
            imageView.clearAnimation();
            imageView.setImageResource(drawableId);
            isRunAnim=false;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
