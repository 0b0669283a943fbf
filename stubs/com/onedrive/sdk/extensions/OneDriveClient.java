/*
 * Stand-in for the OneDrive Android SDK, which no registry serves: a folder on this device stands
 * for the drive (an item's id is its path below that folder), and signing in is a plain
 * stand-in that signs in. Callbacks arrive later, on another thread, as with the SDK.
 */
package com.onedrive.sdk.extensions;

import android.app.Activity;

import com.onedrive.sdk.authentication.IAuthenticator;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.IClientConfig;
import com.onedrive.sdk.http.IHttpProvider;

import java.io.File;

public class OneDriveClient implements IOneDriveClient {
    private final File root;

    OneDriveClient(File root) {
        this.root = root;
    }

    @Override
    public DriveRequestBuilder getDrive() {
        return new DriveRequestBuilder(root);
    }

    public static class Builder {
        /**
         * Ignored here, as are httpProvider and fromConfig; the SDK builder uses them to sign in
         * and reach the service.
         */
        public Builder authenticator(IAuthenticator authenticator) {
            return this;
        }

        public Builder httpProvider(IHttpProvider httpProvider) {
            return this;
        }

        public Builder fromConfig(IClientConfig config) {
            return this;
        }

        /** Uses the signed-in account; with an activity, signs in first where needed. */
        public void loginAndBuildClient(Activity activity, ICallback<IOneDriveClient> callback) {
            LocalDrive.setContext(activity);
            LocalDrive.later(() -> {
                if (!LocalDrive.isSignedIn() && activity != null) {
                    // Signs in with no prompt here, where the SDK shows its sign-in screen.
                    LocalDrive.setSignedIn(true);
                }
                if (LocalDrive.isSignedIn()) {
                    callback.success(new OneDriveClient(LocalDrive.root()));
                } else {
                    callback.failure(new ClientException("not signed in", null));
                }
            });
        }
    }
}
