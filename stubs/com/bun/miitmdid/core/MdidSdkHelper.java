/*
 * Stand-in for the OAID (MIIT device id) SDK. By default the device does not support OAID; only a
 * test's own call (setTestOaid) makes it support one.
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class MdidSdkHelper {

    public static final int RESULT_OK = 0;
    public static final int RESULT_DEVICE_NOT_SUPPORTED = 1;

    private static String testOaid;

    public static void setTestOaid(String oaid) {
        testOaid = oaid;
    }

    public static int InitSdk(Context context, boolean logOn, IIdentifierListener listener) {
        final String oaid = testOaid;
        listener.OnSupport(oaid != null, new IdSupplier() {
            @Override
            public boolean isSupported() {
                return oaid != null;
            }

            @Override
            public String getOAID() {
                return oaid;
            }
        });
        return oaid != null ? RESULT_OK : RESULT_DEVICE_NOT_SUPPORTED;
    }
}
