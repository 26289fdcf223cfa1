/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.cm.sjy.ui.openedition.taocan;

public class TaoCanTimeOutToMessage {
}
