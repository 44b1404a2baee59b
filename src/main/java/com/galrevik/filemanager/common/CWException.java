/*
 * Runtime exception that carries an optional numeric code and a message; once set, the message
 * replaces the one given to the constructor. findStackException walks a cause chain to find one.
 */
package com.galrevik.filemanager.common;

public class CWException extends RuntimeException {
	private static final long serialVersionUID = -7034897190745766930L;

	private int code;
	private String message;

	public CWException() {
		super();
	}

	public CWException(String message) {
		super(message);
	}

	public CWException(String message, Throwable cause) {
		super(message, cause);
	}

	public CWException(Throwable cause) {
		super(cause);
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	@Override
	public String getMessage() {
		return (message == null) ? super.getMessage() : message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * <pre>
	 * 1.解析异常链时是从外到内的，逐层查看原因，直到找到CWException；找不到则返回null。
	 * 2.传入null或空指针异常时，返回一个空指针错误的CWException。
	 * </pre>
	 */
	public static CWException findStackException(Throwable e) {

		// Checked at every level of the recursion, so a NullPointerException anywhere in the chain
		// wins. For example, an IOException caused by an NPE yields a new CWException.
		if (e == null || e instanceof NullPointerException) {
			return new CWException("空指针错误");
		}
		if (e instanceof CWException) {
			return (CWException) e;
		}
		Throwable ex = e.getCause();
		if (ex == null) {
			return null;
		}
		return findStackException(ex);
	}

}
