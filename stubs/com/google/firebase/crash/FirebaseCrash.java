// Plain stand-in for the crash-reporting service (not rebuilt): logs what it would send.
package com.google.firebase.crash;

public class FirebaseCrash {

    public static void report(Throwable t) {
        // Only logs locally, unlike Firebase, which uploads a non-fatal report.
        android.util.Log.e("FirebaseCrash", "report", t);
    }
}
