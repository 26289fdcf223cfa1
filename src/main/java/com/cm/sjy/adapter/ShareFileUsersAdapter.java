/*
 * A UsersESAdapter started with no data whose edit-visible id list is empty.
 */
package com.cm.sjy.adapter;

public class ShareFileUsersAdapter extends UsersESAdapter {

    public ShareFileUsersAdapter() {
        super(null);
    }

    @Override
    protected int[] getViewIdsEditVisible() {
        return new int[0];
    }

}
