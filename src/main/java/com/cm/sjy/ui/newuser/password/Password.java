/*
 * Contract between the password page's presenter and its view. The presenter requests a code,
 * advances with next and validates identity from an IndentityEvent. The view exposes the widgets
 * for the password, confirmation, message panel, and phone and code sections, plus a Context, so
 * the presenter can read input and switch sections itself.
 */
package com.cm.sjy.ui.newuser.password;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.sjy.base.BasePresenter;
import com.cm.sjy.base.BaseView;
import com.cm.sjy.event.IndentityEvent;

public class Password {
    interface Presenter extends BasePresenter {
        void getCode(boolean blvoice);

        void next();

        void valiIndentify(IndentityEvent event);
    }

    /**
     * Widgets are handed over as raw views so the presenter can change text, visibility and state
     * directly.
     */
    interface View extends BaseView<Presenter> {
        boolean isResetPwd();//true 是修改密码 false 是设置密码

        EditText getPwd();

        EditText getConfirmPwd();

        Button getBtnNext();

        LinearLayout getLayoutPwd();

        TextView getMessageTitle();

        TextView getMessage();

        Button getMessageBtn();

        LinearLayout getLayoueMessage();


        TextView getRegisterTitle();

        TextView getCountryArea();


        EditText getPhone();

        EditText getCode();

        Button getBtnCode();

        LinearLayout getLayoutPhone();

        LinearLayout getLayoutCode();

        Context getContext();
    }
}
