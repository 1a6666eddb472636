/*
 * Wraps android.util.Log so each message gets a tag naming the calling class, method and source
 * line, read from the current stack trace; a prefix set with setCustomTagPrefix goes before it.
 */
package com.tech.util;

import android.text.TextUtils;
import android.util.Log;

/**
 * Log output with a tag of the form "prefix:Class.method(L:line)", taken from the caller.
 */
public class LogUtil {
    private static String m_strCustomTagPrefix = "";

    public static void setCustomTagPrefix(String strPrefix) {
        m_strCustomTagPrefix = (strPrefix == null) ? "" : strPrefix;
    }

    public static void d(String strContent) {
        // String.valueOf turns a null message into the text "null" instead of passing null on to
        // Log.
        Log.d(generateTag(), String.valueOf(strContent));
    }

    public static void e(String strContent) {
        Log.e(generateTag(), String.valueOf(strContent));
    }

    public static void i(String strContent) {
        Log.i(generateTag(), String.valueOf(strContent));
    }

    private static String generateTag() {
        StackTraceElement[] aElements = new Throwable().getStackTrace();
        // [0] generateTag, [1] d/e/i, [2] the caller
        String strTag = "";
        // With fewer than three stack frames the tag stays empty.
        if (aElements.length > 2) {
            StackTraceElement caller = aElements[2];
            String strClassName = caller.getClassName();
            // Keeps only the simple class name, e.g. "com.tech.xml.XmlDevice" becomes "XmlDevice";
            // a nested class keeps its "$" part.
            strClassName = strClassName.substring(strClassName.lastIndexOf('.') + 1);
            strTag = strClassName + "." + caller.getMethodName() + "(L:" + caller.getLineNumber() + ")";
        }
        return TextUtils.isEmpty(m_strCustomTagPrefix) ? strTag : m_strCustomTagPrefix + ":" + strTag;
    }
}
