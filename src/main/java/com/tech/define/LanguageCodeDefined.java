package com.tech.define;

/**
 * 语言定义码
 * 
 * 
 */
public class LanguageCodeDefined {

	/**
	 * 中文
	 */
	public static final int LANGUAGE_CHINA = 0x0804;
	/**
	 * 英文
	 */
	public static final int LANGUAGE_ENGLISH = 0x0809;
	/**
	 * 土耳其
	 */
	public static final int LANGUAGE_TURKISH = 0x041f;
	/**
	 * 泰文
	 */
	public static final int LANGUAGE_THAI = 0x041e;
}
