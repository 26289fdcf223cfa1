/*
 * Stand-in for the China Unicom one-tap login SDK's custom view click callback (no registry serves
 * the SDK).
 */
package com.sdk.base.api;

import android.view.View;

import com.sdk.mobile.handler.UiHandler;

public interface OnCustomViewListener {
    void onClick(View view, UiHandler handler);
}
