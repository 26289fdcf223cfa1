/*
 * Empty EventBus signal telling SearchFragment the search type changed.
 */
package com.cm.sjy.ui.remote.search;

public class SwitchFilterEvent {
}
