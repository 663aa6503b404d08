/*
 * Holds one public static, non-final string code that any class can reassign.
 */
package com.calnemex.rh.zhijianapplication;

public class ContactApi {
    public static String QKCODE = "YOUR_QKCODE";
}
