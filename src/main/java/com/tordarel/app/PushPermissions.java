/*
 * Builds the custom permission names the app declares. Most are BuildConfig.APP_PACKAGE with a
 * fixed suffix, so each name is unique to this package; the nested Names class holds only these
 * constants.
 */
package com.tordarel.app;

/**
 * 应用声明的自定义权限名
 */
public final class PushPermissions {

    public static final class Names {
        // App 级通用推送权限
        public static final String PUSH_MESSAGE_PERMISSION = BuildConfig.APP_PACKAGE + ".push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE_PERMISSION = BuildConfig.APP_PACKAGE + ".permission.MIPUSH_RECEIVE";
        public static final String C2D_MESSAGE_PERMISSION = BuildConfig.APP_PACKAGE + ".permission.C2D_MESSAGE";

        public static final String PROCESS_PUSH_MSG_PERMISSION = BuildConfig.APP_PACKAGE + ".permission.PROCESS_PUSH_MSG";
        public static final String PUSH_PROVIDER_PERMISSION = BuildConfig.APP_PACKAGE + ".permission.PUSH_PROVIDER";
        public static final String PUSH_WRITE_PROVIDER_PERMISSION = BuildConfig.APP_PACKAGE + ".permission.PUSH_WRITE_PROVIDER";

        // 极光/个推 等 SDK 相关
        public static final String JPUSH_MESSAGE_PERMISSION = BuildConfig.APP_PACKAGE + ".permission.JPUSH_MESSAGE";
        /**
         * Unlike its neighbours, this one puts a fixed prefix before the package name instead of a
         * suffix after it.
         */
        public static final String GETUI_SERVICE_PERMISSION = "getui.permission.GetuiService." + BuildConfig.APP_PACKAGE;

        /**
         * A fixed string with no package part, so it is the same in every app that uses it.
         */
        public static final String DAEMON_BROADCAST_PERMISSION = "DAEMON_INTERNAL_BROADCAST_PERMISSIONS";
        public static final String TT_PANGOLIN_PERMISSION = BuildConfig.APP_PACKAGE + ".openadsdk.permission.TT_PANGOLIN";
        public static final String KW_SDK_BROADCAST_PERMISSION = BuildConfig.APP_PACKAGE + ".permission.KW_SDK_BROADCAST";
    }
}
