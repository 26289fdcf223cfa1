/*
 * Shows a push message's text in a fade-in popup with a single acknowledge button. The constructor
 * uses the injected views right after super(context), so it depends on the base class creating the
 * content view during construction. onCreateContentView inflates the layout and injects the four
 * annotated views. The constructor then hides the title and the second button, fills in the text
 * and wires the remaining button to dismiss. For a becomeOwner push it also reports that message
 * id as read to the server as soon as the dialog is built, before it is shown.
 */
package com.cm.sjy.push;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import razerdp.basepopup.BasePopupWindow;
import razerdp.util.animation.AlphaConfig;
import razerdp.util.animation.AnimationHelper;

@SuppressWarnings("all")
public class PushNormalDialog extends BasePopupWindow {
    @ViewInject(R.id.txt_title)
    TextView txt_title;
    @ViewInject(R.id.txt_content)
    TextView txt_content;
    @ViewInject(R.id.btn_no_update)
    Button btn_no_update;
    @ViewInject(R.id.btn_update)
    Button btn_update;

    public PushNormalDialog(Context context, String content, int msgId, int msgType) {
        super(context);

        setAlignBackground(false);
        // Tapping outside the popup or pressing back also closes it.
        setOutSideDismiss(true);
        setBackPressEnable(true);
        btn_no_update.setVisibility(View.GONE);
        txt_title.setVisibility(View.GONE);

        txt_content.setText(content);
        // The single visible button serves only as an acknowledgement and closes the popup.
        btn_update.setText(MethodUtils.getString(R.string.i_konw));
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Only becomeOwner messages are marked read here, sent as a one-item id list.
        if(msgType==Constants.PushMsgType.becomeOwner){
            List<Integer> msgIds = new ArrayList<>();
            msgIds.add(msgId);
            UPushMsgHandler.setPushIsRead(msgIds);
        }
    }

    @Override
    public View onCreateContentView() {
        View view = createPopupById(R.layout.dialog_confire_pop);
        x.view().inject(this, view);
        return view;
    }

    @Override
    protected Animation onCreateShowAnimation() {
        return AnimationHelper.asAnimation().withAlpha(AlphaConfig.IN).toShow();
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return AnimationHelper.asAnimation().withAlpha(AlphaConfig.OUT).toShow();
    }


}
