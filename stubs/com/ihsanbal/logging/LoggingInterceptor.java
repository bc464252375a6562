/*
 * Stand-in for the LoggingInterceptor library: hands the logging on to okhttp's
 * HttpLoggingInterceptor, writing to logcat under the given tag and priority.
 */
package com.ihsanbal.logging;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class LoggingInterceptor implements Interceptor {

    private final HttpLoggingInterceptor delegate;

    private LoggingInterceptor(Builder builder) {
        // Log lines come out in okhttp's HttpLoggingInterceptor format, one logcat call per line,
        // not in the LoggingInterceptor library's own boxed layout.
        delegate = new HttpLoggingInterceptor(message -> Log.println(builder.priority, builder.tag, message));
        delegate.setLevel(builder.loggable ? HttpLoggingInterceptor.Level.valueOf(builder.level.name())
                : HttpLoggingInterceptor.Level.NONE);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return delegate.intercept(chain);
    }

    public static class Builder {
        private String tag = "LoggingI";
        private boolean loggable = true;
        private Level level = Level.BASIC;
        private int priority = Log.INFO;

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder loggable(boolean loggable) {
            this.loggable = loggable;
            return this;
        }

        public Builder setLevel(Level level) {
            this.level = level;
            return this;
        }

        public Builder log(int priority) {
            this.priority = priority;
            return this;
        }

        public LoggingInterceptor build() {
            return new LoggingInterceptor(this);
        }
    }
}
