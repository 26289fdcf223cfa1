/*
 * Carries one int refresh type, stored in mRefreshType by its constructor.
 */
package com.cm.sjy.event.page;

public class RefreshPageEvent {

    public int mRefreshType;


    public RefreshPageEvent(int refreshType) {
        this.mRefreshType = refreshType;

    }

}
