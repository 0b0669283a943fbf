/*
 * Keeps process-wide state for the app (the registered activity, data loader, player controller
 * view, shared entities, pro flag and color scheme) and owns a helper that binds to MusicService
 * and forwards playback calls to it. Subclasses supply the singleton through
 * initInstance/getInstance and the helper through createMusicServiceHelper/getMusicServiceHelper.
 * Service binding starts in setDataLoaderInstance when storage permission is granted, or later
 * whenever a helper call finds no bound service. onCreate loads native libraries, may wipe every
 * shared-preferences file, applies the theme and starts a background thread that sends debug text
 * and a chunked log file if a marker file exists.
 */
package com.mp3.music.player.invenio;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.util.Base64;

import androidx.multidex.MultiDexApplication;

import com.mp3.music.player.invenio.crypto.ErrorReporter;
import com.mp3.music.player.invenio.musicplayer.AbstractHasPlayerViewActivity;
import com.mp3.music.player.invenio.musicplayer.DataLoaderProgress;
import com.mp3.music.player.invenio.musicplayer.HasMenuItemActivity;
import com.mp3.music.player.invenio.musicplayer.PlayerControllerView;
import com.mp3.music.player.invenio.musicplayer.models.Entity;
import com.mp3.music.player.invenio.musicplayer.models.Track;
import com.mp3.music.player.invenio.musicplayer.services.MusicServiceCallback;
import com.mp3.music.player.invenio.musicplayer.utils.DataLoader;
import com.mp3.music.player.invenio.musicplayer.utils.ListHolder;
import com.mp3.music.player.invenio.preferences.ApplicationPrefrences;
import com.mp3.music.player.invenio.preferences.ColorScheme;
import com.mp3.music.player.invenio.preferences.GlobalPreferences;
import com.mp3.music.player.invenio.utils.LoadLibrary;
import com.mp3.music.player.invenio.utils.Utils;
import com.mp3.music.player.invenio.web.debug.DebugInfoSender;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;

public abstract class AbstractApplication extends MultiDexApplication {
    protected final String LOG_TAG = getClass().getSimpleName();

    /**
     * Runs first in onCreate, so the subclass must make getInstance usable here before anything
     * else needs it.
     */
    protected abstract void initInstance();

    /**
     * Inner (non-static) so it can reach the enclosing application's getInstance,
     * startMusicService and callback set. Every query goes through serviceIsInitialized and
     * returns a fallback (-1, 0, false or null) while unbound.
     */
    public abstract class AbstractMusicServiceHelper {

        /**
         * Set only by musicConnection: null until the first connection and again after a
         * disconnect.
         */
        protected MusicService musicService = null;
        public static final int NO_SONG_SELECTED = -1;

        /**
         * Only the latest request made while unbound survives; it is played and cleared on
         * connection.
         */
        protected Track trackToPlayWhenServiceAvailable = null;
        /**
         * 3 means no pending mode; any other value is pushed to the service via setMode when it
         * connects.
         */
        protected int modeMusicWhenServiceAvailable = 3;

        public final static String CLOSE_NOTIF = "_-cn";
        public final static String PLAY_PREV = "_-pr";
        public final static String PLAY_NEXT = "_-cl";
        public final static String PLAY_PAUSE = "_-ps";

        public AbstractMusicService getMusicService(){
            return musicService;
        }
        //connect to the service
        private ServiceConnection musicConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                MusicService.MusicBinder binder = (MusicService.MusicBinder) service;
                //get service
                musicService = binder.getService();
                if (trackToPlayWhenServiceAvailable != null) {
                    playSong(trackToPlayWhenServiceAvailable);
                    // Cleared after playSong, which now sees a bound service and so does not queue
                    // the track again.
                    trackToPlayWhenServiceAvailable = null;
                }
                if (modeMusicWhenServiceAvailable != 3) {
                    musicService.setMode(modeMusicWhenServiceAvailable);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // The next helper call finds null and rebinds through serviceIsInitialized.
                musicService = null;
            }
        };

