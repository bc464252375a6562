/*
 * A generic reply wrapper: code and message are read through IHttpResult, and data holds the
 * payload typed by T.
 */
package com.tordarel.pyp.http.bean;

/**
 * The server's reply: {"code":0,"message":"...","data":{...}}.
 */
public class HttpResult<T> implements IHttpResult {

    private int code;
    private String message;
    private T data;

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
