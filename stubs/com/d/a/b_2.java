// Stand-in for the rate-dialog library called under these names (not served): asks for a rating once the days
// since the first launch and the launches reach the configured ones, until stopped.
package com.d.a;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;

public class b_2 {

    public interface a_2 {
        void a(); // yes

        void b(); // no

        void c(); // later
    }

    public static class b_3 {
        final int days, launches;
        int message;

        public b_3(int days, int launches) {
            this.days = days;
            this.launches = launches;
        }

        public void a(int messageRes) {
            message = messageRes;
        }
    }

    private static a_2 callback;
    private static b_3 config;

    public static void a(a_2 c) {
        callback = c;
    }

    public static void a(b_3 c) {
        config = c;
    }

    public static void b(Context context) {
        SharedPreferences p = context.getSharedPreferences("rate_dialog", Context.MODE_PRIVATE);
        p.edit().putInt("launches", p.getInt("launches", 0) + 1).putLong("first", p.getLong("first", System.currentTimeMillis())).commit();
    }

    public static void c(final Context context) {
        SharedPreferences p = context.getSharedPreferences("rate_dialog", Context.MODE_PRIVATE);
        if (p.getBoolean("stopped", false) || p.getInt("launches", 0) < config.launches
                || System.currentTimeMillis() - p.getLong("first", 0) < config.days * DateUtils.DAY_IN_MILLIS) return;
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                    callback.a();
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    callback.b();
                } else {
                    callback.c();
                }
            }
        };
        new AlertDialog.Builder(context).setMessage(config.message).setPositiveButton("Rate It Now", answer)
                .setNegativeButton("No, Thanks", answer).setNeutralButton("Remind Me Later", answer).show();
    }

    public static void e(Context context) {
        context.getSharedPreferences("rate_dialog", Context.MODE_PRIVATE).edit().putBoolean("stopped", true).commit();
    }
}