        /**
         * BIND_AUTO_CREATE creates the service if it is not running; the app instance is used as
         * the binding context.
         */
        private void bindService(){
            Intent playIntent = new Intent(AbstractApplication.this.getInstance(), MusicService.class);
            AbstractApplication.this.getInstance().bindService(playIntent, musicConnection, Context.BIND_AUTO_CREATE);
        }

        /**
         * True only when bound. When unbound it starts binding as a side effect and returns false,
         * so the first call gets the fallback and later calls get real values once the
         * asynchronous connection arrives; e.g. the first isPlaying() returns false and triggers
         * the bind.
         */
        public boolean serviceIsInitialized(){
            boolean result = musicService == null;
            if (result)
                AbstractApplication.this.startMusicService();

            return !result;
        }

        /**
         * -1 while unbound, the same value as NO_SONG_SELECTED.
         */
        public int getCurrentTrackPosition(Track currentTrack_for_compare) {
            return serviceIsInitialized() ? musicService.getCurrentTrackPosition(currentTrack_for_compare) : -1;
        }

        public ListHolder<? extends Track> getCurrentTrackList(){
            if (serviceIsInitialized())
                return musicService.getCurrentTrackList();
            return null;
        }

        public boolean playNextSong() {
            return serviceIsInitialized() ? musicService.playNext() : false;
        }

        public boolean playPrevSong() {
            return serviceIsInitialized() ? musicService.playPrevious() : false;
        }

        /**
         * Picks one of four start codes for the service: 1 when the current song can't be read, 2
         * to switch from a playing track, 3 to restart the same track, 4 to start a different
         * track while stopped. The same track while playing pauses instead.
         */
        public void playSong(Track track_to_play) {
            if (serviceIsInitialized()) {
                long trackIdForCurrentMediaId;
                // If getSong() returns null or throws, the exception path starts the requested
                // track with code 1 and skips all comparisons.
                try{
                    trackIdForCurrentMediaId = musicService.getSong().getLongId();
                } catch (Exception e){
                    e.printStackTrace();
                    musicService.playSong(1, track_to_play);
                    return;
                }
                if (musicService.isPlaying()) {
                    // Requesting the track that is already playing works as a pause toggle.
                    if (track_to_play.getLongId() == trackIdForCurrentMediaId) {
                        musicService.playerPause();
                        return;
                    } else {
                        musicService.playSong(2, track_to_play);
                    }
                } else if (track_to_play.getLongId() == trackIdForCurrentMediaId) {
                    // Resumes only when the position lies in (0, duration]; e.g. position 0 falls
                    // through to a restart with code 3.
                    if (musicService.getPlaybackPosition() > 0 && musicService.getPlaybackPosition() <= musicService.getDuration()) {
                        musicService.playerStart();
                    } else {
                        musicService.playSong(3, track_to_play);
                    }
                } else {
                    musicService.playSong(4, track_to_play);
                }
            } else {
                // serviceIsInitialized has already started binding; onServiceConnected will play
                // this track.
                trackToPlayWhenServiceAvailable = track_to_play;
            }
        }

        public void playSong() {
            if (serviceIsInitialized()) {
                // Passing the service's own current song makes this a play/pause toggle for it.
                playSong(musicService.getSong());

            }
        }

        public void pausePlayer() {
            // isPlaying repeats the service check itself, so this only pauses when bound and
            // actually playing.
            if (serviceIsInitialized() && isPlaying()) {
                musicService.playerPause();
            }
        }

        public void setEntitySourceForSongList_OR_filteredList(Entity dataSource, Track track, ListHolder list, boolean forceFilter) {
            if (serviceIsInitialized())
                musicService.setEntitySourceForSongList_OR_filteredList(dataSource, track, list, forceFilter);
        }

        public void refreshSongListByEntitySource() {
            if (serviceIsInitialized())
                musicService.refreshSongListByEntitySource();
        }


        public boolean isCurrentSongFromCurrentList() {
            return serviceIsInitialized() ? musicService.isCurrentSongFromCurrentList() : false;
        }

        public Track getSong() {
            return serviceIsInitialized() ? musicService.getSong() : null;
        }

