/*
 * Holds the process-wide application instance that screens and helpers reach through
 * getApplicationInstance. It registers the connectivity receiver at start and forwards listener
 * changes to it. A music service helper is created lazily and wraps calls to the music service so
 * they are skipped, stored for later or answered with a default while the service is not
 * available. The IP country is only held here for whoever sets and reads it.
 */
package com.mp3.music.player.invenio;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mp3.music.player.invenio.a.billing.BillingHelper;
import com.mp3.music.player.invenio.musicplayer.player.AudioOutputHandler;
import com.mp3.music.player.invenio.musicplayer.player.audioeffects.AudioEffects;
import com.mp3.music.player.invenio.preferences.ApplicationPrefrences;
import com.mp3.music.player.invenio.web.downloader.Custom_CBReceiver;

public class RingtoneApplication extends AbstractApplication {
    /**
     * Null until initInstance runs, so any code that reads it earlier gets null.
     */
    private static RingtoneApplication instance;

    private MusicServiceHelper musicServiceHelper;
    private final Custom_CBReceiver connectivityReceiver = new Custom_CBReceiver();
    private String ipCountry;

    public static RingtoneApplication getApplicationInstance() {
        return instance;
    }

    @Override
    protected void initInstance() {
        instance = this;
    }

    @Override
    protected AbstractApplication getInstance() {
        return this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered after the base class's onCreate, and nothing here unregisters it; listeners
        // added later through addConnectivityListener receive its events.
        connectivityReceiver.register(this);
    }

    @Override
    protected void createMusicServiceHelper() {
        // Created on first request; later calls return the same object.
        if (musicServiceHelper == null)
            musicServiceHelper = new MusicServiceHelper();
    }

    @Override
    public MusicServiceHelper getMusicServiceHelper() {
        createMusicServiceHelper();
        return musicServiceHelper;
    }

    public void launchBillingFlow(HasAdvertisingActivity activity) {
        new BillingHelper().launchBillingFlow(activity);
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // False when the system gives no connectivity service or reports no active network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public String getIpCountry() {
        return ipCountry;
    }

    public void setIpCountry(String ipCountry) {
        this.ipCountry = ipCountry;
    }

    public long getFirstInstallDate() {
        return ApplicationPrefrences.getInstance().getInstallTime();
    }

    public long getSessionStartDate() {
        // The session begins at the application object's creation time, as the base class records
        // it.
        return getCreatedTime();
    }

    public void setupInstallDate(Context context) {
        // Stores the current time, replacing any earlier value.
        ApplicationPrefrences.getInstance().putInstallTime(System.currentTimeMillis());
    }

    public void addConnectivityListener(Custom_CBReceiver.ConnectivityOrNotificationEvent listener) {
        connectivityReceiver.addListener(listener);
    }

    public void removeConnectivityListener(Custom_CBReceiver.ConnectivityOrNotificationEvent listener) {
        connectivityReceiver.removeListener(listener);
    }

    /**
     * An inner class, so each helper belongs to the application object; musicService and
     * modeMusicWhenServiceAvailable come from AbstractMusicServiceHelper.
     */
    public class MusicServiceHelper extends AbstractMusicServiceHelper {

        public void cancelPreparationThread() {
            if (musicService != null)
                musicService.cancelProcessMedia();
        }

        public void setMusicMode(int mode) {
            // Without a service the mode is stored in modeMusicWhenServiceAvailable rather than
            // dropped.
            if (musicService != null)
                musicService.setMode(mode);
            else
                modeMusicWhenServiceAvailable = mode;
        }

        public AudioEffects getAudioEffects() {
            // Null while the service is not initialized, so callers must check; the output handler
            // below works the same way.
            return serviceIsInitialized() ? musicService.getAudioEffects() : null;
        }

        public AudioOutputHandler getAudioOutputHanlder() {
            return serviceIsInitialized() ? musicService.getAudioOutputHanlder() : null;
        }

        public void setTimerToSleep(long timeForSleep) {
            // Silently ignored while the service is not initialized, as are the cancel, seek and
            // preset calls below.
            if (serviceIsInitialized())
                musicService.setTimerForSleep(timeForSleep);
        }

        public void cancelTimerForSleep() {
            if (serviceIsInitialized())
                musicService.cancelTimerForSleep();
        }

        public void seek(int positionMs) {
            if (serviceIsInitialized())
                musicService.seek(positionMs);
        }

        /** How much of a streamed track is buffered, in percent; -1 for other tracks. */
        public int getBufferPercent() {
            return serviceIsInitialized() ? musicService.getBufferPercent() : -1;
        }

        @Override
        public int getMode() {
            // Falls back to the base helper's value while the service is not ready.
            return serviceIsInitialized() ? musicService.getMode() : super.getMode();
        }

        @Override
        public void setPresetForAudioOutputType(int type, String presetName) {
            if (serviceIsInitialized())
                musicService.setPresetForAudioOutputType(type, presetName);
        }
    }
}
