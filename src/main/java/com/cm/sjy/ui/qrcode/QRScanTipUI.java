/*
 * Shows the text of an unrecognised code with a fixed tip below it, and copies the original text
 * when that text is long-pressed. After layout, autoSplitText rewraps the displayed text character
 * by character, so long strings without spaces break at the view's edge instead of overflowing.
 */
package com.cm.sjy.ui.qrcode;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.sjy.base.BackFragment;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.SystemUtils;
import com.cm.weixiangji.R;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 扫描二维码失败之后跳转到显示页面
 */
public class QRScanTipUI extends BackFragment {

    @ViewInject(R.id.img_1)
    private ImageView img_1;

    @ViewInject(R.id.txt_1)
    private TextView txt_1;

    @ViewInject(R.id.txt_2)
    private TextView txt_2;

    public static QRScanTipUI newInstance(String result) {
        QRScanTipUI fragment = new QRScanTipUI();
        Bundle bundle = new Bundle();
        bundle.putString("DATA", result);
        fragment.setArguments(bundle);
        return fragment;
    }

    private int scanResultType = 0;

    private String scanResult = null;

    @Override
    protected void initView() {
        try {
            setV3Title("");
            scanResult = getArguments().getString("DATA");
            // String concatenation shows a null argument as the text "null".
            txt_1.setText("" + scanResult);
            MethodUtils.setVisible(txt_1, true);
            txt_2.setText(getStr(R.string._scan_qrcode_tip1));
            // The wrap is posted because the view's width is only known after layout; before that,
            // getWidth returns 0.
            txt_1.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        txt_1.setText(autoSplitText(txt_1));
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * Lines that fit the padded width pass through unchanged. A longer line is rebuilt by summing
     * character widths and breaking before the character that would exceed the width. For example,
     * a width of 100 with 30-unit characters turns "ABCDE" into "ABC\nDE".
     */
    private String autoSplitText(final TextView tv) {
        final String rawText = tv.getText().toString(); //原始文本
        final Paint tvPaint = tv.getPaint(); //paint，包含字体等信息
        final float tvWidth = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight(); //控件可用宽度

        //将原始文本按行拆分
        String[] rawTextLines = rawText.replaceAll("\r", "").split("\n");
        StringBuilder sbNewText = new StringBuilder();
        for (String rawTextLine : rawTextLines) {
            if (tvPaint.measureText(rawTextLine) <= tvWidth) {
                //如果整行宽度在控件可用宽度之内，就不处理了
                sbNewText.append(rawTextLine);
            } else {
                //如果整行宽度超过控件可用宽度，则按字符测量，在超过可用宽度的前一个字符处手动换行

                float lineWidth = 0;
                for (int cnt = 0; cnt != rawTextLine.length(); ++cnt) {
                    char ch = rawTextLine.charAt(cnt);
                    lineWidth += tvPaint.measureText(String.valueOf(ch));
                    if (lineWidth <= tvWidth) {
                        sbNewText.append(ch);
                    } else {
                        sbNewText.append("\n");
                        lineWidth = 0;
                        // Stepping back makes the character that overflowed be measured again as
                        // the first character of the new line.
                        --cnt;
                    }
                }
            }

            sbNewText.append("\n");
        }

        //把结尾多余的\n去掉
        if (!rawText.endsWith("\n")) {
            // Every line gets a newline appended, so the final one is removed unless the raw text
            // itself ended with a newline.
            sbNewText.deleteCharAt(sbNewText.length() - 1);
        }

        return sbNewText.toString();
    }

    @Event(value = R.id.txt_1, type = View.OnLongClickListener.class)
    private boolean Longclick(View v) {
        // Copies the stored argument rather than the wrapped display, so the inserted line breaks
        // are not copied; returning true consumes the long press.
        new SystemUtils().copy(context, scanResult);
        return true;
    }


    @Override
    protected int getContentView() {
        return R.layout.ui_qr_scan_tip;
    }


}
