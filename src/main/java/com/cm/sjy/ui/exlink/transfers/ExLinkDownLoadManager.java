/*
 * Class with no fields or methods.
 */
package com.cm.sjy.ui.exlink.transfers;

public class ExLinkDownLoadManager {
}
