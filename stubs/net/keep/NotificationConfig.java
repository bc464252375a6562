/*
 * Stand-in for the keep-alive library's notification config, handed to the ad SDK.
 */
package net.keep;

public class NotificationConfig {
    private String title;
    private String content;
    private int icon;
    private String channelId;
    private Class<?> launchActivityClass;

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

        public Builder content(String content) {
            config.content = content;
            return this;
        }

        public Builder icon(int icon) {
            config.icon = icon;
            return this;
        }

        public Builder channelId(String channelId) {
            config.channelId = channelId;
            return this;
        }

        public Builder launchActivityClass(Class<?> launchActivityClass) {
            config.launchActivityClass = launchActivityClass;
            return this;
        }

        public NotificationConfig build() {
            return config;
        }
    }
}
