/*
 * Stand-in for the JPush SDK. A device is registered, and gets its registration id, only when
 * register is called; the stand-in delivers no messages.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class JPushInterface {

    public interface RegisterCallback {
        void onRegister(String registrationId);
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    /** The id is made on the first registration and kept; the callback comes on the main thread. */
    public static void register(Context context, RegisterCallback callback) {
        SharedPreferences sp = context.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
        String id = sp.getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 18);
            sp.edit().putString("registration_id", id).apply();
        }
        String registrationId = id;
        new Handler(Looper.getMainLooper()).post(() -> callback.onRegister(registrationId));
    }
}
