// Stand-in for the app's API server (which can't be had here): one action of the stand-in server.
package com.telmerio.apiserver;

/** Answers one API POST; the result becomes "data" of {"code":200,"data":...}. */
public interface Endpoint {
    Object handle(Request r);
}
