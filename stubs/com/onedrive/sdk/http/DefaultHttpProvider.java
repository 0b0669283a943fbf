/*
 * Stand-in for the OneDrive Android SDK, which no registry serves: a folder on this device stands
 * for the drive (an item's id is its path below that folder), and signing in is a plain
 * stand-in that signs in. Callbacks arrive later, on another thread, as with the SDK.
 */
package com.onedrive.sdk.http;

import com.onedrive.sdk.concurrency.IExecutors;
import com.onedrive.sdk.logger.ILogger;
import com.onedrive.sdk.serializer.ISerializer;

/** The local drive needs no HTTP. */
public class DefaultHttpProvider implements IHttpProvider {
    /**
     * Every argument is ignored here, unlike the SDK's provider, which sends the requests.
     */
    public DefaultHttpProvider(ISerializer serializer, IRequestInterceptor interceptor,
                               IExecutors executors, ILogger logger) {
    }
}
