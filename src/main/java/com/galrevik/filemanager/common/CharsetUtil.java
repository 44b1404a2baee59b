/*
 * Turns raw bytes into a String using the charset reported by the native detector. It falls back
 * to the platform default when no charset is found or the named charset is not supported.
 */
package com.galrevik.filemanager.common;

import com.galrevik.filemanager.nativeinterface.NativeUtils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class CharsetUtil {

	/**
	 * 自动侦探字符编码，进行解析
	 * 
	 * @param bBuffer
	 * @return
	 */
	public static String getStringWithAutoDecision(byte[] bBuffer) {
		NativeUtils.CharsetDetector charsetDetector = new NativeUtils.CharsetDetector(bBuffer);
		String strCharset = charsetDetector.getCharset();
		String ret;
		try {
			if (CommonStaticMethods.isEmptyStr(strCharset)) {
				ret = new String(bBuffer, Charset.defaultCharset());
			} else {
				ret = new String(bBuffer, strCharset);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			ret = new String(bBuffer, Charset.defaultCharset());
		}
		return ret;
	}
}
