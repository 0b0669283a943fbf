package com.mp3.music.player.invenio.backup.servers;

import com.onedrive.sdk.concurrency.IExecutors;
import com.onedrive.sdk.http.DefaultHttpProvider;
import com.onedrive.sdk.http.IRequestInterceptor;
import com.onedrive.sdk.logger.ILogger;
import com.onedrive.sdk.serializer.ISerializer;

/**
 * OneDrive's HTTP provider as the OneDrive backup builds it.
 */
public class CustomHttpProvider extends DefaultHttpProvider {

    public CustomHttpProvider(ISerializer serializer, IRequestInterceptor interceptor,
                              IExecutors executors, ILogger logger) {
        super(serializer, interceptor, executors, logger);
    }
}
