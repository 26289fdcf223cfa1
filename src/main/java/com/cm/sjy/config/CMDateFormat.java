/*
 * Holds one shared yyyyMMdd-style formatter, built once from a string resource using the locale at
 * initialization.
 */
package com.cm.sjy.config;

import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public interface CMDateFormat {

	DateFormat YYYY_MM_DD = new SimpleDateFormat(MethodUtils.getString(R.string.format_yyyyMMdd), Locale.getDefault());
}
