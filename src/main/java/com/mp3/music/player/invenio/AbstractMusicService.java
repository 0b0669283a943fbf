/*
 * Plays one track at a time from a current list in an Android service, and mirrors the player
 * state to a foreground notification, to lock screen controls, to a widget hook and to the
 * registered callbacks. playSong resets the playback state, swaps the player implementation when
 * the stored preference differs, and shows a preparing state. It then runs an
 * AbstractProcessMedia, whose playMedia sets the data source and prepares the player
 * asynchronously. The prepare result flows into finallyProcess, which posts ON_PREPARED or
 * PREPARE_ERROR to the shared handler; the same handler also runs the one-second notification,
 * media session and position loops. currentlyPreparingTrackId is the shared guard: it is nonzero
 * while a track prepares, and most playback commands refuse to act until it is cleared.
 * initMusicPlayer builds the audio manager, the focus request and the session or remote control
 * client, and releaseObjects tears them down again.
 */
package com.mp3.music.player.invenio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.mediarouter.media.MediaRouter;
import androidx.palette.graphics.Palette;

import com.mp3.music.player.invenio.imageloader.ImageLoader;
import com.mp3.music.player.invenio.musicplayer.AlarmReceiver;
import com.mp3.music.player.invenio.musicplayer.AudioListActivity;
import com.mp3.music.player.invenio.musicplayer.HeadsetReceiver;
import com.mp3.music.player.invenio.musicplayer.models.Album;
import com.mp3.music.player.invenio.musicplayer.models.Artist;
import com.mp3.music.player.invenio.musicplayer.models.Entity;
import com.mp3.music.player.invenio.musicplayer.models.EntityUtils;
import com.mp3.music.player.invenio.musicplayer.models.Track;
import com.mp3.music.player.invenio.musicplayer.player.AudioOutputHandler;
import com.mp3.music.player.invenio.musicplayer.player.MediaPlayerWrapper;
import com.mp3.music.player.invenio.musicplayer.services.MediaButtonReceiver;
import com.mp3.music.player.invenio.musicplayer.services.MusicPlayerReciever;
import com.mp3.music.player.invenio.musicplayer.services.MusicServiceCallback;
import com.mp3.music.player.invenio.musicplayer.utils.DataLoader;
import com.mp3.music.player.invenio.musicplayer.utils.ListHolder;
import com.mp3.music.player.invenio.preferences.ApplicationPrefrences;
import com.mp3.music.player.invenio.preferences.GlobalPreferences;
import com.mp3.music.player.invenio.utils.CustomToast;
import com.mp3.music.player.invenio.utils.LoadLibrary;
import com.mp3.music.player.invenio.utils.Utils;
import com.mp3.music.player.invenio.web.SecureConstants;
import com.mp3.music.player.invenio.web.debug.DebugInfoSender;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;

/**
 * The service is its own audio focus listener: onAudioFocusChange pauses on a loss and, on a later
 * gain, resumes only if that loss was what caused the pause.
 */
