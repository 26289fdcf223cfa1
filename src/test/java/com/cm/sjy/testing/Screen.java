package com.cm.sjy.testing;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cm.sjy.bean.BottomMenuBean;
import com.cm.sjy.widget.CMBottomBar;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/**
 * What a user does on a screen: type a code into the code boxes, press a list row by its text
 * (click or long press), press a bottom-bar action by its menu id, press a dialog's button by its
 * text. Each press goes to the view the app shows.
 */
public final class Screen {

    private Screen() {
    }

    /** A device answer: code 1 with the data. */
    public static String ok(String data) {
        return "{\"code\":1,\"info\":\"\",\"data\":" + data + "}";
    }

    /** A device answer: a failure code with its info. */
    public static String fail(int code, String info) {
        return "{\"code\":" + code + ",\"info\":\"" + info + "\",\"data\":{}}";
    }

    /** A list answer of files {id, name} (getDirPath, getSafetyBoxList, ...). */
    public static String files(Object... idsAndNames) {
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < idsAndNames.length; i += 2) {
            if (list.length() > 0) list.append(',');
            String name = (String) idsAndNames[i + 1];
            list.append("{\"id\":").append(idsAndNames[i]).append(",\"name\":\"").append(name)
                    .append("\",\"isFile\":").append(name.contains(".")).append(",\"fileLen\":10,\"ower\":\"u1\",\"fileMd5\":\"m")
                    .append(idsAndNames[i]).append("\"}");
        }
        return ok("{\"fileNum\":" + idsAndNames.length / 2 + ",\"totalNum\":" + idsAndNames.length / 2 + ",\"listPath\":[" + list + "]}");
    }

    /** The Files page of a device folder (disk serial, folder id 0 = the disk's root), as the app opens it. */
    public static android.content.Intent deviceFolder(String diskSerial) {
        com.cm.sjy.bean.ClassficationBean folder = new com.cm.sjy.bean.ClassficationBean(9);
        folder.isSomeDay = true;
        folder.setClassficationName("Disk");
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putSerializable("getFileListFromClassType", folder);
        bundle.putString("diskSerial", diskSerial);
        return new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                com.cm.sjy.ui.remote.RemoteFileActivity.class).putExtras(bundle);
    }

    /** Types the digits into the boxes of a VerificationCodeView, one a box. */
    public static void type(View codeView, String code) {
        List<EditText> boxes = all(codeView, EditText.class);
        for (int i = 0; i < code.length(); i++) {
            boxes.get(i).setText(code.substring(i, i + 1));
        }
    }

    /** The views of that class under the root, in layout order. */
    public static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), type, found);
        }
    }

    /** The shown TextView whose text is exactly the text, or null. */
    public static TextView text(View root, String text) {
        for (TextView view : all(root, TextView.class)) {
            if (view.isShown() && text.contentEquals(view.getText())) return view;
        }
        return null;
    }

    /** The row (direct child of a RecyclerView) that shows the text, or null. */
    public static View row(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        for (RecyclerView list : all(root, RecyclerView.class)) {
            layOut(list);
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                if (text(child, text) != null) return child;
            }
        }
        return null;
    }

    /** The shown view with that id (of the stacked pages' views, the one on screen), or null. */
    public static View shown(Activity activity, int id) {
        for (View view : all(activity.getWindow().getDecorView(), View.class)) {
            if (view.getId() == id && view.isShown()) return view;
        }
        return null;
    }

    /** Long-presses the list row that shows the text (enters the edit mode with it selected). */
    public static void longPress(Activity activity, String text) {
        View row = row(activity, text);
        if (row == null) throw new AssertionError("no row " + text);
        guardsOpen();
        row.performLongClick();
    }

    /** Clicks the list row that shows the text. */
    public static void click(Activity activity, String text) {
        View row = row(activity, text);
        if (row == null) throw new AssertionError("no row " + text);
        guardsOpen();
        row.performClick();
    }

    /**
     * Taps the list row with a touch (down, up) on its list, for lists that take taps through a
     * touch listener (BaseQuickAdapter's OnItemClickListener) rather than click listeners.
     */
    public static void tap(View row) {
        RecyclerView list = (RecyclerView) row.getParent();
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        guardsOpen();
        long now = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Presses the bottom-bar action of that menu id: its slot, or "more" and then its row in the sheet. */
    public static void pressBottom(Activity activity, int menuId) {
        guardsOpen();
        for (CMBottomBar bar : all(activity.getWindow().getDecorView(), CMBottomBar.class)) {
            for (int i = 0; i < bar.mBottomBarMenu.getChildCount(); i++) {
                View slot = bar.mBottomBarMenu.getChildAt(i);
                if (slot.getVisibility() == View.VISIBLE && slot.getTag() instanceof BottomMenuBean
                        && ((BottomMenuBean) slot.getTag()).id == menuId && (i < bar.mBottomBarMenu.getChildCount() - 1 || bar.mBottomSheetDialog == null)) {
                    slot.performClick();
                    return;
                }
            }
            if (bar.mBottomSheetDialog != null) {
                bar.mBottomBarMenu.getChildAt(bar.mBottomBarMenu.getChildCount() - 1).performClick();
                for (RecyclerView list : all(bar.mBottomSheetDialog.getWindow().getDecorView(), RecyclerView.class)) {
                    layOut(list);
                    for (int i = 0; i < list.getChildCount(); i++) {
                        View child = list.getChildAt(i);
                        int position = list.getChildAdapterPosition(child);
                        Object item = ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getItem(position);
                        if (item instanceof BottomMenuBean && ((BottomMenuBean) item).id == menuId) {
                            guardsOpen();
                            child.performClick();
                            return;
                        }
                    }
                }
            }
        }
        throw new AssertionError("no bottom action " + activity.getResources().getResourceEntryName(menuId));
    }

    /**
     * Clicks the view as a user would: once the app's guards against quick repeats let a click
     * through (see {@link #guardsOpen}).
     */
    public static void press(View view) {
        guardsOpen();
        view.performClick();
    }

    /**
     * Returns once the app's guards against quick repeats would take a new tap, as a user's next
     * tap comes: xUtils drops an @Event click within 300 ms (wall clock) of the last one it took,
     * ViewClickUtil a click within up to 1.5 s of the last one it took (1 s by default, per call
     * 500 ms to 1.5 s), MCViewClickUtil within 1 s. Waits only for what is left of the latest
     * guard's span, read from the guards' own state.
     */
    public static void guardsOpen() {
        long open = Math.max(lastTaken("org.xutils.view.EventListenerManager$DynamicHandler") + 300,
                Math.max(lastTaken("com.cm.sjy.utils.ViewClickUtil") + 1500,
                        lastTaken("com.galletor.utils.MCViewClickUtil") + 1000));
        long left = open - System.currentTimeMillis();
        if (left <= 0) return;
        try {
            Thread.sleep(left + 1);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The wall-clock time of the last click the guard of that class took (its static lastClickTime). */
    private static long lastTaken(String guard) {
        try {
            java.lang.reflect.Field field = Class.forName(guard, true, Screen.class.getClassLoader()).getDeclaredField("lastClickTime");
            field.setAccessible(true);
            return field.getLong(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The text of the latest toast (the app's toasts carry it in a TextView of their own layout), or null. */
    public static String toast() {
        List<String> texts = toasts();
        return texts.isEmpty() ? null : texts.get(texts.size() - 1);
    }

    /** The texts of all toasts shown so far, oldest first. */
    @SuppressWarnings("deprecation")
    public static List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (android.widget.Toast toast : org.robolectric.Shadows.shadowOf(
                org.robolectric.RuntimeEnvironment.getApplication()).getShownToasts()) {
            List<TextView> views = toast.getView() == null ? new ArrayList<>() : all(toast.getView(), TextView.class);
            texts.add(!views.isEmpty() ? views.get(0).getText().toString()
                    : String.valueOf((Object) org.robolectric.util.ReflectionHelpers.getField(
                            org.robolectric.shadow.api.Shadow.extract(toast), "text")));
        }
        return texts;
    }

    /** The latest dialog if it is showing and shows the view of that id, or null. */
    public static Dialog dialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        View view = dialog.findViewById(id);
        return view != null && view.isShown() ? dialog : null;
    }

    /** The latest dialog if it is showing and shows the text, or null. */
    public static Dialog dialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        View root = dialog.getWindow().getDecorView();
        for (RecyclerView list : all(root, RecyclerView.class)) layOut(list);
        return text(root, text) != null ? dialog : null;
    }

    /** The content of the latest popup window if it is showing, or null. */
    public static View popup() {
        android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(
                org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup.getContentView() : null;
    }

    /**
     * Presses the view showing the text in the latest dialog (a list row of the dialog is pressed
     * as a row).
     */
    public static void pressInDialog(String text) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null) throw new AssertionError("no dialog");
        View root = dialog.getWindow().getDecorView();
        for (RecyclerView list : all(root, RecyclerView.class)) layOut(list);
        TextView view = text(root, text);
        if (view == null) throw new AssertionError("no " + text + " in the dialog");
        View press = view;
        guardsOpen();
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof RecyclerView) {
                press = v;
                break;
            }
        }
        press.performClick();
    }

    /** Types the text into the dialog's text field and presses its OK button (btn_update). */
    public static void answerDialog(String text) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null) throw new AssertionError("no dialog");
        if (text != null) all(dialog.getWindow().getDecorView(), EditText.class).get(0).setText(text);
        guardsOpen();
        dialog.findViewById(com.cm.weixiangji.R.id.btn_update).performClick();
    }

    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, Math.max(list.getMeasuredHeight(), 2000));
    }
}
