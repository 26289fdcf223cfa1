/*
 * Defines the view–presenter contract for the registration screen. View hands the presenter the
 * screen's raw widgets, context and mode flags, so the presenter reads input and toggles layouts
 * itself rather than receiving plain values. Presenter is the set of actions the view forwards,
 * such as sending a code, moving to the next step or finishing. RegisterFragment implements View,
 * and each of its factory methods pairs it with a RegisterPresenter.
 */
package com.cm.sjy.ui.newuser.register;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.sjy.base.BasePresenter;
import com.cm.sjy.base.BaseView;
import com.cm.sjy.event.IndentityEvent;

public interface Register {

     interface View extends BaseView<Presenter>{


        EditText getPhone();

        EditText getPwd();

        EditText getConfirmPwd();

        EditText getCode();

        Button getSendCode();

        TextView getProtocol();

        Button getBtnRegister();

        ImageView getImageShowPwd();
        TextView getRegisterTitle();

        Context getContext();


        LinearLayout getLayoutContent();

        LinearLayout getLayoueMessage();

        TextView getMessageTitle();

        TextView getMessage();


        Button getMessageCancelBtn();


        Button getMessageBtn();

        LinearLayout getLayoutPhone();

        LinearLayout getLayoutPwd();

        LinearLayout getLayoutCode();


        TextView getCountryArea();


        /**
         * RegisterFragment answers true only when a unionId is present and moreBind is false.
         */
        boolean isNewWxBind();

        LinearLayout getLayoutInviteCode();


        EditText getInviteCode();

        void finish();


        LinearLayout getLayoutTxtProtocol();

        LinearLayout getLayoutPrivaceProtocol();
    }

    interface Presenter extends BasePresenter{

        void showPwd();

        void register();

        /**
         * RegisterFragment passes true from the send-code button.
         */
        void getCode(boolean isRepeat);


        void onDestory();

        void next();

        void messgeOK();

        void finish();

        void valiIndentify(IndentityEvent event);

        void showProtocol();

        void showPrivacyPolicy();
    }


}