        public long getPreparingTrackId() {
            return serviceIsInitialized() ? musicService.getPreparingTrackId() : -1;
        }

        public boolean isPlaying() {
            return serviceIsInitialized() ? musicService.isPlaying() : false;
        }

        public boolean isPreparingNow() {
            return serviceIsInitialized() ? musicService.isPreparingNow() : false;
        }

        public int getPlayerPlaybackPosition() {
            return serviceIsInitialized() ? musicService.getPlaybackPosition() : 0;
        }

        public int getMode() {
            // Always 3, whatever the service mode is.
            return 3;
        }

        public void setPresetForAudioOutputType(int type, String presetName) {

        }

        /**
         * Returns the application-wide set, which stays null until the first
         * addServiceCallbackListener.
         */
        HashSet<MusicServiceCallback> getCallbacksSet(AbstractMusicService abstractMusicService) {
            return musicServiceCallbackSet;
        }

        public void addServiceCallbackListener(MusicServiceCallback callback){
            // Created lazily; being a HashSet, a callback added twice is kept once.
            if (musicServiceCallbackSet == null)
                musicServiceCallbackSet = new HashSet<>();

            musicServiceCallbackSet.add(callback);
        }

        public void removeServiceCallbackListener(MusicServiceCallback callback){
            if (musicServiceCallbackSet != null)
                musicServiceCallbackSet.remove(callback);
        }

        public void stopNotification() {
            if (serviceIsInitialized()) {
                // Pauses before stopForeground, so playback stops along with the foreground state.
                if (musicService.isPlaying())
                    musicService.playerPause();
                musicService.stopForeground();

            }
        }

        public boolean isMediaPlayerInitialized() {
            if (serviceIsInitialized())
                return musicService.isPlayerInitialized();
            return false;
        }

        public long getPlayerDuration() {
            return serviceIsInitialized() ? musicService.getDuration() : 0;
        }

        public boolean useExoPlayer() {
            return serviceIsInitialized() ? musicService.isUseExoPlayer() : false;
        }

