/*
 * Presenter for the safety box entry page. checkHasUsedInNet posts an empty JSON object to
 * SafetyBoxService.checkSafetyBox. On success it reads hasSafetyBoxCode from the result text and
 * passes it to the view. Failures and finish callbacks do nothing, and start and
 * checkHasUsedInLocal are empty, so the view only hears back after a successful reply.
 */
package com.cm.sjy.ui.safetybox.fragment;

import android.content.Context;

import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.ui.safetybox.SBCon;
import com.cm.sjy.ui.safetybox.SafetyBoxService;
import com.cm.sjy.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SBEmptyFmPresenter implements SBCon.EmptyPresenter {
    /**
     * Holds the last value read; it starts false and is kept when a later reply cannot be parsed.
     */
    boolean hasSafetyBoxCode = false;
    SBCon.EmptyView view;
    Context context;

    SBEmptyFmPresenter (SBCon.EmptyView view) {
        this.view = view;
    }

    @Override
    public void start() {
    }


    @Override
    public void checkHasUsedInLocal() {
    }

    @Override
    public void checkHasUsedInNet() {
        SafetyBoxService.getInstance ().checkSafetyBox (new JSONObject (), new WXJHttpBaseInter () {
            @Override
            public void onHttpBaseSuccess(int resultCode, String wxjMessage, String result) throws JSONException {
                try {
                    final JSONObject json = new JSONObject (result);
                    // optBoolean gives false when the key is missing, so a reply without it
                    // reports the box as not opened.
                    hasSafetyBoxCode = json.optBoolean ("hasSafetyBoxCode");
                } catch (Exception e) {
                    LogUtils.e (e.toString ());
                }
                // This sits outside the try so the view gets an answer even when result is not
                // valid JSON; in that case it receives the previous value.
                view.satetyBoxIsOpen (hasSafetyBoxCode);
            }

            @Override
            public void onFailure (StateException stateException, String result) {
            }

            @Override
            public void onFinish () {
            }
        });
    }
}
