/*
 * Stand-in for the China Unicom one-tap login SDK's auth page handle (no registry serves the SDK).
 * Plain stand-in: no auth page is ever shown, so callbacks get none (null).
 */
package com.sdk.mobile.handler;

public class UiHandler {
}
