/*
 * Subclasses the Meizu push receiver from the agoo library without adding or overriding anything.
 */
package com.cm.sjy.push;

import org.android.agoo.mezu.MeizuPushReceiver;

@SuppressWarnings("unused")
public class  MZUmengMsgReceiver extends MeizuPushReceiver {

}
