/*
 * Debounces clicks using static state shared by every caller: the time and button id of the last
 * accepted click, compared against a window that defaults to 1000 ms. Every overload funnels into
 * isFastDoubleClick(long, long), and NoDoubleClickListener wraps onClick with that check.
 */
package com.cm.sjy.utils;

import android.view.View;

public class ViewClickUtil {


    private static long lastClickTime;

    /**
     * -1 is also the id the no-argument overload passes, so all id-less checks share one slot.
     */
    private static long lastButtonId = -1;

    private static long DIFF = 1000;


    /**
     * 判断两次点击的间隔，如果小于1000，则认为是多次无效点击
     */
    public static boolean isFastDoubleClick() {
        return isFastDoubleClick(-1, DIFF);
    }

    public static boolean isFastDoubleClick(long buttonId) {
        return isFastDoubleClick(buttonId, DIFF);
    }


    /**
     * 判断两次点击的间隔，如果小于1000，则认为是多次无效点击
     */
    public static boolean isFastDoubleClick(View v) {
        return isFastDoubleClick(v.getId(), DIFF);
    }

    public static boolean isFastDoubleClick(View v, long diff) {
        return isFastDoubleClick(v.getId(), diff);
    }

    /**
     * 判断点击的时间间隔
     *
     * @param diff     时间间隔
     */
    public static boolean isFastDoubleClick(long buttonId, long diff) {

        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;

        // If the clock moved backwards, the gap is treated as a full window so the click is
        // accepted.
        if (timeD < 0) {
            lastClickTime = time;
            timeD = diff;
        }
        LogUtils.i("isFastDoubleClick====" + buttonId + " diff:" + diff);
        // A click counts as a repeat only for the same id within the window. With diff 1000,
        // clicks at t and t+400 give true, and lastClickTime stays at t, so a click at t+1200
        // gives false.
        if (lastButtonId == buttonId && lastClickTime > 0 && timeD < diff) {

            LogUtils.i("isFastDoubleClick", "短时间内按钮多次触发");
            return true;
        }

        lastClickTime = time;
        lastButtonId = buttonId;

        return false;
    }


    /**
     * 在OnclickListener的onClick(View v)方法中，调用isFastDoubleClick(v)，
     * 如果返回true，表示是快速双击，不执行免双击的操作。这个方法只适用于少量按钮，
     * 频繁的按钮需要另外实现不可灌水的方法。
     */
    public abstract class NoDoubleClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // NoDoubleClickListener is a non-static inner class, so creating one needs an
            // enclosing ViewClickUtil instance.
            if (ViewClickUtil.isFastDoubleClick(v.getId())) {
                return;
            }
            // 逻辑操作
            onNoDoubleClick(v);
        }

        protected abstract void onNoDoubleClick(View v);
    }


}
