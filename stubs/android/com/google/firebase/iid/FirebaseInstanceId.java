/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceId of Firebase, which no registry serves
 * here; the README names it among the stand-ins.
 * getToken() is this install's push registration token. With no push service to register with,
 * the stand-in makes a random one the first time it is asked and keeps it for the process.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;
    private String token;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * Never null here; Firebase's getToken() may return null.
     */
    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "")
                    + ":" + UUID.randomUUID().toString().replace("-", "");
        }
        return token;
    }
}
