/*
 * Stand-in for the OneDrive Android SDK, which no registry serves: a folder on this device stands
 * for the drive (an item's id is its path below that folder), and signing in is a plain
 * stand-in that signs in. Callbacks arrive later, on another thread, as with the SDK.
 */
package com.onedrive.sdk.core;

import com.onedrive.sdk.authentication.IAuthenticator;
import com.onedrive.sdk.concurrency.IExecutors;
import com.onedrive.sdk.http.DefaultHttpProvider;
import com.onedrive.sdk.http.IHttpProvider;
import com.onedrive.sdk.logger.ILogger;
import com.onedrive.sdk.serializer.ISerializer;

public class DefaultClientConfig implements IClientConfig {
    private final IAuthenticator authenticator;
    private final IExecutors executors = new IExecutors() {
    };
    private final ISerializer serializer = new ISerializer() {
    };
    private final ILogger logger = new ILogger() {
    };
    private final IHttpProvider httpProvider;

    private DefaultClientConfig(IAuthenticator authenticator) {
        this.authenticator = authenticator;
        // The executors, serializer and logger are empty objects that do nothing, unlike the SDK's
        // working defaults.
        this.httpProvider = new DefaultHttpProvider(serializer, null, executors, logger);
    }

    public static IClientConfig createWithAuthenticator(IAuthenticator authenticator) {
        return new DefaultClientConfig(authenticator);
    }

    @Override
    public IAuthenticator getAuthenticator() {
        return authenticator;
    }

    @Override
    public IHttpProvider getHttpProvider() {
        return httpProvider;
    }

    @Override
    public IExecutors getExecutors() {
        return executors;
    }

    @Override
    public ISerializer getSerializer() {
        return serializer;
    }

    @Override
    public ILogger getLogger() {
        return logger;
    }
}
