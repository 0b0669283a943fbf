/*
 * Stand-in for the OneDrive Android SDK, which no registry serves: a folder on this device stands
 * for the drive (an item's id is its path below that folder), and signing in is a plain
 * stand-in that signs in. Callbacks arrive later, on another thread, as with the SDK.
 */
package com.onedrive.sdk.authentication;

import android.app.Activity;

import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.concurrency.IExecutors;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.LocalDrive;
import com.onedrive.sdk.http.IHttpProvider;
import com.onedrive.sdk.logger.ILogger;

public abstract class MSAAuthenticator implements IAuthenticator {
    private static final IAccountInfo ACCOUNT = new IAccountInfo() {
    };

    public abstract String getClientId();

    public abstract String[] getScopes();

    public void init(IExecutors executors, IHttpProvider httpProvider, Activity activity, ILogger logger) {
        // Only the context is kept. The executors, HTTP provider and logger are ignored.
        LocalDrive.setContext(activity);
    }

    /** Signs in at once as the local account. */
    public void login(String emailHint, ICallback<IAccountInfo> callback) {
        // The email hint is ignored and no sign-in screen appears.
        LocalDrive.later(() -> {
            LocalDrive.setSignedIn(true);
            callback.success(ACCOUNT);
        });
    }

    /** Succeeds only while the local account stays signed in. */
    public void loginSilent(ICallback<IAccountInfo> callback) {
        LocalDrive.later(() -> {
            if (LocalDrive.isSignedIn()) {
                callback.success(ACCOUNT);
            } else {
                callback.failure(new ClientException("not signed in", null));
            }
        });
    }

    public void logout(ICallback<Void> callback) {
        LocalDrive.later(() -> {
            LocalDrive.setSignedIn(false);
            callback.success(null);
        });
    }
}
