/*
 * Stand-in for the ad SDK's start parameters and their builder, under the SDK's obfuscated
 * method names. Only the values the stand-in uses are kept; the others (network app ids, channel,
 * request header, launch activity...) serve the real SDK's own services.
 */
package com.xmiles.sceneadsdk.adcore.core;


public class SceneAdParams {

    boolean debug;
    SceneAdSdk.do_ startListener;
    Class<?> logoutHintClass;
    Class<?> statisticsClass;
    UuidCallback uuidCallback;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final SceneAdParams params = new SceneAdParams();

        /** debug */
        public Builder do__17(boolean debug) {
            params.debug = debug;
            return this;
        }

        /** network mode */
        public Builder do__4(int netMode) {
            return this;
        }

        /** ad network app ids, secret and key */
        public Builder for__5(String id) {
            return this;
        }

        public Builder if__5(String id) {
            return this;
        }

        public Builder int__5(String id) {
            return this;
        }

        public Builder return__2(String id) {
            return this;
        }

        public Builder import__2(String id) {
            return this;
        }

        public Builder interface__2(String id) {
            return this;
        }

        public Builder while__2(String id) {
            return this;
        }

        public Builder double__2(String secret) {
            return this;
        }

        public Builder c(String publicKey) {
            return this;
        }

        /** channel */
        public Builder break__2(String channel) {
            return this;
        }

        /** product id */
        public Builder this__2(String productId) {
            return this;
        }

        /** activity channel */
        public Builder void__2(String channel) {
            return this;
        }

        /** version name */
        public Builder const__2(String versionName) {
            return this;
        }

        public Builder if__3(int value) {
            return this;
        }

        /** app name */
        public Builder class__2(String appName) {
            return this;
        }

        public Builder do__8(SceneAdSdk.do_ listener) {
            params.startListener = listener;
            return this;
        }

        /** WeChat app id */
        public Builder final__2(String id) {
            return this;
        }

        /** reward unit name */
        public Builder throw__2(String unit) {
            return this;
        }

        public Builder byte__4(boolean value) {
            return this;
        }

        public Builder char__3(boolean value) {
            return this;
        }

        public Builder new__5(boolean value) {
            return this;
        }

        public Builder break__3(boolean value) {
            return this;
        }

        /** the app's request header */
        public Builder do__11(int_ provider) {
            return this;
        }

        /** shown before an account logout */
        public Builder if__4(Class<?> logoutHint) {
            params.logoutHintClass = logoutHint;
            return this;
        }

        /** the app's launch activity */
        public Builder for__4(Class<?> launchActivity) {
            return this;
        }

        /** receives the SDK's events */
        public Builder do__14(Class<?> statistics) {
            params.statisticsClass = statistics;
            return this;
        }

        public Builder void__3(boolean value) {
            return this;
        }

        public Builder do__6(UuidCallback callback) {
            params.uuidCallback = callback;
            return this;
        }

        public SceneAdParams do__18() {
            return params;
        }
    }
}