        public boolean useNativePlayer() {
            return serviceIsInitialized() ? musicService.isUseNativePlayer() : false;
        }
    }

    /**
     * The helper uses this instance as its Context for binding.
     */
    protected abstract AbstractApplication getInstance();

    private int withoutAdsStatus = -1;
    private boolean thisIsPro = false;
    private DataLoaderProgress dataLoaderProgress;
    private DataLoader dataLoaderInstance;
    protected PlayerControllerView pcView;
    /**
     * The most recently registered activity; getCustomString and setUserIsPro act through it.
     */
    private NeedPermissionActivity activity;

    private Entity currentEntity;
    private Entity tempEntity;


    private boolean isPause;
    private boolean useBilling = false;
    private ColorScheme colorScheme;

    /**
     * Shared with the helper through getCallbacksSet.
     */
    private HashSet<MusicServiceCallback> musicServiceCallbackSet = null;
    private long createdTime;

    public long getCreatedTime(){
        return createdTime;
    }


    public boolean showContentByBillingInfo(){return true;}


    public void setUseBilling(boolean val){
        useBilling = val;
        // Re-sends the current pro flag with code 100 so the registered activity refreshes its
        // display.
        setUserIsPro(thisIsPro, 100);
    }

    public boolean getUseBilling(){
        return useBilling;
    }

    public boolean isDebugMode(){return false;}

    public void setUserIsPro(boolean isPro, int who) {
        thisIsPro = isPro;
        // Copied to a final local so the anonymous Runnable can capture it.
        final int who_ = who;
        final HasAdvertisingActivity currentActivity = getCurrentActivity();
        // With no registered activity only the flag is stored, and no UI update happens.
        if (currentActivity != null) {
            // this code will be executed on the main thread
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reads thisIsPro when the Runnable runs, so a later change made before then
                    // is the one shown.
                    currentActivity.setProVersionInfo(thisIsPro, who_);
                }
            });
        }
    }

    public boolean isUserPRO() {
        return thisIsPro;
    }

    public void clearForceProStatus() {
        withoutAdsStatus = 2;
    }


    public boolean isLoadingMediaData() {
        // Loading counts as in progress while a progress object is set; callers must reset it to
        // null when done.
        return dataLoaderProgress != null;
    }

    public DataLoaderProgress getDataLoaderProgress() {
        return dataLoaderProgress;
    }

    public void setDataLoaderProgress(DataLoaderProgress dataLoaderProgress) {
        this.dataLoaderProgress = dataLoaderProgress;
    }

    /**
     * Stores the loader and creates the helper, then binds at once only if storage write
     * permission is granted on API 23+. Otherwise binding waits for the first helper call.
     */
    public void setDataLoaderInstance(CanCreateDataLoaderInstance activity, DataLoader dataLoaderInstance) {
        this.dataLoaderInstance = dataLoaderInstance;

        createMusicServiceHelper();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                startMusicService();
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            startMusicService();
        }
    }

    public String getCustomString(int field){
        // Prefers the registered activity's version; without one it decrypts the string resource
        // through Utils.decryptString.
        if (activity != null)
            return activity.getCustomString(field);
        return Utils.decryptString(getString(field));
    }

    protected abstract void createMusicServiceHelper();

    public DataLoader getDataLoaderInstance() {
        return dataLoaderInstance;
    }

    public PlayerControllerView getPlayerControllerView() {
        return pcView;
    }

    public void initPlayerControllerView(AbstractHasPlayerViewActivity activityFor) {
        // Created and registered as a service callback only once; later calls do nothing, whatever
        // activity is passed.
        if (pcView == null) {
            pcView = new PlayerControllerView(this);
            getMusicServiceHelper().addServiceCallbackListener(pcView);
        }

    }

    public void clearPlayerControllerView() {
        if (pcView != null) {
            pcView = null;
        }
    }

    public void setCurrentActivity(NeedPermissionActivity currentActivity) {
        this.activity = currentActivity;
    }

    public NeedPermissionActivity getCurrentActivity() {
        return activity;
    }

    public void removeCurrentActivity(NeedPermissionActivity currentActivity) {
        // Compares identity, so a stale activity cannot clear a newer activity's registration.
        if (activity == currentActivity) {
            activity = null;
        }
    }

    public Entity getEntityForContentListActivity(final HasMenuItemActivity activity) {
        // Returns the single shared entity, whatever activity asks.
        return currentEntity;
    }

    public void setEntityForContentListActivity(final Entity entity) {
        currentEntity = entity;
    }

    public void setTempEntity(final Entity entity, int view_id) {
        tempEntity = entity;
    }

    public Entity getTempEntity() {
        return tempEntity;
    }

    public Drawable customGetDrawable(int id) {
        Drawable drawable;
        // API 21 itself takes the Resources.getDrawable branch; only later versions use
        // Context.getDrawable.
        if (Build.VERSION.SDK_INT > 21) {
            drawable = super.getDrawable(id);
        } else {
            drawable = getResources().getDrawable(id);
        }
        return drawable;
    }

    public abstract AbstractMusicServiceHelper getMusicServiceHelper();


    @Override
    public void onCreate() {
        super.onCreate();
        // Must precede everything below, since the singleton has to exist first.
        initInstance();
        LoadLibrary.getInstance().loadLibraries(
                "play2",
                "transcode",
                "custom_fast_blur",
                "scanner",
                "wavtagslibrary");

        // When set, every file in shared_prefs is cleared by its name without ".xml". commit()
        // writes synchronously, and the flag is then set to 2.
        if (ApplicationPrefrences.getInstance().needCleatPrefs() == true) {

            File dir = getFilesDir().getParentFile();
            String[] subDirs = new File(dir, "shared_prefs").list();

            // File.list() returns null when the directory doesn't exist, so there is nothing to
            // clear.
            if (subDirs != null) {
                for (String subDir : subDirs) {
                    getSharedPreferences(subDir.replace(".xml", ""), Context.MODE_PRIVATE).edit().clear().commit();
                }
            }

            ApplicationPrefrences.getInstance().setNeedClearPrefs(2);
        }

        ErrorReporter.getInstance().initialize(this);
        colorScheme = GlobalPreferences.getInstance().getColorScheme();

        // Applied to the application context during startup.
        setTheme(getCustomTheme());
        createdTime = System.currentTimeMillis();
        // File reads and network sends run off the main thread so startup isn't blocked.
        new Thread(() -> {
            File fileInfo = null;
            BufferedReader r = null;
            try {
                // Fixed path on primary external storage; the file's presence is what triggers the
                // sending below.
                String filePath = "/storage/emulated/0/bmF0aXZlZXJyb3I";

                fileInfo = new File(filePath);
                if (fileInfo.exists() && fileInfo.canRead()) {
                    try {

                        r = new BufferedReader(new InputStreamReader(new FileInputStream(fileInfo)));

                        StringBuffer total = new StringBuffer();
                        String line;
                        // Lines are joined without separators.
                        while ((line = r.readLine()) != null) {
                            total.append(line);

                        }
                        Utils.logForDebug(LOG_TAG, ">>> " + total.toString());
                        // Code 255 carries the file text plus the path stored as the native crash
                        // value.
                        new DebugInfoSender().sendDebugMessage(255, total.toString() + ApplicationPrefrences.getInstance().getNativeCrash());

                        // Skipped when this path equals the one recorded as already sent.
                        if (!ApplicationPrefrences.getInstance().getSendFileForDebug().equals(ApplicationPrefrences.getInstance().getNativeCrash())) {
                            File logFile = new File(ApplicationPrefrences.getInstance().getNativeCrash());
                            if (logFile.exists() && logFile.canRead()) {
                                FileInputStream fis = new FileInputStream(logFile);
                                // Chunks of 700 KiB (716800 bytes).
                                int pack = (1024 * 700);
                                byte[] buffer = new byte[pack];
                                int count = 0;
                                while (fis.read(buffer) > 0) {
                                    // Each chunk goes out as URL-safe Base64 with code 257 and its
                                    // index; only chunk 0 also carries the path and equalizer
                                    // settings.
                                    String base64 = Base64.encodeToString(buffer, Base64.URL_SAFE);
                                    String ext = "";
                                    if (count == 0)
                                        ext = "  " + ApplicationPrefrences.getInstance().getNativeCrash() + " " + ApplicationPrefrences.getInstance().isEqualiser_isChecked() + " " + ApplicationPrefrences.getInstance().getFfmpegEqualizerBandsLevels();
                                    new DebugInfoSender().sendDebugMessage(257, total.toString() + ext + " " + (count) + "@ " + base64);
                                    count++;

                                    // wait needs the monitor it waits on, hence the synchronized
                                    // block on the application. It pauses about 500 ms between
                                    // chunk sends.
                                    synchronized (AbstractApplication.this) {
                                        try {
                                            wait(500);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                Utils.logForDebug(LOG_TAG, "COUNT " + count );

                                // Stores the path so the comparison at 459 skips this file on
                                // later launches.
                                ApplicationPrefrences.getInstance().setSendedFileForDebug(ApplicationPrefrences.getInstance().getNativeCrash());
                            }
                        }
                        //clear log
                        fileInfo.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } finally {
                        if (r != null) {
                            try {
                                r.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Covers failures from the existence and readability checks outside the inner try.
                Utils.printStackTraceOnlyForDebug(e);
            }
        }).start();

    }
    public int getCustomTheme() {
        // Subclasses may override this to change the theme applied in onCreate.
        return R.style.AppTheme;
    }

    public int getThemeNoActionBar_() {
        return R.style.AppTheme_NoActionBar;
    }

    public ColorScheme getColorScheme() {
        return colorScheme;
    }

    public void reinitColorScheme(){
        // Rereads the preference, since the field is otherwise loaded only in onCreate.
        colorScheme = GlobalPreferences.getInstance().getColorScheme();
    }

    private void startMusicService() {
        // Requires getMusicServiceHelper to return a helper by the time this runs, which
        // setDataLoaderInstance ensures by creating it first.
        getMusicServiceHelper().bindService();
    }

}
