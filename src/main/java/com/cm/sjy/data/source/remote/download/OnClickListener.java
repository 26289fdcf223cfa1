/*
 * Click callback that receives a Context.
 */
package com.cm.sjy.data.source.remote.download;

import android.content.Context;

public interface OnClickListener {
    void onClick(Context context);
}
