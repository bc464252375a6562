/*
 * Stand-in for the keep-alive library's notification config, handed to the ad SDK.
 */
package net.keep;

public class NotificationConfig {
    private String title;
    private String channelId;

    public static Builder builder() {
        return new Builder();
    }

    public String getTitle() {
        return title;
    }

    public String getChannelId() {
        return channelId;
    }

    public static class Builder {
        private final NotificationConfig config = new NotificationConfig();

        public Builder title(String title) {
            config.title = title;
            return this;
        }

        /** The keep-alive notification itself is the real SDK's; the stand-in posts none. */
        public Builder content(String content) {
            return this;
        }

        public Builder icon(int icon) {
            return this;
        }

        public Builder channelId(String channelId) {
            config.channelId = channelId;
            return this;
        }

        public Builder launchActivityClass(Class<?> launchActivityClass) {
            return this;
        }

        public NotificationConfig build() {
            return config;
        }
    }
}
