package com.tordarel.pyp.http.bean;

/**
 * What ResultChecker reads of every reply.
 */
public interface IHttpResult {

    int getCode();

    String getMessage();
}
