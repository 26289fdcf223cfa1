/*
 * Stand-in for codebutler's android-websockets WebSocketClient (not served here). The app only
 * declares unused fields of this type, so the class is empty.
 */
package codebutler.android_websockets;

public class WebSocketClient {
}
