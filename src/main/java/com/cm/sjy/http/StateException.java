/*
 * Exception for request failures that adds an optional numeric code to the message and cause of
 * the xUtils BaseException. Constructors without a code leave it at 0, which getExceptionCode then
 * reports.
 */
package com.cm.sjy.http;

import org.xutils.ex.BaseException;

public class StateException extends BaseException {

	private static final long serialVersionUID = 1L;
	/**
	 * Only the constructors that take a code set this; it is zero otherwise.
	 */
	private long exceptionCode;
	
	public StateException() {
		super();
	}

	public StateException(String detailMessage) {
		super(detailMessage);
	}

	public StateException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public StateException(Throwable throwable) {
		super(throwable);
	}
	
	public  StateException(long code) {
		super();
		this.exceptionCode = code;
	}
	
	public StateException(long code, String detailMessage) {
		super(detailMessage);
		this.exceptionCode = code;
	}

	public StateException(long code, String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
		this.exceptionCode = code;
	}

	public StateException(long code, Throwable throwable) {
		super(throwable);
		this.exceptionCode = code;
	}
	
	public long getExceptionCode(){
		return exceptionCode;
	}
	
}
