package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication, a sign-in service that can't be had here. The signed-in
 * account's email is the system property "firebase.email"; with none set there is no current user.
 */
public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        String email = System.getProperty("firebase.email");
        return email == null ? null : new FirebaseUser(email);
    }
}
