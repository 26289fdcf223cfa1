/*
 * Storage kinds coded as the strings "0" to "3", not as integers.
 */
package com.cm.sjy.protocol;

public interface StorageType {
	String NORMAL = "0";
	String USB = "1";
	String YP$360 = "2";
	String YP$Baidu = "3";
}
