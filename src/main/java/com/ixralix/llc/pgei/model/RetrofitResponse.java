/*
 * Holds a message and an error flag, set together by the constructor.
 */
package com.ixralix.llc.pgei.model;

public class RetrofitResponse {

    public String msg;
    public boolean error;

    public RetrofitResponse(String msg, boolean error) {
        this.msg = msg;
        this.error = error;
    }
}
