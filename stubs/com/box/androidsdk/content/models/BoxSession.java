/*
 * Stand-in for the Box Android SDK, which no registry serves: a folder on this device stands for
 * the Box account (folder id "0" is its root, other ids are paths below it), and signing in is a
 * plain stand-in that signs in.
 */
package com.box.androidsdk.content.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.box.androidsdk.content.auth.BoxAuthentication;

import java.io.File;

public class BoxSession {
    private static final String LOGIN = "login";
    private final File root;
    private final SharedPreferences account;
    private BoxAuthentication.AuthListener listener;

    public BoxSession(Context context) {
        root = context.getApplicationContext().getDir("box_cloud", Context.MODE_PRIVATE);
        account = context.getApplicationContext().getSharedPreferences("box_account", Context.MODE_PRIVATE);
    }

    /**
     * Does nothing here; the SDK keeps this flag to hide its sign-in error screens.
     */
    public void suppressAuthErrorUIAfterLogin(boolean suppress) {
    }

    public void setSessionAuthListener(BoxAuthentication.AuthListener listener) {
        this.listener = listener;
    }

    public BoxUser getUser() {
        String login = account.getString(LOGIN, null);
        return login == null ? null : new BoxUser(login);
    }

    public BoxAuthentication.BoxAuthenticationInfo getAuthInfo() {
        return new BoxAuthentication.BoxAuthenticationInfo(account.getString(LOGIN, null));
    }

    /** Signs in at once, on another thread, as the local account. */
    public void authenticate(Context context) {
        // The context is unused here, while the SDK shows its sign-in screen.
        new Thread(() -> {
            account.edit().putString(LOGIN, "local@box").commit();
            if (listener != null) {
                listener.onAuthCreated(getAuthInfo());
            }
        }).start();
    }

    public void logout() {
        new Thread(() -> {
            BoxAuthentication.BoxAuthenticationInfo info = getAuthInfo();
            account.edit().remove(LOGIN).commit();
            if (listener != null) {
                listener.onLoggedOut(info, null);
            }
        }).start();
    }

    public File fileOf(String id) {
        return "0".equals(id) ? root : new File(root, id);
    }

    public String idOf(File file) {
        return file.equals(root) ? "0" : file.getPath().substring(root.getPath().length() + 1);
    }
}
