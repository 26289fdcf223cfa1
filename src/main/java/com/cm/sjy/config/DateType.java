/*
 * Int codes 1 and 2 for choosing the sort time field.
 */
package com.cm.sjy.config;

public interface DateType {
	int SORT_LASTMODIFIED = 1;
	int SORT_CREATE_TIME = 2;
}
