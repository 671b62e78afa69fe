package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase Instance ID: the token is made once and kept for the process.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        // Never null here, unlike Firebase's getToken, which gives null before a token exists.
        return token;
    }
}
