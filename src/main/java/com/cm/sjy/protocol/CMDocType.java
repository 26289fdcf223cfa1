/*
 * String constants naming document categories, plus one value meaning all categories.
 */
package com.cm.sjy.protocol;

public interface CMDocType {
	String DOC = "DOC";
	String PDF = "PDF";
	String PPT = "PPT";
	String XLS = "XLS";
	String EBOOK = "电子书";
	String ZIP = "压缩包";
	String OTHER = "其他";
	String ALL = "全部";
}
