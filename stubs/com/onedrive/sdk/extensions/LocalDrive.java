/*
 * Stand-in for the OneDrive Android SDK, which no registry serves: a folder on this device stands
 * for the drive (an item's id is its path below that folder), and signing in is a plain
 * stand-in that signs in. Callbacks arrive later, on another thread, as with the SDK.
 */
package com.onedrive.sdk.extensions;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/** The folder that stands for the drive, and the sign-in state of its account. */
public final class LocalDrive {
    private static Context context;

    private LocalDrive() {
    }

    public static void setContext(Context activity) {
        if (activity != null) {
            context = activity.getApplicationContext();
        }
    }

    public static File root() {
        return context.getDir("onedrive_cloud", Context.MODE_PRIVATE);
    }

    private static SharedPreferences account() {
        return context.getSharedPreferences("onedrive_account", Context.MODE_PRIVATE);
    }

    public static boolean isSignedIn() {
        return context != null && account().getBoolean("signed_in", false);
    }

    public static void setSignedIn(boolean signedIn) {
        account().edit().putBoolean("signed_in", signedIn).commit();
    }

    public static void later(Runnable runnable) {
        new Thread(runnable, "OneDrive").start();
    }
}