public abstract class AbstractMusicService extends Service implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Taken from the runtime class, so log lines carry the concrete subclass name rather than this
     * abstract one.
     */
    protected final String LOG_TAG = getClass().getSimpleName();

    /**
     * All four notification button PendingIntents share this request code; their Intents differ by
     * action, so FLAG_UPDATE_CURRENT still keeps them as four separate PendingIntents.
     */
    private static final int BROADCAST_REQUSET_CODE = 2223;

    private final String NOTIFICATION_CHANNEL_ID = "iziz";
    private final int NOTIFICATION_ID = 97;
    /**
     * Message code of the one-second loop that pushes the playback state to the media session on
     * API levels above P.
     */
    private static final int UPDATE_MEDIASESSION_PLAYBACK_STATE_FOR_ANDROID_Q = 2567;
    /**
     * The PLAYBACK_STATE_* values are passed to lockControls; NOT_UPDATE leaves the published
     * play/pause state alone and refreshes only the metadata.
     */
    protected static final int PLAYBACK_STATE_PLAYING                                                                    = 0;
    protected static final int PLAYBACK_STATE_PAUSED																	 = 1;
    protected static final int PLAYBACK_STATE_NOT_UPDATE                                                                 = -1;
    /**
     * Message code that refreshes the notification using the cached artwork, without starting a
     * new image load.
     */
    private static final int  REFRESH_NOTIFICATION_WITHOUT_BITMAP                                                        = 123;

    private static final int  STOP_SERVICE_BY_TIMER                                                             = 125;

    /**
     * One-second tick that advances playbackPosition on API 28 only, because getPlaybackPosition
     * on that level reads the field instead of asking the player.
     */
    private final static int INCREMENT_PLAYBACK_POSITION                                                                 = 2334;

    /**
     * PREPARE_ERROR and ON_PREPARED are posted by finallyProcess when a prepare attempt ends.
     */
    private static final int PREPARE_ERROR                                                                               = 28;
    private static final int ON_PREPARED                                                                                 = 29;

    /**
     * Mode constants; in this class mode is only read from preferences and returned by getMode,
     * and setMode has an empty body.
     */
    public static final int MODE_LOOP_ALL                                                                                = 0;    
    public static final int MODE_LOOP_ONE                                                                                = 1;
    public static final int MODE_SHUFFLE                                                                                 = 2;
    public static final int MODE_LOOP_NONE = 3;
    public static final int MODE_SHUFFLE_AND_LOOP                                                                        = 4;
    public static final int MODE_INTENT_CALL                                                                             = 5;

    /**
     * Last artwork shown as the large icon on API 26+; a refresh with a null bitmap reuses it, and
     * when it was never set the default drawable is decoded instead.
     */
    Bitmap bitmap;
    /**
     * Created on the main looper inside initMusicPlayer on API 21+, and released and nulled in
     * releaseObjects; every user checks it for null first.
     */
    MediaSessionCompat mMediaSessionCompat;

    /**
     * Duration in ms of the prepared track, written after a successful start; getDuration hides it
     * behind 0 while a track is preparing.
     */
    protected int _____duration;
    protected int mode = MODE_LOOP_NONE;

    /**
     * All three isUse* checks are false until the wrapper is initialized, so they are safe to call
     * before the first playback.
     */
    public boolean isUseExoPlayer() {
        return mMediaPlayer != null && mMediaPlayer.isInitialized() && mMediaPlayer.isUseExoPlayer();
    }

    protected AlarmReceiver alarmReceiver;
    protected AudioFocusRequest audioFocusRequest;
    protected AudioOutputHandler audioOutputHandler;

    public boolean isUseAudioTrackPlayer() {
        return mMediaPlayer != null && mMediaPlayer.isInitialized() && mMediaPlayer.isUseAudioTrackPlayer();
    }

    public boolean isUseNativePlayer() {
        return mMediaPlayer != null && mMediaPlayer.isInitialized() && mMediaPlayer.isUseNativePlayer();
    }

    /**
     * The list that next, previous and completion walk; it is assigned only through
     * initCurrentSongListAndShuffleArray.
     */
    protected ListHolder<? extends Track> currSongList;
    protected Track currentTrack;

    /**
     * Entity the current list was built from; refreshSongListByEntitySource reloads the list from
     * it.
     */
    protected Entity entitySourceForCurrentList;
    /**
     * Cached result handed back to Utils.resolveNotificationChannel on every notification refresh.
     */
    private Object notificationChannelObject = null;
    private NotificationManager notificationManager = null;

    /**
     * Long id of the track being prepared, or 0 when idle; it is set in playSong and cleared by a
     * successful start, by finallyProcess and by onError.
     */
    protected long currentlyPreparingTrackId = 0;
    protected long prepareFailedTrackId = 0; // set when preparing fails; onCompletion then skips auto-advance
    private MusicPlayerReciever musicPlayerReceiver = null;
    private MediaButtonReceiver lockScreenButtonReceiver = null;
    private BroadcastReceiver screenEventsReceiver = null;
    /**
     * The application singleton is fetched when the field is initialized, before onCreate runs.
     */
    protected RingtoneApplication app = RingtoneApplication.getApplicationInstance();
    /**
     * Current playback attempt; playSong cancels the previous one and then replaces it.
     */
    protected AbstractProcessMedia processMedia = null;

    /**
     * Playing flag kept by playerStart, playerPause and playMedia; on API 28+ isPlaying() returns
     * it instead of asking the player.
     */
    private boolean isPlaying = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Releases the player, the session and audio focus when the last client unbinds; returning
        // false means onRebind is not called on a later bind.
        releaseObjects(6);
        return false;
    }

    @Override
    public void onCreate() {

        super.onCreate();

        // Duration starts at 0, so progress math gives 0 until a track has been prepared.
        _____duration = 0;

        // A negative stored mode is replaced by MODE_LOOP_NONE a few lines below.
        mode = GlobalPreferences.getInstance().getPlayerMode();

        // The wrapper is only constructed here; the actual player is initialized later by
        // initMusicPlayer or by playSong.
        mMediaPlayer = new MediaPlayerWrapper(this);

        if ( mode < 0) {
            mode = MODE_LOOP_NONE;
        }

        DataLoader dataLoader = app.getDataLoaderInstance();

        if ( dataLoader != null ) {
            // The full song list becomes the starting list, with no start track.
            initCurrentSongListAndShuffleArray(dataLoader.getFullSongList(), null);
        }

        if ( currSongList != null ) {
            currSongList.size();
        }

        // On API 28 the position ticker starts at creation and keeps rescheduling itself.
        if ( Build.VERSION.SDK_INT == Build.VERSION_CODES.P ) {
            handler.sendEmptyMessageDelayed(INCREMENT_PLAYBACK_POSITION, 1000);
        }
    }

    /**
     * Wall-clock ms at which the last prepared track started playing, set in playMedia right after
     * start.
     */
    protected long fixTimeForRemoteTrack = 0;

    protected boolean useLocalHost = false;

    /**
     * Publishes the play/pause state and the track metadata: before API 21 through
     * RemoteControlClient plus a sticky metachanged broadcast, and otherwise through the
     * MediaSessionCompat. A non-null bmp is cached on currentTrack as a weak reference, so
     * initMusicPlayer and ScreenEventsReceiver can reuse the artwork without keeping it alive.
     * Every exception in the body, including a null currentTrack, is printed and swallowed, so a
     * failed lock screen update never interrupts playback.
     */
    private void  lockControls(int playbackState, Bitmap bmp) {

        if ( bmp != null ) {
            currentTrack.bmp = new WeakReference<>(bmp);
        }

        try {

            if ( Build.VERSION.SDK_INT < 21 ) {

                if ( playbackState != PLAYBACK_STATE_NOT_UPDATE ) {
                    // Two-way mapping: PAUSED becomes PLAYSTATE_PAUSED and every other value
                    // becomes PLAYSTATE_PLAYING.
                    mRemoteControlClient.setPlaybackState(playbackState == PLAYBACK_STATE_PAUSED ? RemoteControlClient.PLAYSTATE_PAUSED : RemoteControlClient.PLAYSTATE_PLAYING);
                }

                try {
                    try {

                        mRemoteControlClient.editMetadata(true)
                                .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, currentTrack.artist)
                                .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, currentTrack.album)
                                .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, currentTrack.getName())
                                .putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, currentTrack.duration)
                                .putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, bmp == null || bmp.isRecycled()? null : bmp)
                                .apply();

                    }
                    catch (OutOfMemoryError e) {
                        // If the artwork pushes memory over the limit, the metadata is applied
                        // again without the bitmap after a GC hint, so title, artist, album and
                        // duration still reach the lock screen.
                        System.gc();
                        mRemoteControlClient.editMetadata(true)
                                .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, currentTrack.artist)
                                .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, currentTrack.album)
                                .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, currentTrack.getName())
                                .putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, currentTrack.duration)
                                .apply();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                Intent i = new Intent("com.android.music.metachanged");
                i.putExtra("id", 1);
                i.putExtra(Track.TAG, currentTrack.getName());
                i.putExtra(Artist.TAG, currentTrack.artist);
                i.putExtra(Album.TAG, currentTrack.album);
                // True only for PLAYBACK_STATE_PLAYING, so a NOT_UPDATE call reports false in this
                // broadcast.
                i.putExtra("playing", playbackState == PLAYBACK_STATE_PLAYING);
                sendStickyBroadcast(i);

            }
            else {
                if (mMediaSessionCompat != null) {

                    if ( playbackState != PLAYBACK_STATE_NOT_UPDATE ) {

                        // The position comes from getPlaybackPosition and the speed is 0, so
                        // controllers show a fixed position until the next update.
                        PlaybackStateCompat pbState = new PlaybackStateCompat.Builder()
                                .setActions(PlaybackStateCompat.ACTION_PLAY
                                        | PlaybackStateCompat.ACTION_PLAY_PAUSE
                                        | PlaybackStateCompat.ACTION_PAUSE
                                        | PlaybackStateCompat.ACTION_STOP
                                        | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                                        | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                                ).setState(playbackState == PLAYBACK_STATE_PAUSED ?
                                        PlaybackStateCompat.STATE_PAUSED : PlaybackStateCompat.STATE_PLAYING, getPlaybackPosition(), 0)
                                .build();

                        mMediaSessionCompat.setPlaybackState(pbState);
                    }

                    try {
                        MediaMetadataCompat mediaMetadata = new MediaMetadataCompat.Builder()
                                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, currentTrack.artist)
                                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, currentTrack.album)
                                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, currentTrack.getName())
                                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, currentTrack.duration)
                                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bmp)
                                .build();

                        mMediaSessionCompat.setMetadata(mediaMetadata);
                    }
                    catch (OutOfMemoryError e) {
                        System.gc();
                        MediaMetadataCompat mediaMetadata = new MediaMetadataCompat.Builder()
                                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, currentTrack.artist)
                                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, currentTrack.album)
                                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, currentTrack.getName())
                                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, currentTrack.duration)
                                .build();

                        mMediaSessionCompat.setMetadata(mediaMetadata);
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-null mAudioManager marks that the audio setup in initMusicPlayer has run;
     * releaseObjects nulls it, so the next initMusicPlayer repeats the focus, button and session
     * setup.
     */
    private AudioManager mAudioManager;
    private ComponentName mMediaButtonReceiverComponent;

    @Override
    public void onDestroy() {

        // Releases the player state first, then unregisters each receiver that is still held and
        // nulls its field.
        releaseObjects(7);

        if (headsetReceiver != null) {
            headsetReceiver.destroyReceiver();
            headsetReceiver = null;
        }

        if (musicPlayerReceiver != null) {
            unregisterReceiver(musicPlayerReceiver);
            musicPlayerReceiver = null;
        }

        if (lockScreenButtonReceiver != null) {
            unregisterReceiver(lockScreenButtonReceiver);
            lockScreenButtonReceiver = null;
        }

        if ( screenEventsReceiver != null ) {
            unregisterReceiver(screenEventsReceiver);
            screenEventsReceiver = null;
        }

        // sendCallback returns at once when currentTrack is null, so listeners hear
        // STOP_FOREGROUND only if a track was set.
        sendCallback(MusicServiceCallback.STOP_FOREGROUND);
		
		// Clears every pending loop message, so no handler step touches released objects after
		// destruction.
		handler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    @Override
    protected void finalize() throws Throwable {
        releaseObjects(1);
        super.finalize();
    }

    /**
     * Undoes what initMusicPlayer set up: the media button registration or the session, the output
     * handler, the audio focus and the player. The mMediaPlayer object itself stays, and later
     * code re-initializes it through initMusicPlayer or initialize().
     */
    public void releaseObjects(int n) {

        // The flag is cleared first, so isPlaying() reports stopped on API 28+ even if a later
        // step throws.
        isPlaying = false;

		if ( Build.VERSION.SDK_INT < 21 ) {
            if ( mAudioManager != null ) {
                mAudioManager.unregisterMediaButtonEventReceiver(mMediaButtonReceiverComponent);
            }
        }
        else {
            if ( mMediaSessionCompat != null ) {
                mMediaSessionCompat.release();
                mMediaSessionCompat = null;
            }
        }

        if ( audioOutputHandler != null && Build.VERSION.SDK_INT >= 21 ) {
            audioOutputHandler.release();
            audioOutputHandler = null;
        }

        if ( mAudioManager != null ) {
            
            // Focus is abandoned through the same form that requested it: the API 26 request
            // object when one exists, otherwise the legacy listener form. The request is nulled so
            // initMusicPlayer builds a fresh one.
            if ( Build.VERSION.SDK_INT >= 26 && audioFocusRequest != null ) {
                mAudioManager.abandonAudioFocusRequest(audioFocusRequest);
                audioFocusRequest = null;
            }
            else {
                mAudioManager.abandonAudioFocus(this);
            }

            mAudioManager = null;
        }

        if ( mMediaPlayer != null ) {
            mMediaPlayer.release();
        }

        if ( screenEventsReceiver != null ) {

            // An exception from unregistering is printed and the field keeps its value.
            try {
                unregisterReceiver(screenEventsReceiver);
                screenEventsReceiver = null;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Drops the weak reference to the artwork, so a session rebuilt later does not show a
        // stale image.
        if ( currentTrack != null && currentTrack.bmp != null && currentTrack.bmp.get() != null) {
            currentTrack.bmp.clear();
        }
    }

    /**
     * Rebuilds the list from entitySourceForCurrentList, then swaps currentTrack for the matching
     * object in the new list so later indexOf and contains calls find it. The loop does not break:
     * if several tracks match sameAs, the last one wins and UPDATE_SONG_INFO is sent once per
     * match.
     */
    void refreshSongListByEntitySource() {

        initCurrentSongListAndShuffleArray( app.getDataLoaderInstance().getCurrentSongListLocal(entitySourceForCurrentList), currentTrack);

        if ( currentTrack == null) {
            return ;
        }

        for( Track track : currSongList ) {
            if ( track.sameAs(currentTrack) ) {
                if ( currentTrack.bmp != null ) {
                    currentTrack.bmp.clear();
                }
                currentTrack = track;
                sendCallback(MusicServiceCallback.UPDATE_SONG_INFO);
            }
        }
    }

    int getMode() {
        return mode;
    }

    boolean isCurrentSongFromCurrentList() {

        // False whenever the list or the track is null.
        return currSongList != null  && currentTrack != null && currSongList.contains(currentTrack);
    }

    int getCurrentTrackPosition(Track track) {

        // Returns -1 for a null track or list; otherwise it returns the list's indexOf result.
        if ( track == null  || currSongList == null ) {
            return -1;
        }

        return currSongList.indexOf(track);
    }

    ListHolder<? extends Track> getCurrentTrackList() {
        return currSongList;
    }

    Track getSong() {
        return currentTrack;
    }

    /**
     * Returns false only when a prepare is in progress, after showing a toast; an empty list or a
     * missing track returns true with nothing played. The next index wraps: with 5 tracks and the
     * current one at index 4 the index becomes 5, equals the size, and becomes 0.
     */
    boolean playNext() {

        if ( isPreparingNow() ) {
            CustomToast.makeText(this, SecureConstants.getInstance().WAIT_WHILE_REQUEST_COMPLETED, 1).show();
            return false;
        }

        if ( currentTrack == null  || currSongList == null || currSongList.size() <= 0) {
            return true;
        }

        int index;

        // positionOnDelete of 0 or more means the current track was removed from the list, so the
        // next track is the one after its old slot rather than after an indexOf that would now be
        // -1.
        if ( currentTrack.positionOnDelete < 0 ) {
            index = currSongList.indexOf(currentTrack) + 1;
        }
        else {
            index = currentTrack.positionOnDelete + 1;
        }

        // Reset at once, so the old slot is used for one advance only.
        currentTrack.positionOnDelete = -1;

        if ( index == currSongList.size() ) {
            index = 0;
        }

        try {
            // If the index runs past a shrunken list, get throws and the first track plays
            // instead: positionOnDelete 4 with 4 tracks left gives index 5, get(5) throws, and
            // get(0) plays.
            playSong(6, currSongList.get(index));
        }
        catch (Exception e) {
            playSong(7, currSongList.get(0));
        }

        return true;
    }

    /**
     * With no current track it plays the last track and returns false. Otherwise the index steps
     * back by one and wraps to the last track below 0; a track missing from the list gives indexOf
     * -1, then -2, which also selects the last track.
     */
    boolean playPrevious() {

        if ( isPreparingNow() ) {
            CustomToast.makeText(this, SecureConstants.getInstance().WAIT_WHILE_REQUEST_COMPLETED, 1).show();
            return false;
        }

        if ( currentTrack == null) {

            if ( currSongList != null && currSongList.size() > 0 ) {
                int index = currSongList.size() - 1;
                playSong(14, currSongList.get(index));
            }
            return false;
        }

        if ( currSongList == null || currSongList.size() <= 0) {
            return false;
        }

        int index = currSongList.indexOf(currentTrack);
        index--;

        if ( index < 0 || index >= currSongList.size()) {
            index = currSongList.size() - 1;
        }

        playSong(15, currSongList.get(index));

        return true;
    }

    /**
     * step only tags the debug log. While a track prepares, a new request is refused with a toast,
     * except when the current track is remote and the new one has KIND 3. After the reset and the
     * player choice, the new track becomes current, the UI shows it as preparing, and a fresh
     * process runs its prepare chain.
     */
    void playSong(int step, Track trackToPlay) {

        Utils.logForDebug(LOG_TAG, "PLAY SONG " + step);

        if ( isPreparingNow() && (!(EntityUtils.getInstance().isRemoteTrack(currentTrack) && trackToPlay.KIND == 3) ) ) {
            CustomToast.makeText(this, SecureConstants.getInstance().WAIT_WHILE_REQUEST_COMPLETED, 1).show();
            return ;
        }

        // Resets the position and the failure marker, so onCompletion for this new track is not
        // skipped.
        playbackPosition = 0;

        prepareFailedTrackId = 0;

        if ( isPlaying() ) {

            boolean stopped = mMediaPlayer.stop();

            sendCallback(MusicServiceCallback.STOP_SONG);

            // When stop reports true the method ends here, and the new track is not started by
            // this call.
            if ( stopped ) {
                return ;
            }
        }

        // With no track given, the first entry of the list that getCurrentSongListLocal returns is
        // used; an empty list ends the call.
        if ( trackToPlay == null) {

            ListHolder<Track> list = app.getDataLoaderInstance().getCurrentSongListLocal(trackToPlay);

            if ( list.size() == 0 ) {
                return ;
            }

            trackToPlay = list.get(0);
        }

        if ( currentTrack != null && currentTrack.bmp != null ) {
            currentTrack.bmp.clear();
        }

        // Asks the previous attempt to cancel before a new one replaces processMedia.
        cancelProcessMedia();

        int usedMediaPlayerId;
        // Choosing the player: a track whose KIND is not 3 never keeps player 5 and gets 2
        // instead; otherwise a player that differs from the preference becomes 2 when the
        // preference is 2 or 5, and 1 for any other value. A KIND 3 track gets exactly the
        // preferred id. Example: preference 5, current player 1, KIND 1 track: release, then
        // initialize(2). An uninitialized player is left for initMusicPlayer.
        if ( mMediaPlayer.isInitialized() ) {
            Utils.logForDebug(LOG_TAG, "track kind " + trackToPlay.KIND + "   " + ApplicationPrefrences.getInstance().getUsedMediaPlayerId());
            usedMediaPlayerId = ApplicationPrefrences.getInstance().getUsedMediaPlayerId();

            if ( trackToPlay.KIND != 3 ) {

                if ( mMediaPlayer.getId() == 5 ) {
                    mMediaPlayer.release();
                    mMediaPlayer.initialize(2);
                }
                else if ( usedMediaPlayerId != mMediaPlayer.getId() ) {

                    mMediaPlayer.release();

                    if ( usedMediaPlayerId == 2 || usedMediaPlayerId == 5 ) {
                        mMediaPlayer.initialize(2);
                    }
                    else {
                        mMediaPlayer.initialize(1);
                    }
                }
            }
            else if ( usedMediaPlayerId != mMediaPlayer.getId() ) {
                mMediaPlayer.release();
                mMediaPlayer.initialize(usedMediaPlayerId);
            }
        }

        // currentTrack is set before any callback, so listeners and the notification already see
        // the new track.
        currentTrack = trackToPlay;

        // From here isPreparingNow() is true until the start succeeds, finallyProcess runs or
        // onError fires.
        currentlyPreparingTrackId = currentTrack.getLongId();

        sendCallback(MusicServiceCallback.PLAY_SONG_CLICK);

        updateWidget(true, null);

        // Passing true starts an artwork load, whose result comes back to the handler as message
        // 2.
        sendNotification(true);

        // The lock screen shows playing during the prepare; the artwork is added when message 2
        // arrives.
        lockControls(PLAYBACK_STATE_PLAYING, null);

        // getProcessMedia is an overridable factory; run proceeds synchronously until the player's
        // asynchronous prepare begins.
        processMedia = getProcessMedia(currentTrack);

        processMedia.run();
    }

    /**
     * Widget hook with an empty body here; the flag is true only when called from playSong.
     */
    protected void updateWidget(boolean isPlaying, Bitmap bitmap) {
    }

    /**
     * Stops playback completely: the alarm receiver is unregistered, the handler loops are
     * cleared, the notification is removed, the objects are released and the remaining receivers
     * are unregistered. The PREPARE_ERROR handler calls it after every failed prepare.
     */
    void stopForeground() {

        if ( alarmReceiver != null ) {
            try {
                app.unregisterReceiver(alarmReceiver);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            alarmReceiver = null;
        }

        isPlaying = false;

        handler.removeMessages(REFRESH_NOTIFICATION_WITHOUT_BITMAP);
        // Removing everything also stops the one-second loops for the notification and the
        // session. The Android P position tick is started again right after.
        handler.removeCallbacksAndMessages(null);

        if ( Build.VERSION.SDK_INT == Build.VERSION_CODES.P ) {
            handler.sendEmptyMessageDelayed(INCREMENT_PLAYBACK_POSITION, 1000);
        }

        // true also removes the notification, not only the foreground status.
        stopForeground(true);

        releaseObjects(2);

        sendCallback(MusicServiceCallback.STOP_FOREGROUND);

        if (musicPlayerReceiver != null) {
            unregisterReceiver(musicPlayerReceiver);
            musicPlayerReceiver = null;
        }

        if (lockScreenButtonReceiver != null) {
            unregisterReceiver(lockScreenButtonReceiver);
            lockScreenButtonReceiver = null;
        }

        if ( screenEventsReceiver != null ) {

            unregisterReceiver(screenEventsReceiver);
            screenEventsReceiver = null;
        }
    }

    /**
     * Hook run by the STOP_SERVICE_BY_TIMER message; empty in this class.
     */
    protected void stopServiceByTimer() {
    }

    public void setMode(int mode) {
    }

    /**
     * Position in ms; on API 28 it is the only position source, advanced by the tick and set by
     * seek, while other levels only reset it.
     */
    private int playbackPosition = 0;

    /**
     * Returns 0 while preparing and -1 if the player throws; the handler refreshes the
     * notification only when the position is 0 or more.
     */
    public int getPlaybackPosition() {

        if ( Build.VERSION.SDK_INT == Build.VERSION_CODES.P ) {
            return playbackPosition;
        }

        int i = -1;

        try {
            i = isPreparingNow() ? 0 : mMediaPlayer.getCurrentPosition();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return i;
    }

    public int getDuration() {
        return isPreparingNow() ? 0 : _____duration;
    }

    /**
     * On API 28+ the flag is used, because it is what playerStart, playerPause and playMedia keep
     * up to date.
     */
    public boolean isPlaying() {
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ) {
            return isPlaying;
        }
        return mMediaPlayer.isInitialized() && mMediaPlayer.isPlaying();
    }

    long getPreparingTrackId() {
        return currentlyPreparingTrackId;
    }

    boolean isPreparingNow() {
        return currentlyPreparingTrackId != 0;
    }

    /**
     * Resumes the prepared player and refreshes every surface. Focus is requested after the start
     * and only if initMusicPlayer ran. Any exception stops the refresh loop, releases everything,
     * re-initializes the player and reports STOP_SONG.
     */
    public void playerStart() {

        try {
            Utils.logForDebug(LOG_TAG, "START");
            mMediaPlayer.start();
            isPlaying = true;
            // Cleared on every start, so a later focus gain does not resume playback by itself.
            audioFocusWasLost = false;
            sendNotification(false);
            lockControls(PLAYBACK_STATE_PLAYING, null);

            updateWidget(false, null);

            // Starts the notification refresh; below API 26 it repeats each second while playing.
            handler.sendEmptyMessage(REFRESH_NOTIFICATION_WITHOUT_BITMAP);

            sendCallback(MusicServiceCallback.RESUME_SONG);

            if ( mAudioManager != null ) {
                if ( Build.VERSION.SDK_INT >= 26 && audioFocusRequest != null ) {
                    mAudioManager.requestAudioFocus(audioFocusRequest);
                }
                else {
                    mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            handler.removeMessages(REFRESH_NOTIFICATION_WITHOUT_BITMAP);
            releaseObjects(3);
            initMusicPlayer();
            sendCallback(MusicServiceCallback.STOP_SONG);
        }
    }

    /**
     * Refused with a toast while a track prepares, and does nothing when not playing. Failures are
     * handled the same way as in playerStart.
     */
    public void playerPause() {

            Utils.logForDebug(LOG_TAG, "PAUSE FROM PLAYER");

            if ( isPreparingNow() ) {
                CustomToast.makeText(this, SecureConstants.getInstance().WAIT_WHILE_REQUEST_COMPLETED, 1).show();
                return ;
            }

            try {

                if ( isPlaying() ) {

                    // Focus is abandoned before pausing so no AUDIOFOCUS_GAIN resumes playback the
                    // user paused. A pause caused by a focus loss keeps it, so the gain arrives.
                    if ( mAudioManager != null && !audioFocusWasLost ) {
                        if ( Build.VERSION.SDK_INT >= 26 && audioFocusRequest != null ) {
                            mAudioManager.abandonAudioFocusRequest(audioFocusRequest);
                        }
                        else {
                            mAudioManager.abandonAudioFocus(this);
                        }
                    }

                    Utils.logForDebug(LOG_TAG, "PAUSE is playing");

                    mMediaPlayer.pause();
                    isPlaying = false;
                    sendNotification(false);
                    lockControls(PLAYBACK_STATE_PAUSED, null);
                    updateWidget(false, null);
                    sendCallback(MusicServiceCallback.PAUSE_SONG);
                }
            }
            catch(Exception e) {
                e.printStackTrace();
                handler.removeMessages(REFRESH_NOTIFICATION_WITHOUT_BITMAP);
                releaseObjects(4);
                initMusicPlayer();
                sendCallback(MusicServiceCallback.STOP_SONG);
            }
    }

    /**
     * Advances only when a next entry exists, so the last track ends playback without wrapping,
     * whatever the mode. Example: 3 tracks, current at index 2: index 3 is not below 3, so nothing
     * plays. A current track missing from the list gives indexOf -1, so index 0 and the first
     * track plays.
     */
    public void onCompletion() {

        playbackPosition = 0;

        if ( currSongList == null || currSongList.size() == 0 || currentTrack == null) {
            return ;
        }

        // The finally block clears the marker on both paths, so one failed prepare suppresses
        // exactly one completion.
        try {
            if (prepareFailedTrackId == currentTrack.getLongId()) {
                return;
            }
        }
        finally {
            prepareFailedTrackId = 0;
        }

        isPlaying = false;

        sendCallback(MusicServiceCallback.STOP_SONG);

        int index = currSongList.indexOf(currentTrack) + 1;
        Track trackToPlay = currentTrack;

        // trackToPlay was checked for null above, so this starts false and only the branch below
        // sets it.
        boolean playNextTrack = trackToPlay == null;

        if ( index < currSongList.size() ) {
            playNextTrack = true;
            trackToPlay = currSongList.get(index);
        }

        if ( playNextTrack ) {
            playSong(8, trackToPlay);
        }
    }

    /**
     * Player error callback: it cancels the attempt, releases everything and ends the preparing
     * state, so playback commands work again.
     */
    public void onError() {

        if ( processMedia != null ) {
            processMedia.cancelProcessMedia();
        }

        releaseObjects(5);

        currentlyPreparingTrackId = 0;
        playbackPosition = 0;

        sendCallback(MusicServiceCallback.STOP_SONG);
        CustomToast.makeText(this, app.getCustomString(R.string.imorgok_nro_lsngrude_wan), 1).show();
    }

    /**
     * Set when a focus loss paused playback; cleared by every start and by every focus gain.
     */
    boolean audioFocusWasLost = false;

    @Override
    public void onAudioFocusChange(int focusChange) {

        // Other values, such as AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK, match no case and leave
        // playback unchanged.
        switch (focusChange) {

            case AudioManager.AUDIOFOCUS_GAIN:
                // Resumes only a pause that the loss caused, so a track the user paused stays
                // paused.
                if (audioFocusWasLost) playerStart();
                audioFocusWasLost = false;
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (isPlaying()) {
                    // The flag is set before playerPause, so the pause keeps focus and the later
                    // gain can still arrive.
                    audioFocusWasLost = true;
                    playerPause();
                }
                break;
        }
    }

    /**
     * Does nothing without a current track. Passing false only posts a notification refresh that
     * uses the cached artwork.
     */
    protected void sendNotification(boolean loadImage) {

        if ( currentTrack != null ) {
            if ( loadImage ) {

                ImageLoader imageLoader = ImageLoader.getInstance();
                // the loaded bitmap comes back to handler as message 2
                imageLoader.loadImage( imageLoader.new ImageLoadData(currentTrack.getImageUri(true), handler, currentTrack, R.drawable._rkeprctaewvi, 2) );
            }
            else {
                handler.sendEmptyMessage(REFRESH_NOTIFICATION_WITHOUT_BITMAP);
            }
        }
    }

    /**
     * Created and registered once in initMusicPlayer, then destroyed in onDestroy.
     */
    private HeadsetReceiver headsetReceiver;

    /**
     * Created in onCreate and never replaced; release and initialize switch the player inside it.
     */
    protected MediaPlayerWrapper mMediaPlayer;

    /**
     * onPlay and onPause have empty bodies, so session play/pause commands do nothing; hardware
     * and headset buttons are handled entirely in onMediaButtonEvent.
     */
    private final MediaSessionCompat.Callback mMediaSessionCompatCallback = new MediaSessionCompat.Callback() {

        // Counts headset clicks within one 300 ms window; the delayed runnable reads it and resets
        // it to 0.
        private int clickId = 0;

        @Override
        public void onPlay() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
            String intentAction = mediaButtonIntent.getAction();

            // Builds one diagnostic line with the intent, its extras, the track path and step
            // markers; it is written to a file and logged at the end.
            StringBuilder msg = new StringBuilder(LOG_TAG + "  " + mediaButtonIntent + "  ");

            Bundle bundle = mediaButtonIntent.getExtras();
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    Object value = bundle.get(key);
                    msg.append("extra: ").append(String.format("%s %s (%s)", key, value != null ? value.toString() : "null", value != null ? value.getClass().getName() : "null"));
                }
            }

            msg.append("  tr: ").append(currentTrack == null ? "null" : currentTrack.getPath())
                    .append(" step: ");

            // While a track prepares every button is ignored; the method still returns true,
            // marking the event as handled.
            if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction) && !isPreparingNow() ) {
                KeyEvent event = mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

                if ( event == null ) {
                    return true;
                }

                int action = event.getAction();
                int keyCode = event.getKeyCode();

                // Only the first non-down event acts, so each press fires once and long-press
                // repeats are ignored.
                if (event.getRepeatCount() == 0 && action != KeyEvent.ACTION_DOWN) {

                    switch (keyCode) {
                        case KeyEvent.KEYCODE_MEDIA_STOP:
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            msg.append(" 1");
                            playerPause();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        case KeyEvent.KEYCODE_HEADSETHOOK:
                            // one click toggles playback, two clicks play next, three clicks play previous
                            if ((++clickId) == 1) {
                                // Only the first click schedules the check; the second and third
                                // clicks within 300 ms only raise clickId. Example: two presses
                                // 150 ms apart leave clickId at 2, so playNext runs. Four or more
                                // clicks match no branch and are reset.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        if ( clickId == 1 ) {
                                            if (isPlaying()) {
                                                msg.append(" 2");
                                                playerPause();;
                                            } else {
                                                msg.append(" 3");
                                                // Resumes only mid-track; at position 0 or at the
                                                // end the current track is replayed through
                                                // playSong.
                                                if (getPlaybackPosition() > 0 && getPlaybackPosition() < getDuration()) {
                                                    msg.append(" 4");
                                                    playerStart();
                                                } else {
                                                    msg.append(" 5");
                                                    playSong(5, currentTrack);
                                                }
                                            }
                                        }
                                        else if ( clickId == 2 ) {
                                            // URI tracks get no next or previous; the notification
                                            // hides those buttons for them too.
                                            if ( currentTrack != null && !EntityUtils.getInstance().isUriTrack( currentTrack ) ) {
                                                playNext();
                                            }
                                        }
                                        else if ( clickId == 3 ) {
                                            if ( currentTrack != null && !EntityUtils.getInstance().isUriTrack( currentTrack ) ) {
                                                playPrevious();
                                            }
                                        }

                                        clickId = 0;
                                    }
                                }, 300);
                            }
                            break;
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            msg.append(" 6");
                            if ( currentTrack != null && !EntityUtils.getInstance().isUriTrack( currentTrack ) ) {
                                playNext();
                            }
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            msg.append(" 7");
                            if ( currentTrack != null && !EntityUtils.getInstance().isUriTrack( currentTrack ) ) {
                                playPrevious();
                            }
                    }
                }
            }

            Utils.writeToFile(msg.toString());
            Utils.logForDebug(LOG_TAG, ">>>>>>>>>MSG "  + msg);

            return true;
        }
    };

    /**
     * Used only below API 21, where it takes the place of the media session.
     */
    private RemoteControlClient mRemoteControlClient;
    private MediaRouter mr;

    /**
     * Each part is created only when missing, so repeated calls are cheap. The audio block runs
     * only while mAudioManager is null, which is the first call or after releaseObjects.
     * currentTrack must be non-null when the player is uninitialized, and on API 21+ when the
     * session is built.
     */
    protected void initMusicPlayer() {

        if ( Build.VERSION.SDK_INT >= 21 && audioOutputHandler == null ) {
            audioOutputHandler = new AudioOutputHandler();
        }

        if ( headsetReceiver == null ) {
            headsetReceiver = new HeadsetReceiver(this);
            headsetReceiver.createReceiver();
        }

        if ( !mMediaPlayer.isInitialized() ) {
            int usedMediaPlayerId = ApplicationPrefrences.getInstance().getUsedMediaPlayerId();

            int playerId = usedMediaPlayerId;

            // Same rule as in playSong: player 5 is replaced by 2 for any track whose KIND is not
            // 3.
            if ( currentTrack.KIND != 3 && usedMediaPlayerId == 5 ) {
                playerId = 2;
            }

            mMediaPlayer.initialize(playerId);
        }

        if ( mAudioManager == null ) {

            mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

            // The focus request is built once, with this service as listener and media attributes
            // on the music stream.
            if ( audioFocusRequest == null && Build.VERSION.SDK_INT >= 26 ) {
                audioFocusRequest =
                        new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                                .setOnAudioFocusChangeListener(this)
                                .setAudioAttributes(
                                        new AudioAttributes.Builder()
                                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                                .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                                                .build()
                                )
                                .build();
            }

            if ( lockScreenButtonReceiver == null ) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_MEDIA_BUTTON);
                registerReceiver(lockScreenButtonReceiver, filter);
            }

            if ( mMediaButtonReceiverComponent == null ) {
                mMediaButtonReceiverComponent = new ComponentName(this, MediaButtonReceiver.class);
            }

            // Media button presses go as broadcasts to MediaButtonReceiver; both the legacy client
            // and the session use this PendingIntent.
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            intent.setComponent(mMediaButtonReceiverComponent);
            final PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);

            // Below API 21: the legacy media button registration plus a RemoteControlClient with
            // the transport flags.
            if (Build.VERSION.SDK_INT < 21) {

                mAudioManager.registerMediaButtonEventReceiver(mMediaButtonReceiverComponent);

                mRemoteControlClient = new RemoteControlClient(mediaPendingIntent);
                mAudioManager.registerRemoteControlClient(mRemoteControlClient);
                mRemoteControlClient.setTransportControlFlags(
                        RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE |
                                RemoteControlClient.FLAG_KEY_MEDIA_STOP |
                                RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS |
                                RemoteControlClient.FLAG_KEY_MEDIA_NEXT |
                                RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE |
                                RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
                                RemoteControlClient.FLAG_KEY_MEDIA_PAUSE);

            }
            else {

                // The session is created on the main looper, so mMediaSessionCompat stays null
                // until this runnable runs; every reader checks it for null.
                new Handler(Looper.getMainLooper()).post(() -> {

                    Utils.logForDebug(LOG_TAG, "CREATE MEDIASESSION COMPAT");

                    mMediaSessionCompat = new MediaSessionCompat(this, getClass().getSimpleName(), mMediaButtonReceiverComponent, null);

                    // The session starts paused at position 0 with the same action set that
                    // lockControls advertises.
                    final PlaybackStateCompat state = new PlaybackStateCompat.Builder()
                            .setActions(
                                    PlaybackStateCompat.ACTION_PLAY
                                            | PlaybackStateCompat.ACTION_PLAY_PAUSE
                                            | PlaybackStateCompat.ACTION_PAUSE
                                            | PlaybackStateCompat.ACTION_STOP
                                            | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                                            | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                            )
                            .setState(PlaybackStateCompat.STATE_PAUSED, 0, 0)
                            .build();

                    mMediaSessionCompat.setPlaybackState(state);

                    mMediaSessionCompat.setCallback(mMediaSessionCompatCallback);

                    mMediaSessionCompat.setMediaButtonReceiver(mediaPendingIntent);

                    mMediaSessionCompat.setActive(true);

                    MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder()
                            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, currentTrack.artist)
                            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, currentTrack.album)
                            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, currentTrack.getName())
                            .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, currentTrack.duration);

                    // Artwork is added only while the weak reference still holds a bitmap.
                    if ( currentTrack.bmp != null ) {
                        Bitmap bmp = currentTrack.bmp.get();

                        if ( bmp != null ) {
                            builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bmp);
                        }
                    }

                    if ( mMediaSessionCompat != null ) {
                        mMediaSessionCompat.setMetadata(builder.build());
                    }

                    // Registered together with the session, so screen on and off events push the
                    // metadata again.
                    IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
                    filter.addAction(Intent.ACTION_SCREEN_OFF);
                    screenEventsReceiver = new ScreenEventsReceiver(this);
                    registerReceiver(screenEventsReceiver, filter);
                });
            }
        }
    }

    /**
     * Precedence is parent entity, then source track, then the bare list. A given listHolder is
     * used as is; otherwise the list is loaded from DataLoader, and forceRefresh applies only to
     * the parent entity. A bare list leaves the entity source unchanged, and all nulls change
     * nothing.
     */
    void setEntitySourceForSongList_OR_filteredList(Entity parentEntity, Track sourceTrack, ListHolder listHolder, boolean forceRefresh) {

        if ( parentEntity != null ) {

            entitySourceForCurrentList = parentEntity;

            initCurrentSongListAndShuffleArray(listHolder == null ? app.getDataLoaderInstance().getCurrentSongListLocal(entitySourceForCurrentList, forceRefresh) : listHolder, sourceTrack);
        }
        else if ( sourceTrack != null ) {

            entitySourceForCurrentList = sourceTrack;

            initCurrentSongListAndShuffleArray(listHolder == null ? app.getDataLoaderInstance().getCurrentSongListLocal(sourceTrack) : listHolder, sourceTrack);
        }
        else if ( listHolder != null ) {
            initCurrentSongListAndShuffleArray(listHolder, sourceTrack);
        }
    }

    /**
     * Ignored while preparing or when the player is uninitialized; playbackPosition follows, so
     * the API 28 position stays correct.
     */
    public void seek(int i) {

        if ( isPreparingNow() ) {
            return ;
        }

        if ( mMediaPlayer != null && mMediaPlayer.isInitialized() ) {
            mMediaPlayer.seekTo(i);
            playbackPosition = i;
        }
    }

    /**
     * Builds the whole notification on every call and posts it through startForeground with a
     * fixed id, so each call replaces the previous one. Below API 26 it uses custom collapsed and
     * expanded layouts with a progress bar; from API 26 it uses standard actions and a MediaStyle
     * bound to the session. Does nothing without a current track.
     */
    private void updateNotification(Bitmap bmp, int progress) {

        if ( currentTrack == null ) {
            return;
        }

        Intent intent = new Intent("_-pr");
        PendingIntent prevIntent = PendingIntent.getBroadcast(this, BROADCAST_REQUSET_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        intent = new Intent("_-ps");
        PendingIntent pauseIntent = PendingIntent.getBroadcast(this, BROADCAST_REQUSET_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        intent = new Intent("_-cn");
        PendingIntent closeIntent = PendingIntent.getBroadcast(this, BROADCAST_REQUSET_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        intent = new Intent("_-cl");
        PendingIntent nextIntent = PendingIntent.getBroadcast(this, BROADCAST_REQUSET_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Tapping the notification opens AudioListActivity through a task stack.
        PendingIntent pIntent = getStackBuilderForNotification().getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationChannelObject = Utils.resolveNotificationChannel(notificationChannelObject, NOTIFICATION_CHANNEL_ID, notificationManager);

        NotificationCompat.Builder mBuilder;

        // Levels above N_MR1 (API 26+) need the channel id constructor.
        if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 ) {
            //noinspection ConstantConditions
            mBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        }
        else {
            mBuilder = new NotificationCompat.Builder(this);
        }

        mBuilder.setSmallIcon(R.drawable.acyclrr_pol_wbai_ak)
        .setContentIntent(pIntent)
        .setVisibility(Notification.VISIBILITY_PUBLIC)
        .setPriority(Notification.PRIORITY_MAX)
        .setGroup(getPackageName());

        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.O ) {

            final RemoteViews view = new RemoteViews(getPackageName(), ( app.getColorScheme().isDarkBackground() ? R.layout.notification_layout_dark : R.layout.notification_layout));
            view.setOnClickPendingIntent(R.id.btn_play_prev, prevIntent);
            view.setOnClickPendingIntent(R.id.btn_play_pause, pauseIntent);
            view.setOnClickPendingIntent(R.id.btn_play_next, nextIntent);
            view.setOnClickPendingIntent(R.id.btn_close_notif, closeIntent);

            RemoteViews expendView = new RemoteViews(getPackageName(), ( app.getColorScheme().isDarkBackground() ? R.layout.notification_expend_layout_dark : R.layout.notification_expend_layout ));

            expendView.setOnClickPendingIntent(R.id.btn_play_prev, prevIntent);
            expendView.setOnClickPendingIntent(R.id.btn_play_pause, pauseIntent);
            expendView.setOnClickPendingIntent(R.id.btn_play_next, nextIntent);
            expendView.setOnClickPendingIntent(R.id.btn_close_notif, closeIntent);

            view.setTextViewText(R.id.notif_title, currentTrack.getName());

            if ( bmp != null && !bmp.isRecycled() ) {
                view.setImageViewBitmap(R.id.small_icon, bmp);
                expendView.setImageViewBitmap(R.id.small_icon, bmp);
            }

            expendView.setTextViewText(R.id.notif_title, currentTrack.getName());
            // The artist line gets a "." prefix when isUseExoPlayer() is true.
            expendView.setTextViewText(R.id.notif_artist, ( isUseExoPlayer() ? "." : "" ) + currentTrack.artist);

            if ( isPlaying() ) {
                view.setImageViewResource(R.id.btn_play_pause, R.drawable.kcesulai_acbp_);
                expendView.setImageViewResource(R.id.btn_play_pause, R.drawable.kcesulai_acbp_);
            }
            else {
                view.setImageViewResource(R.id.btn_play_pause, R.drawable.acyclrr_pol_wbai_ak);
                expendView.setImageViewResource(R.id.btn_play_pause, R.drawable.acyclrr_pol_wbai_ak);
            }

            // While preparing all three transport buttons are hidden; URI tracks keep only
            // play/pause; all other tracks show all three.
            if ( isPreparingNow() ) {
                view.setViewVisibility(R.id.btn_play_prev, View.GONE);
                view.setViewVisibility(R.id.btn_play_pause, View.GONE);
                view.setViewVisibility(R.id.btn_play_next, View.GONE);
                expendView.setViewVisibility(R.id.btn_play_prev, View.GONE);
                expendView.setViewVisibility(R.id.btn_play_pause, View.GONE);
                expendView.setViewVisibility(R.id.btn_play_next, View.GONE);
            }
            else if ( EntityUtils.getInstance().isUriTrack( currentTrack ) ) {
                view.setViewVisibility(R.id.btn_play_prev, View.GONE);
                view.setViewVisibility(R.id.btn_play_pause, View.VISIBLE);
                view.setViewVisibility(R.id.btn_play_next, View.GONE);
                expendView.setViewVisibility(R.id.btn_play_prev, View.GONE);
                expendView.setViewVisibility(R.id.btn_play_pause, View.VISIBLE);
                expendView.setViewVisibility(R.id.btn_play_next, View.GONE);
            }
            else {
                view.setViewVisibility(R.id.btn_play_prev, View.VISIBLE);
                view.setViewVisibility(R.id.btn_play_pause, View.VISIBLE);
                view.setViewVisibility(R.id.btn_play_next, View.VISIBLE);
                expendView.setViewVisibility(R.id.btn_play_prev, View.VISIBLE);
                expendView.setViewVisibility(R.id.btn_play_pause, View.VISIBLE);
                expendView.setViewVisibility(R.id.btn_play_next, View.VISIBLE);
            }

            // Hook that runs after the buttons are set and before the progress bar; the default
            // clears both mode icons.
            updateNotificationRemoteViews(view, expendView);

            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {

                // Progress is on a 0 to 1000 scale, the same scale the handler computes from
                // position and duration.
                expendView.setProgressBar(R.id.notif_progress, 1000, progress, false);

                if ( isPreparingNow()) {
                    view.setViewVisibility(R.id.load_track_progress, View.VISIBLE);
                    expendView.setViewVisibility(R.id.load_track_progress, View.VISIBLE);
                }
                else {
                    view.setViewVisibility(R.id.load_track_progress, View.GONE);
                    expendView.setViewVisibility(R.id.load_track_progress, View.GONE);
                }
            }
            mBuilder.setCustomContentView(view).setCustomBigContentView(expendView);
        }
        else {

            // This icon shows on the play/pause action while playing or preparing.
            int icon = R.drawable.kcesulai_acbp_;

            // Example: a refresh with a null bmp after one with artwork still shows that earlier
            // artwork.
            if ( bmp != null ) {
                bitmap = bmp;
            }

            if ( bitmap == null ) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable._rkeprctaewvi);
            }

            mBuilder
                    .setLargeIcon(bitmap)
                    .setContentTitle(currentTrack.getName())
                    .setContentText(( isUseExoPlayer() ? "." : "" ) + currentTrack.artist);

            if (bitmap != null) {
                // The accent is the artwork's vibrant color, falling back to notif_color.
                mBuilder.setColor(Palette.from(bitmap).generate().getVibrantColor(ContextCompat.getColor(this, R.color.notif_color)));
            }

            mBuilder.setColorized(true);

            // Actions are prev, play/pause, next and close at indexes 0 to 3; while preparing the
            // first three get null intents, and close stays active.
            mBuilder
                    .addAction(R.drawable.okabspceiclsir_pi_kv_u, "", isPreparingNow() ? null : prevIntent)
                    .addAction(( isPreparingNow() || isPlaying() ? icon : R.drawable.acyclrr_pol_wbai_ak), "", isPreparingNow() ? null : pauseIntent)
                    .addAction(R.drawable._pstelba__ikxiccnk, "", isPreparingNow() ? null : nextIntent)
                    .addAction(R.drawable.kcesolli_acbc_, "", closeIntent);

            // Media
            if (mMediaSessionCompat != null) {
                // The compact view shows actions 1, 2 and 3: play/pause, next and close.
                mBuilder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(mMediaSessionCompat.getSessionToken())
                        .setShowActionsInCompactView(1, 2, 3));
            }
        }

        Notification notification = mBuilder.build();
        startForeground(NOTIFICATION_ID, notification);

        // Registered once for the four button actions; stopForeground and onDestroy unregister it
        // and null the field.
        if ( musicPlayerReceiver == null ) {
            musicPlayerReceiver = new MusicPlayerReciever();
            IntentFilter filter = new IntentFilter();
            filter.addAction("_-ps");
            filter.addAction("_-cl");
            filter.addAction("_-pr");
            filter.addAction("_-cn");
            registerReceiver(musicPlayerReceiver, filter);
        }
    }

    protected TaskStackBuilder getStackBuilderForNotification() {
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(new Intent(this, AudioListActivity.class));
        return stackBuilder;
    }

    /**
     * Default makes both mode icons transparent in both layouts; subclasses can override to show
     * the mode.
     */
    protected void updateNotificationRemoteViews(RemoteViews view, RemoteViews expendView) {
        view.setImageViewResource(R.id.playerMode, android.R.color.transparent);
        expendView.setImageViewResource(R.id.playerMode, android.R.color.transparent);
        view.setImageViewResource(R.id.playerModeSecond, android.R.color.transparent);
        expendView.setImageViewResource(R.id.playerModeSecond, android.R.color.transparent);
    }

    protected void sendCallback(int code) {
        sendCallback(currentTrack, code);
    }

    /**
     * Notifies every callback registered for this service, always with currentTrack, and returns
     * early when there is none. For code 7 the player controller view is removed through the
     * iterator, which avoids a ConcurrentModificationException, and it still receives this last
     * event.
     */
    private void sendCallback(Track trackToSend, int code) {

        HashSet<MusicServiceCallback> list = app.getMusicServiceHelper().getCallbacksSet(this);

		if ( currentTrack == null ) {
            return ;
        }

        if ( list != null ) {

            for(Iterator<MusicServiceCallback> it = list.iterator(); it.hasNext();) {
                MusicServiceCallback callback = it.next();

                if ( code == 7 ) {
                    if ( callback == app.getPlayerControllerView() ) {
                        it.remove();
                    }
                }
                callback.onPlaybackEvent(currentTrack, code);
            }
        }
    }

    public void cancelProcessMedia() {
        if ( processMedia != null ) {
            processMedia.cancelProcessMedia();
        }
    }

    public boolean isPlayerInitialized() {
        return mMediaPlayer != null && mMediaPlayer.isInitialized();
    }

    /**
     * One playback attempt for one track: run, then getDirectUriAndPlay from the subclass, then
     * playMedia, the prepare callback and finallyProcess. As an inner class it reads and writes
     * the service fields directly (currentTrack, isPlaying, currentlyPreparingTrackId). debugger
     * gathers step markers, sendDebugMessage decides whether they are sent, and doNothing turns
     * off failure reporting.
     */
    protected abstract class AbstractProcessMedia {

        protected String errorMessage;
        /**
         * -1 until a failure sets 9, 11 or 12; the PREPARE_ERROR handler maps these codes to
         * callbacks.
         */
        protected int errorCode = -1;

        protected boolean sendDebugMessage = true;

        protected boolean isMediaPlayerWasCrashed = false;

        protected boolean thisProcessShouldBeCanceled = false;

        protected boolean prepared = false;
        protected Track trackToPlay;
        /**
         * Timestamp string passed to prepare and compared with the result message, so results from
         * other attempts are dropped.
         */
        String ID;
        protected StringBuffer debugger;
        protected boolean doNothing = false;
        protected DebugInfoSender sender;

        protected AbstractProcessMedia(Track track) {
            trackToPlay = track;
            errorMessage = null;
            debugger = new StringBuffer();
            ID = "" + System.currentTimeMillis();
            sender = new DebugInfoSender();
        }

        protected abstract String getErrorMessage();

        protected abstract void getDirectUriAndPlay();

        protected abstract String getDebugID();

        protected abstract void treatExceptionBlock(Exception ex);

        /**
         * Clears the playing flag and stops when this attempt's track is no longer current.
         */
        protected void run() {

            debugger.append(getDebugID());

            isPlaying = false;

            debugger.append("1");

            if (trackToPlay == null || trackToPlay != currentTrack) {
                return;
            }

            getDirectUriAndPlay();
        }

        /**
         * Empty here; subclasses override it to stop their own work.
         */
        public void cancelProcessMedia() {
            
        }

        /**
         * Stops when the track was superseded or the attempt canceled, otherwise resets or
         * initializes the player, sets the data source and starts an async prepare. The result
         * message carries an Object[] with the ID at [0] and an error text at [1], and a nonzero
         * arg1 on error.
         */
        protected void playMedia(final String directUri) {

            debugger.append(" 3 ").append("PL:").append(mMediaPlayer.getId()).append("__");

            if (trackToPlay != currentTrack || thisProcessShouldBeCanceled) {
                return;
            }

            debugger.append("4");

            if ( mMediaPlayer.isInitialized() ) {
                mMediaPlayer.reset();
            }
            else {
                initMusicPlayer();
            }

            debugger.append("init:").append(mMediaPlayer.getId()).append("__")
                    .append(trackToPlay.getName()).append("__");

            debugger.append(" 5 ");

            // When the attempt was canceled this condition is false and the prepare still starts;
            // the prepare callback then drops the result.
            if (!setMediaPlayerDataSource(directUri) && !thisProcessShouldBeCanceled) {
                debugger.append(" 5.100 ");
                finallyProcess();
                return;
            }

            debugger.append(" 6 ");

            mMediaPlayer.prepare(ID, message -> {

                // A result for another attempt's ID, or for a canceled attempt, is ignored and
                // reported as handled.
                if ( !((Object[]) message.obj) [0].equals(ID) || thisProcessShouldBeCanceled ) {
                    return true;
                }

                // On a prepare error the player is rebuilt and the same URI is retried. Player 5
                // falls back to 2 and any other player falls back to 1. isMediaPlayerWasCrashed is
                // set so a later successful start reports the player reinit and keeps the debug log
                // for sending.
                if ( message.arg1 != 0 ) {
                    sendDebugMessage = true;
                    isMediaPlayerWasCrashed = true;
                    debugger.append("_ID:").append(mMediaPlayer.getId()).append(" ERROR ").append((String) ((Object[]) message.obj) [1]).append(" <><> ");

                    int playerId = 1;

                    if ( mMediaPlayer.getId() == 5 ) {
                        playerId = 2;
                    }

                    // The failing player is already the fallback, so the attempt ends as failed.
                    if ( playerId == mMediaPlayer.getId() ) {
                        finallyProcess();
                        return true;
                    }

                    sendCallback(MusicServiceCallback.MEDIA_PLAYER_RELEASE);
                    mMediaPlayer.release();

                    Utils.logForDebug("EXOPLAYER>>", "service " + Thread.currentThread().getName());

                    mMediaPlayer.initialize(playerId);

                    // Retries the same URI on the new player; a failure on the fallback repeats
                    // this. Example: 5 fails, retry on 2; 2 fails, retry on 1; 1 fails and the
                    // attempt ends as failed.
                    playMedia(directUri);
                    return true;
                }

                try {

                    debugger.append("7.1 ");

                    // Success path: any exception from start or the bookkeeping below goes to
                    // treatExceptionBlock.
                    mMediaPlayer.start();

                    if ( isMediaPlayerWasCrashed ) {
                        sendCallback(MusicServiceCallback.MEDIA_PLAYER_REINIT);
                        isMediaPlayerWasCrashed = false;
                        sendDebugMessage = true;
                    }
                    else {
                        sendDebugMessage = false;
                    }

                    // Marks when playback began, for subclasses.
                    fixTimeForRemoteTrack = System.currentTimeMillis();

                    debugger.append("7.2 ");

                    isPlaying = true;
                    audioFocusWasLost = false;

                    if ( mAudioManager != null ) {
                        
                        if ( Build.VERSION.SDK_INT >= 26 && audioFocusRequest != null ) {
                            mAudioManager.requestAudioFocus(audioFocusRequest);
                        }
                        else {
                            mAudioManager.requestAudioFocus(AbstractMusicService.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                        }
                    }

                    debugger.append("8 ");

                    // " <><> " is appended only by the prepare error branch, so without it no
                    // report is sent even after a retry.
                    if (!debugger.toString().contains(" <><> ")) {
                        sendDebugMessage = false;
                    }

                    prepared = true;
                    // Prefers the player's duration and falls back to the track's stored one; the
                    // result is written back to the track.
                    _____duration = mMediaPlayer.getDuration() > 0 ? mMediaPlayer.getDuration() : (int) trackToPlay.duration;
                    trackToPlay.duration = _____duration;
                    currentlyPreparingTrackId = 0;
                }
                catch(Exception e) {

                    Utils.printStackTraceOnlyForDebug(e);

                    sendDebugMessage = true;

                    treatExceptionBlock(e);
                }
                finally {
                    // finallyProcess runs whether the start succeeded or failed.
                    finallyProcess();
                }

                return true;
            });
        }

        /**
         * Sends the debug log if flagged, then stops when the attempt's track is no longer
         * current. Otherwise it ends the preparing state and refreshes the UI, then posts
         * ON_PREPARED on success. On failure, unless doNothing is set, it records
         * prepareFailedTrackId so the failed track's completion does not auto-advance. It then
         * reports SONG_PREPARE_FAILED on the main looper if canceled, or posts PREPARE_ERROR,
         * which leads to stopForeground.
         */
        protected void finallyProcess() {

            Utils.logForDebug(LOG_TAG, "PLAYER: " + debugger.toString() + "               " + sendDebugMessage);

            if (sendDebugMessage) {
                Utils.logForDebug(LOG_TAG, ">>>>> " + debugger.toString());
                debugger.append("__LIB:").append(LoadLibrary.getInstance().isLibAvailable("play2"));
                new DebugInfoSender().sendDebugMessage(252, debugger.toString());
            }

            if (trackToPlay == null || trackToPlay.getLongId() != currentTrack.getLongId()) {
                return;
            }

            currentlyPreparingTrackId = 0;

            updateWidget(false, null);

            sendNotification(false);

            // prepared is true only after a successful start in the prepare callback.
            if (prepared) {
                handler.obtainMessage(ON_PREPARED).sendToTarget();
            }
            else if ( !doNothing ) {

                prepareFailedTrackId = trackToPlay.getLongId();

                if ( thisProcessShouldBeCanceled ) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            sendCallback(MusicServiceCallback.SONG_PREPARE_FAILED);
                        }
                    });
                }
                else {
                    if (sendDebugMessage) {
                        Utils.logForDebug(LOG_TAG, ">>>>> " + debugger.toString());
                        debugger.append("__LIB:").append(LoadLibrary.getInstance().isLibAvailable("play2"));
                        new DebugInfoSender().sendDebugMessage(252, debugger.toString());
                    }

                    // arg1 carries errorCode and obj the subclass message; a null obj makes the
                    // handler show the generic failure text.
                    Message msg = Message.obtain();
                    msg.what = PREPARE_ERROR;
                    msg.arg1 = errorCode;
                    msg.obj = getErrorMessage();
                    handler.sendMessage(msg);
                }
            }
        }

        protected boolean setMediaPlayerDataSource(String directUri) {

            debugger.append(directUri).append(" ");

            try {
                if ( directUri.startsWith(SecureConstants.getInstance().HTTP) || directUri.startsWith("file://") ) {
                    debugger.append("5.1.1 ");
                    mMediaPlayer.setDataSource(directUri);
                    debugger.append("5.1.2 ");
                }
                else {
                    debugger.append("5.2.1 ");
                    mMediaPlayer.setDataSource(app, Uri.parse(directUri));
                    debugger.append("5.2.2 ");
                }
            }
            catch (Exception e) {

                Utils.printStackTraceOnlyForDebug(e);

                String errorMessage = e.getMessage();

                debugger.append("5.3 ");

                // Matches on the simple class name, so subclasses of IOException fall into the
                // generic branch below.
                if ( e.getClass().getSimpleName().equals("IOException") && errorMessage != null && errorMessage.contains("setDataSource failed") ) {

                    debugger.append("5.4 ");

                    // Maps the URI to a file path, which may be null; the retries below need a
                    // path that exists.
                    String p = DataLoader.getPath(Uri.parse(directUri));

                    if ( p != null && new File(p).exists() ) {

                        debugger.append("5.5 ");

                        if ( errorMessage.contains("status=0x80000000") ) {
                            try {
                                debugger.append("5.6 ");
                                mMediaPlayer.reset();
                                mMediaPlayer.setDataSource(p);
                            }
                            catch (Exception ex) {
                                debugger.append("5.7 ");
                                Utils.printStackTraceOnlyForDebug(ex);
                                try {
                                    File file = new File(p);

                                    // Second retry: the player reads from an open descriptor of
                                    // the file instead of a path.
                                    FileInputStream fis = new FileInputStream(file);

                                    mMediaPlayer.reset();
                                    mMediaPlayer.setDataSource(fis.getFD());
                                    fis.close();
                                    debugger.append("5.8 ");
                                }
                                catch (Exception exc) {
                                    Utils.printStackTraceOnlyForDebug(exc);
                                    errorCode = 9;
                                    this.errorMessage = SecureConstants.getInstance().DIALOG_CORRUPTED_FILE;

                                    debugger.append("5.7.100  ").append("Corrupted file").append("   ").append(ex.getMessage()).append("   ").append(ex.getClass().getSimpleName())
                                            .append("  ").append("path ").append(p).append("/").append(getAudioCodecInfo(p)).append(" ");

                                    return false;
                                }
                            }

                            // Either retry succeeded, so the source is set.
                            return true;
                        }

                        errorCode = 9;
                        this.errorMessage = SecureConstants.getInstance().DIALOG_CORRUPTED_FILE;

                        debugger.append("5.5.100  ").append("Corrupted file").append("   ").append(e.getMessage()).append("   ").append(e.getClass().getSimpleName())
                                .append("  ").append("path ").append(p).append(" ");

                        return false;
                    }
                    else {
                        errorCode = 9;
                        this.errorMessage = SecureConstants.getInstance().DIALOG_CORRUPTED_FILE;

                        // No debug report is sent when the file itself is missing.
                        sendDebugMessage = false;
                        debugger.append("5.4.100  ").append("Corrupted file").append("   ").append(e.getMessage()).append("   ").append(e.getClass().getSimpleName()).append("  ");

                        return false;
                    }
                }
                else {
                    errorCode = 9;
                    this.errorMessage = SecureConstants.getInstance().DIALOG_CORRUPTED_FILE;

                    String p = DataLoader.getPath(Uri.parse(directUri));
                    debugger.append("5.3.100  ").append("Corrupted file").append("   ").append(e.getMessage()).append("   ").append(e.getClass().getSimpleName())
                            .append("  ").append("path ").append(p == null ? "null" : p + "/" + new File(p).exists()).append(" ");

                    return false;
                }
            }

            return true;
        }

    }

    /**
     * Factory used by playSong; subclasses can override it to return another AbstractProcessMedia.
     */
    public AbstractProcessMedia getProcessMedia(Track trackToPlay) {
        return new LocalProcessMedia(trackToPlay);
    }

    /**
     * Plays the track's direct URI as given.
     */
    private class LocalProcessMedia extends AbstractProcessMedia {

        protected LocalProcessMedia(Track trackToPlay) {
            super(trackToPlay);
        }

        @Override
        protected String getErrorMessage() {
            return errorMessage;
        }

        @Override
        protected void getDirectUriAndPlay() {
            String directUri = trackToPlay.getDirectUri();
            if (directUri != null) {
                playMedia(directUri);
            }
            else {
                // A null URI leaves no prepare running, so finallyProcess reports the failure and
                // ends the preparing state.
                errorMessage = errorMessage == null ? "NULL DIRECT URI" : errorMessage;
                finallyProcess();
            }
        }

        @Override
        protected String getDebugID() {
            return "LT: ";
        }

        /**
         * Does nothing when canceled. For an IOException with "Prepare failed" and status=0x1 it
         * reads the codec info of the file: code 11 when it says "Stream not found", code 12
         * otherwise. getAudioCodecInfo returns "" in this class, so here the result is always 12.
         */
        @Override
        protected void treatExceptionBlock(Exception e) {

            if (thisProcessShouldBeCanceled) {
                return;
            }

            String message = e.getMessage();

            debugger.append(" 9  ").append(e.getClass().getSimpleName()).append(" :: ").append(message).append("   ");

            if ( e.getClass().getSimpleName().equals("IOException") && message != null && message.contains("Prepare failed") && message.contains("status=0x1") ) {

                String p = DataLoader.getPath(Uri.parse(currentTrack.getDirectUri()));
                if ( p != null ) {
                    String codec = getAudioCodecInfo(p);
                    debugger.append("codec: ").append(codec).append(" ");
                    if (codec.contains("Stream not found")) {
                        errorCode = 11;
                        errorMessage = app.getCustomString(R.string.elidufantio__o);
                    }
                    else {
                        errorCode = 12;
                        errorMessage = app.getCustomString(R.string.utpritts_mofdneu_ao_doproa);
                    }
                }
            }
        }
    };

    /**
     * Returns "" here; subclasses can supply codec details for debug text and error codes.
     */
    protected String getAudioCodecInfo(String filePath) {
        return "";
    }

    /**
     * Created on the thread that constructs the service, the main thread for Android services, so
     * every message runs there. Each message first reads the position and duration.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            int pos  = getPlaybackPosition();
            int dur  = getDuration();

            // Computed in long so large positions do not overflow: 3,000,000 ms times 1000 exceeds
            // the int range. Example: pos 90,000 and dur 180,000 give 500 of 1000.
            int progressJelly = dur > 0 ? (int)(((long)pos * 1000) / dur) : 0;

            switch(msg.what) {
                // From API 26 the notification is refreshed once with progress 0, and above P the
                // session state loop starts. Below 26 it is refreshed with progress and
                // rescheduled each second while playing; the pending copy is removed first so only
                // one stays queued.
                case REFRESH_NOTIFICATION_WITHOUT_BITMAP:
                    if ( Build.VERSION.SDK_INT >= 26 ) {
                        updateNotification(null, 0);

                        if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.P ) {

                            if (mMediaSessionCompat != null) {

                                PlaybackStateCompat pbState = new PlaybackStateCompat.Builder()
                                        .setActions(
                                                PlaybackStateCompat.ACTION_PLAY
                                                        | PlaybackStateCompat.ACTION_PLAY_PAUSE
                                                        | PlaybackStateCompat.ACTION_PAUSE
                                                        | PlaybackStateCompat.ACTION_STOP
                                                        | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                                                        | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                                        ).setState(isPlaying() ?
                                                PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED, pos, 0)
                                        .build();

                                mMediaSessionCompat.setPlaybackState(pbState);
                            }

                            Message msg_ = handler.obtainMessage(UPDATE_MEDIASESSION_PLAYBACK_STATE_FOR_ANDROID_Q);
                            handler.sendMessageDelayed(msg_, 1000);
                        }
                    }
                    else if ( pos >= 0 ) {
                        updateNotification(null, progressJelly);
                        handler.removeMessages(REFRESH_NOTIFICATION_WITHOUT_BITMAP);

                        if ( isPlaying() ) {
                            Message msg_ = handler.obtainMessage(REFRESH_NOTIFICATION_WITHOUT_BITMAP);
                            handler.sendMessageDelayed(msg_, 1000);
                        }
                    }
                    break;

                // Reschedules itself each second until stopForeground or onDestroy clears the
                // handler.
                case UPDATE_MEDIASESSION_PLAYBACK_STATE_FOR_ANDROID_Q:

                    if ( mMediaSessionCompat != null ) {

                        PlaybackStateCompat pbState = new PlaybackStateCompat.Builder()
                                .setActions(
                                        PlaybackStateCompat.ACTION_PLAY
                                                | PlaybackStateCompat.ACTION_PLAY_PAUSE
                                                | PlaybackStateCompat.ACTION_PAUSE
                                                | PlaybackStateCompat.ACTION_STOP
                                                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                                                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                                ).setState(isPlaying() ?
                                        PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED, pos, 0)
                                .build();

                        mMediaSessionCompat.setPlaybackState(pbState);
                    }

                    Message msg_ = handler.obtainMessage(UPDATE_MEDIASESSION_PLAYBACK_STATE_FOR_ANDROID_Q);
                    handler.sendMessageDelayed(msg_, 1000);
                    break;

                // Message 2 comes from ImageLoader; a null bitmap makes the notification fall back
                // to the cached artwork.
                case 2:
                    // notification refresh with the bitmap loaded by ImageLoader

                    if ( pos >= 0 ) {

                        Bitmap bitmap = msg.obj != null ? (Bitmap) msg.obj : null;

                        lockControls(PLAYBACK_STATE_NOT_UPDATE, bitmap);

                        updateNotification(bitmap, progressJelly);

                        updateWidget(false, bitmap);

                        // Below API 26 this restarts the one-second progress refresh.
                        if ( Build.VERSION.SDK_INT < 26 ) {
                            Message msg2 = handler.obtainMessage(REFRESH_NOTIFICATION_WITHOUT_BITMAP);
                            handler.sendMessageDelayed(msg2, 1000);
                        }
                    }
                    break;

                // A null obj gives the generic toast; a String obj maps code 9, 11 or 12 to its
                // callback, any other code to SONG_PREPARE_FAILED, and shows the text. Both cases
                // end in stopForeground.
                case PREPARE_ERROR:
                    if ( msg.obj == null ) {
                        CustomToast.makeText(AbstractMusicService.this, app.getCustomString(R.string.imorgok_nro_lsngrude_wan), 1).show();
                        sendCallback(MusicServiceCallback.SONG_PREPARE_FAILED);
                    }
                    else if ( msg.obj instanceof String ) {
                        String error = (String)msg.obj;

                        if ( msg.arg1 == 9 ) {
                            sendCallback(MusicServiceCallback.SONG_CORRUPTED);
                        }
                        else if ( msg.arg1 == 11 ) {
                            sendCallback(MusicServiceCallback.NOT_SONG_FILE);
                        }
                        else if ( msg.arg1 == 12 ) {
                            sendCallback(MusicServiceCallback.NOT_SUPPORTED_FORMAT);
                        }
                        else {
                            sendCallback(MusicServiceCallback.SONG_PREPARE_FAILED);
                        }

                        CustomToast.makeText(AbstractMusicService.this, error, 1).show();
                    }

                    stopForeground();
                    break;

                case ON_PREPARED:
                    sendCallback(MusicServiceCallback.START_SONG);
                    break;

                case STOP_SERVICE_BY_TIMER:
                    stopServiceByTimer();
                    break;

                // On API 28 the position is 0 while preparing, grows by 1000 each second while
                // playing and is capped at the duration. Example: dur 2500 gives 1000, 2000, then
                // 2500 instead of 3000.
                case INCREMENT_PLAYBACK_POSITION:

                    if ( Build.VERSION.SDK_INT == Build.VERSION_CODES.P ) {

                        Utils.logForDebug(LOG_TAG, "is preparing now " + isPreparingNow());

                        if (isPreparingNow()) {
                            playbackPosition = 0;
                        }
                        else if (isPlaying) {
                            playbackPosition = playbackPosition + 1000;

                            if (playbackPosition >= dur) {
                                playbackPosition = dur;
                            }
                        }
                        handler.sendEmptyMessageDelayed(INCREMENT_PLAYBACK_POSITION, 1000);
                    }
                    break;
            }

            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // for a plain Handler.
            return false;
        }
    });

    /**
     * The base version only stores the list and ignores the entity; subclasses can build their
     * play order here.
     */
    protected void initCurrentSongListAndShuffleArray(ListHolder holder, Entity entity) {
        currSongList = holder;
    }

    public AudioOutputHandler getAudioOutputHanlder() {
        return audioOutputHandler;
    }

    public void initAudioEffects() {
    }

    /**
     * Applied only when the player is initialized, then AUDIO_OUTPUT_CHANGED is sent; otherwise
     * the call has no effect.
     */
    public void setPresetForAudioOutputType(int outputType, String preset) {

        if ( mMediaPlayer.isInitialized() ) {
            mMediaPlayer.getAudioEffects().setPresetForAudioOutputType(outputType, preset);

            Utils.logForDebug(LOG_TAG, "send callback !!!!!!!!!!!!!!!!!!!!!!!! <<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>.");
            sendCallback(MusicServiceCallback.AUDIO_OUTPUT_CHANGED);
        }
    }
}
