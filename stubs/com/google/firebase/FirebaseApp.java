// Plain stand-in for the crash-reporting service's set-up (not rebuilt).
package com.google.firebase;

public class FirebaseApp {

    /**
     * Does nothing and returns void, unlike Firebase, which sets up and returns the default app.
     */
    public static void initializeApp(android.content.Context context) {
    }
}
