/*
 * Builds the "&imei=" suffix that HYSDK appends to each report; a null device id becomes the text
 * "null".
 */
package com.hy.h5game.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class GetSystemInfoUtil {
    public static String getIMEI(Context context) {
        try {
            return "&imei=" + ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            return "";
        }
    }
}
