/*
 * Stand-in for the LoggingInterceptor library's levels.
 */
package com.ihsanbal.logging;

public enum Level {
    NONE, BASIC, HEADERS, BODY
}
