/*
 * EventBus message carrying a history query to SearchFragment for searching.
 */
package com.cm.sjy.ui.remote.search;

public class SearchEvent {
    public String query;

    public SearchEvent(String query) {
        this.query = query;
    }
}
