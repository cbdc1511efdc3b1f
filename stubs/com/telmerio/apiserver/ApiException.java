// Stand-in for the app's API server (which can't be had here): a refused request.
package com.telmerio.apiserver;

/** Thrown by an endpoint; the server answers {"code":code,"error":message}. */
public class ApiException extends RuntimeException {
    public final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ApiException(String message) {
        this(400, message);
    }
}
