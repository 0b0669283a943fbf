/*
 * Adds play-mode navigation, a shuffle order, a sleep timer, home-screen widget updates and
 * remote-track playback on top of the abstract music service. Next, previous and completion each
 * pick a position in currSongList by mode, either by direct index or through shuffleArray, and
 * pass the chosen track to playSong. Remote tracks (KIND 5) are handled by RemoteProcessMedia,
 * which fetches a direct link on a worker thread when none is cached, posts playback back to the
 * main looper and can feed the player through the StreamOverHttp held in localhost. shuffleArray
 * is rebuilt by setMode and initCurrentSongListAndShuffleArray whenever a shuffle mode or a new
 * list is set, and navigation in modes 2 and 4 reads it.
 */
package com.mp3.music.player.invenio;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.widget.RemoteViews;

import androidx.core.app.TaskStackBuilder;

import com.mp3.music.player.invenio.audioconverter.fileinfofactory.MusicFileInfoFactory;
import com.mp3.music.player.invenio.musicplayer.AlarmReceiver;
import com.mp3.music.player.invenio.musicplayer.MusicPlayerActivity;
import com.mp3.music.player.invenio.musicplayer.models.Entity;
import com.mp3.music.player.invenio.musicplayer.models.RemoteTrack;
import com.mp3.music.player.invenio.musicplayer.models.Track;
import com.mp3.music.player.invenio.musicplayer.player.audioeffects.AudioEffects;
import com.mp3.music.player.invenio.musicplayer.services.MusicServiceCallback;
import com.mp3.music.player.invenio.musicplayer.utils.ListHolder;
import com.mp3.music.player.invenio.musicplayer.widget.BigWidgetProvider;
import com.mp3.music.player.invenio.musicplayer.widget.LiteWidgetProvider;
import com.mp3.music.player.invenio.musicplayer.widget.PlayerWidget;
import com.mp3.music.player.invenio.preferences.GlobalPreferences;
import com.mp3.music.player.invenio.utils.CustomToast;
import com.mp3.music.player.invenio.utils.LoadLibrary;
import com.mp3.music.player.invenio.utils.Utils;
import com.mp3.music.player.invenio.web.CustomHttpClient;
import com.mp3.music.player.invenio.web.SecureConstants;
import com.mp3.music.player.invenio.web.localhost.StreamOverHttp;
import com.mp3.music.player.invenio.web.musicServers.MSH;
import com.mp3.music.player.invenio.web.musicServers.MusicServersList;

import java.util.Random;

// Remote tracks have KIND = 5
public class MusicService extends AbstractMusicService {

    /**
     * Returned by onBind, so a bound client receives a MusicBinder and calls getService to reach
     * this instance directly.
     */
    protected final IBinder musicBind = new MusicBinder();
    /**
     * Created lazily in setMediaPlayerDataSource when useLocalHost is set. It is reused across
     * tracks until releaseObjects closes and clears it.
     */
    private StreamOverHttp localhost;
    /**
     * -1 means no flagged prepare failure. treatExceptionBlock stores another value for one kind
     * of prepare failure, and getDirectUriAndPlay passes the field to updateTrackTags on the next
     * link request.
     */
    private int mediaPlyaerPrepareFailsOnYTLocalhost = -1;
    /**
     * Shuffle order: positions of the songs in the current list.
     * Lets us move back and forth in the shuffled list.
     */
    private int[] shuffleArray;

    public MusicService() {
        localhost = null;
    }

    /**
     * Any exception from closing the local stream is dropped, and the field is cleared in finally,
     * so the next remote play builds a fresh StreamOverHttp.
     */
    @Override
    public void releaseObjects(int mediaMode) {
        super.releaseObjects(mediaMode);
        if (localhost != null) try {
            localhost.close(111);
        } catch (Exception e) {
        } finally {
            localhost = null;
        }
    }

    @Override
    protected TaskStackBuilder getStackBuilderForNotification() {

        Intent notificationIntent = new Intent(this, MusicPlayerActivity.class);
        // Two extras are attached, and the second carries the current time in milliseconds, so
        // each notification intent differs from the one before.
        notificationIntent.putExtra("whcta", "ecmspn");
        notificationIntent.putExtra("whntfcr", System.currentTimeMillis());
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // Adds the Intent that starts the Activity to the top of the stack
        if (currentTrack.KIND == 100 && currSongList == null) {
            // A KIND 100 track with no list gets only the activity on the stack. Otherwise the
            // activity's declared parent stack is placed under it, so back navigation leads to the
            // parent.
            stackBuilder.addNextIntent(notificationIntent);
        } else {
            stackBuilder.addParentStack(MusicPlayerActivity.class);
            stackBuilder.addNextIntent(notificationIntent);
        }
        return stackBuilder;
    }

    @Override
    public void setMode(int mode) {
        // Without a current list the call does nothing, not even saving the mode.
        if (currSongList != null) {
            this.mode = mode;
            GlobalPreferences.getInstance().setPlayerMode(this.mode);
            if (this.mode == 2 || this.mode == 4) {
                // A fresh shuffle must exist before it is rotated, because shiftShuffleArray reads
                // and locks shuffleArray. Rotation puts the current track at slot 0, so the
                // shuffle starts from what is playing.
                shuffleArray = createNewShuffleArray();
                shuffleArray = shiftShuffleArray(currentTrack);
            } else
                shuffleArray = null;
            sendNotification(false);
            sendCallback(MusicServiceCallback.CHANGE_MODE);
        }
    }

    public AudioEffects getAudioEffects() {
        // Returns null until the player is initialized, so callers must check for null.
        if (isPlayerInitialized())
            return mMediaPlayer.getAudioEffects();
        else
            return null;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return musicBind;
    }

    /**
     * return false if nothing was started
     */
    @Override
    boolean playNext() {
        // A second request during a prepare is refused with a toast and returns false, so no new
        // prepare begins.
        if (isPreparingNow()) {
            CustomToast.makeText(this, SecureConstants.getInstance().WAIT_WHILE_REQUEST_COMPLETED, 1).show();
            return false;
        } else if (currentTrack == null || currSongList == null || currSongList.size() <= 0) {
            return false;
        } else {
            int currentTrackPosition;
            switch (mode) {
                case 0:
                case 3:
                    // positionOnDelete, when it is 0 or more, replaces the indexOf lookup and is
                    // reset to -1, so it is used once. Size 3 at index 2 gives 3, which wraps to
                    // 0. A track not in the list gives -1, then 0.
                    currentTrackPosition = currentTrack.positionOnDelete < 0 ? currSongList.indexOf(currentTrack) : currentTrack.positionOnDelete;
                    currentTrack.positionOnDelete = -1;
                    currentTrackPosition++;
                    if (currentTrackPosition == currSongList.size()) currentTrackPosition = 0;
                    break;
                case 1:
                    // Mode 1 replays the same index. A missing track with no positionOnDelete
                    // gives -1, so get throws and the catch below plays the first song.
                    currentTrackPosition = currentTrack.positionOnDelete < 0 ? currSongList.indexOf(currentTrack) : currentTrack.positionOnDelete;
                    currentTrack.positionOnDelete = -1;
                    break;
                case 2:
                case 4:
                    // Next slot of the shuffle order, wrapping from the last slot back to the
                    // first.
                    currentTrackPosition = getShuffledPosition(1, true);
                    break;
                case 5:
                    // Mode 5 restarts the current track in place, without going through playSong.
                    seek(0);
                    playerStart();
                    return true;
                default:
                    currentTrackPosition = 0;
            }
            try {
                // An exception from get or from playSong, such as a stale index after the list
                // shrank, falls back to the first song.
                playSong(9,currSongList.get(currentTrackPosition));
            } catch (Exception e) {
                playSong(10, currSongList.get(0));
            }
            return true;
        }
    }

    /**
     * return false if not change current song
     */
    @Override
    boolean playPrevious() {
        if (isPreparingNow()) {
            CustomToast.makeText(this, SecureConstants.getInstance().WAIT_WHILE_REQUEST_COMPLETED, 1).show();
            return false;
        } else if (currentTrack == null) {
            // With no current track the last song is started, yet false is returned.
            if (currSongList != null && currSongList.size() > 0) {
                playSong(11, currSongList.get(currSongList.size() - 1));
            }
            return false;
        } else if (currSongList != null && currSongList.size() > 0) {
            int currentTrackPosition;
            switch (mode) {
                case 0:
                case 3:
                    // Steps back one, wrapping to the end. Index 0 gives -1, which becomes the
                    // last index, and a missing track gives -2, which is handled the same way.
                    currentTrackPosition = currSongList.indexOf(currentTrack);
                    currentTrackPosition--;
                    if (currentTrackPosition < 0 || currentTrackPosition >= currSongList.size())
                        currentTrackPosition = currSongList.size() - 1;
                    break;
                case 2:
                case 4:
                    // Previous slot of the shuffle order. From slot 0 it wraps to the last slot.
                    currentTrackPosition = getShuffledPosition(-1, true);
                    break;
                case 1:
                    currentTrackPosition = currSongList.indexOf(currentTrack);
                    break;
                case 5:
                    // The track restarts but stays the same, so the method reports no change.
                    seek(0);
                    playerStart();
                    return false;
                default:
                    currentTrackPosition = 0;
                    break;
            }
            // This guard covers mode 1 when the track is absent from the list (indexOf is -1), so
            // the first song plays.
            if (currentTrackPosition < 0) currentTrackPosition = 0;
            playSong(12,currSongList.get(currentTrackPosition));
            return true;
        } else return false;
    }

    @Override
    void stopForeground() {
        // Leaving the foreground also clears the stored sleep-timer value and redraws the widgets
        // without an image.
        super.stopForeground();
        GlobalPreferences.getInstance().setTimerValue(0L);
        updateWidget(false, null);
    }

    public int getBufferPercent() {
        // Buffering is reported only for remote tracks. -1 tells callers the value does not apply.
        if (currentTrack != null && currentTrack.KIND == 5) {
            return mMediaPlayer.getBufferPercent();
        } else return -1;
    }

    @Override
    public void onCompletion() {
        if (currSongList != null && currSongList.size() != 0) {
            if (currentTrack == null) return;
            long timeNowFixRemoteTrack = System.currentTimeMillis();
            /**
             * A track that completes almost right after its start is switched to the HTTP localhost
             */
            if (!isUseExoPlayer() && !useLocalHost && fixTimeForRemoteTrack != 0 && (timeNowFixRemoteTrack - fixTimeForRemoteTrack) < 500 && _____duration > 500) {
                useLocalHost = true;
            }
            // Clearing the stamp makes the quick-completion check apply only once per start.
            fixTimeForRemoteTrack = 0;

            try {
                // A completion that follows a failed prepare of this same track is ignored and
                // does not advance. The finally clears the marker either way, so a later
                // completion advances normally.
                if (prepareFailedTrackId == currentTrack.getLongId())
                    return;
            } finally {
                prepareFailedTrackId = 0L;
            }

            sendCallback(MusicServiceCallback.STOP_SONG);

            // One past the current index, so a track missing from the list gives 0.
            int currentTrackPosition = currSongList.indexOf(currentTrack) + 1;

            boolean playNext = true;
            Track nextTrack = currentTrack;
            switch (mode) {
                case 0:
                    // Mode 0 wraps. With size 4 and the current track at 3, the position is 4, so
                    // the first song plays.
                    nextTrack = currentTrackPosition < currSongList.size() ? currSongList.get(currentTrackPosition) : currSongList.get(0);
                    break;
                case 1:
                    nextTrack = currentTrack;
                    break;
                case 2:
                    // Without repeat-all, getShuffledPosition returns -1 after the last slot, and
                    // playback stops instead of wrapping.
                    currentTrackPosition = getShuffledPosition(1, false);
                    if (currentTrackPosition < currSongList.size() && currentTrackPosition >= 0) {
                        nextTrack = currSongList.get(currentTrackPosition);
                    } else {
                        playNext = false;
                    }
                    break;
                case 3:
                    // Mode 3 stops after the last list entry, whereas playNext wraps in this mode.
                    if (currentTrackPosition < currSongList.size()) {
                        nextTrack = currSongList.get(currentTrackPosition);
                    } else {
                        playNext = false;
                    }
                    break;
                case 4:
                    currentTrackPosition = getShuffledPosition(1, true);
                    if (currentTrackPosition >= currSongList.size() || currentTrackPosition < 0) {
                        //let's go to the beginning, do not create new shuffle array
                        nextTrack = currSongList.get(0);
                    } else {
                        nextTrack = currSongList.get(currentTrackPosition);
                    }
                    break;
                case 5:
                    // Mode 5 never advances on completion.
                    playNext = false;
                    break;
            }
            if (playNext)
                playSong(13, nextTrack);
            else {
                // The list has ended: the engine has stopped, and the service says so; play
                // starts the song again from its beginning, on either engine.
                seek(0);
                playerPause();
            }

        }
    }

    @Override
    protected void initMusicPlayer() {
        super.initMusicPlayer();
        // additionalInit runs after the base setup and only when a player object exists.
        if (mMediaPlayer != null)
            mMediaPlayer.additionalInit();
    }

    @Override
    protected void updateNotificationRemoteViews(RemoteViews remoteViews, RemoteViews remoteViewsBig) {
        // Each mode sets the same two icon slots in both the small and big layouts. Mode 4 shows
        // the mode 0 and mode 2 icons together, mode 3 clears both slots, and unknown modes leave
        // the views untouched.
        switch (mode) {
            case 0:
                remoteViews.setImageViewResource(R.id.playerMode, R.drawable.arcp_eite);
                remoteViewsBig.setImageViewResource(R.id.playerMode, R.drawable.arcp_eite);
                remoteViews.setImageViewResource(R.id.playerModeSecond, android.R.color.transparent);
                remoteViewsBig.setImageViewResource(R.id.playerModeSecond, android.R.color.transparent);
                break;
            case 1:
                remoteViews.setImageViewResource(R.id.playerMode, R.drawable.pceneari_te_o);
                remoteViewsBig.setImageViewResource(R.id.playerMode, R.drawable.pceneari_te_o);
                remoteViews.setImageViewResource(R.id.playerModeSecond, android.R.color.transparent);
                remoteViewsBig.setImageViewResource(R.id.playerModeSecond, android.R.color.transparent);
                break;
            case 2:
                remoteViews.setImageViewResource(R.id.playerMode, R.drawable.ec_filufhs);
                remoteViewsBig.setImageViewResource(R.id.playerMode, R.drawable.ec_filufhs);
                remoteViews.setImageViewResource(R.id.playerModeSecond, android.R.color.transparent);
                remoteViewsBig.setImageViewResource(R.id.playerModeSecond, android.R.color.transparent);
                break;
            case 3:
                remoteViews.setImageViewResource(R.id.playerMode, android.R.color.transparent);
                remoteViewsBig.setImageViewResource(R.id.playerMode, android.R.color.transparent);
                remoteViews.setImageViewResource(R.id.playerModeSecond, android.R.color.transparent);
                remoteViewsBig.setImageViewResource(R.id.playerModeSecond, android.R.color.transparent);
                break;
            case 4:
                remoteViews.setImageViewResource(R.id.playerMode, R.drawable.arcp_eite);
                remoteViewsBig.setImageViewResource(R.id.playerMode, R.drawable.arcp_eite);
                remoteViews.setImageViewResource(R.id.playerModeSecond, R.drawable.ec_filufhs);
                remoteViewsBig.setImageViewResource(R.id.playerModeSecond, R.drawable.ec_filufhs);
                break;
            default:
                break;
        }
    }

    public void setTimerForSleep(long timeForSleep) {
        // The stored value is an absolute wall-clock time. For example, a time of 1,000,000 plus a
        // timeForSleep of 600,000 gives a stop time of 1,600,000.
        long timeToStop = System.currentTimeMillis() + timeForSleep;
        GlobalPreferences.getInstance().setTimerValue(timeToStop);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmReceiver = new AlarmReceiver();
        // A new AlarmReceiver is registered on the application context for action "TFS" and kept
        // in alarmReceiver, so cancelTimerForSleep can unregister it.
        app.registerReceiver(alarmReceiver, new IntentFilter("TFS"));
        // Request code 0 and action "TFS" must stay identical in cancelTimerForSleep, because
        // cancel matches the PendingIntent by these values.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent("TFS"), 0);

        if (Build.VERSION.SDK_INT >= 19) {
            // From API 19 on, set may be delivered late in a batch, so setExact is used to fire at
            // the chosen time.
            am.setExact(AlarmManager.RTC_WAKEUP, timeToStop, pendingIntent);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, timeToStop, pendingIntent);
        }
    }

    public void cancelTimerForSleep() {
        GlobalPreferences.getInstance().setTimerValue(0L);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // A PendingIntent built the same way matches the scheduled one, so the alarm is removed.
        am.cancel(PendingIntent.getBroadcast(this, 0, new Intent("TFS"), 0));
        if (alarmReceiver != null) {
            try {
                // Unregister failures, such as a receiver that is no longer registered, are
                // ignored. The field is cleared anyway.
                app.unregisterReceiver(alarmReceiver);
            } catch (Exception e) {
            }
            alarmReceiver = null;
        }
    }

    @Override
    protected void stopServiceByTimer() {
        // The player is paused first, then stopForeground also resets the timer value and the
        // widgets.
        playerPause();
        stopForeground();
    }

    @Override
    protected void initCurrentSongListAndShuffleArray(ListHolder listIn, Entity trackId) {
        // The identity check is made before the base call, so it compares against the list held
        // before this call.
        boolean equal = currSongList == listIn;
        super.initCurrentSongListAndShuffleArray(listIn, trackId);
        if (mode == 2 || mode == 4) {
            // A new shuffle is built only for a different list object. Re-setting the same list
            // keeps the order and only rotates it to the given track. The instanceof test also
            // rejects null.
            if (!equal)
                shuffleArray = createNewShuffleArray();
            if (trackId != null && trackId instanceof Track) {
                shuffleArray = shiftShuffleArray((Track) trackId);
            }
        }
    }

    private int[] createNewShuffleArray() {
        // Writes the field and returns it, so callers that ignore the result still see the new
        // order. An empty list yields a zero-length array and both loops are skipped.
        shuffleArray = new int[currSongList.size()];

        for (int i = 0; i < shuffleArray.length; i++) {
            shuffleArray[i] = i;
        }
        int index;
        Random generator = new Random();
        //Go from the end of the array and swap every last position with a random one
        for (int i = shuffleArray.length - 1; i > 0; i--) {
            // Fisher-Yates: slot i is swapped with a random slot from 0 to i, so every ordering is
            // equally likely.
            index = generator.nextInt(i + 1);
            // An XOR swap of an element with itself would zero it, hence the check. For values 2
            // and 5 the steps give 7 and 5, then 7 and 2, then 5 and 2.
            if (index != i) {
                shuffleArray[index] ^= shuffleArray[i];
                shuffleArray[i] ^= shuffleArray[index];
                shuffleArray[index] ^= shuffleArray[i];
            }
        }
        return shuffleArray;
    }

    /**
     * Rotates the order so that the track's slot comes first. For [2,0,3,1] and a track at list
     * index 3, found at slot 2, the result is [3,1,2,0]. A track that is not found rotates by 0
     * and gives a copy.
     */
    private int[] shiftShuffleArray(Track track) {
        int[] shiftedArray = null;

        // lock the shuffle array during the processing
        synchronized (shuffleArray) {

            int currPosition = getCurrentPositionInShuffledArrayForTrack(track);
            shiftedArray = new int[shuffleArray.length];

            for (int i = 0; i <shiftedArray.length; i++) {

                if (currPosition >= shuffleArray.length) {
                    currPosition = 0;
                }

                shiftedArray[i] = shuffleArray[currPosition++];
            }
        }
        return shiftedArray;
    }

    private int getCurrentPositionInShuffledArrayForTrack(Track track) {
        // The result is 0 when there is no track, when the track is not in the list, or when its
        // index is not in the array.
        int currPosition = 0;

        if (track == null)
            track = currentTrack;

        if (track != null) {
            // The list index is looked up, then the slot that holds that index is searched for.
            int trackInListPosition = currSongList.indexOf(track);
            if (trackInListPosition >= 0) {
                // get value from array in this position track
                for (int i = 0; i < shuffleArray.length; i++) {
                    if (shuffleArray[i] == trackInListPosition) {
                        currPosition = i;
                        break;
                    }
                }
            }
        }
        return currPosition;
    }

    public int getShuffledPosition(int marker, boolean isRepeatAll) {
        // marker is +1 for forward and -1 for back. With [3,1,2,0] and the current track at list
        // index 0 (slot 3), forward gives slot 4, which wraps to slot 0 and so list index 3 when
        // repeating; otherwise it returns -1.
        int position = getCurrentPositionInShuffledArrayForTrack(currentTrack) + marker;
        //if this is the end or beginning of array we must start all over
        if (position < 0) {
            position = shuffleArray.length - 1;
        } else if (position >= shuffleArray.length) {
            if (!isRepeatAll)
                return -1;
            position = 0;
        }

        // a shuffle array that no longer matches the list is rebuilt
        try {
            position = shuffleArray[position];
            // A value outside the current list means the shuffle no longer matches the list.
            // Playback goes to 0 and the order is rebuilt.
            if (position < 0 || position > currSongList.size() - 1) {
                position = 0;
                createNewShuffleArray();
            }
        } catch (Exception e) {
            e.printStackTrace();
            position = 0;
            createNewShuffleArray();
        }
        return position;
    }

    @Override
    protected void updateWidget(boolean isWidgetReset, Bitmap trackImage) {
        // Only current tracks of KIND 3 or 5 redraw both widget kinds, each across all of its
        // placed instances.
        if (currentTrack != null && (currentTrack.KIND == 3 || currentTrack.KIND == 5)) {
            ComponentName cn = new ComponentName(this, LiteWidgetProvider.class);
            int[] ids = AppWidgetManager.getInstance(this).getAppWidgetIds(cn);
            LiteWidgetProvider mAppWidgetProvider = new LiteWidgetProvider();
            mAppWidgetProvider.updatePlayerWidget(this, AppWidgetManager.getInstance(this),
                    ids, trackImage);

            cn = new ComponentName(this, BigWidgetProvider.class);
            ids = AppWidgetManager.getInstance(this).getAppWidgetIds(cn);
            BigWidgetProvider bmAppWidgetProvider = new BigWidgetProvider();
            bmAppWidgetProvider.updatePlayerWidget(this, AppWidgetManager.getInstance(this),
                    ids, trackImage);
        }
        // The track is saved as last played only when isWidgetReset is true. stopForeground passes
        // false.
        if (currentTrack != null && isWidgetReset)
            PlayerWidget.saveLastPlayedTrack(currentTrack);
    }

    @Override
    public AbstractProcessMedia getProcessMedia(Track track) {
        // Remote tracks get their own media process; every other kind uses the base one.
        if (track.KIND == 5) {
            return new RemoteProcessMedia(track);
        } else {
            return super.getProcessMedia(track);
        }
    }

    @Override
    protected String getAudioCodecInfo(String path) {
        // A codec description comes only from the native "scanner" library. Without it the result
        // is an empty string.
        if (LoadLibrary.getInstance().isLibAvailable("scanner"))
            return MusicFileInfoFactory.getInstance().getFileCodec(path).message;
        else
            return "";
    }

    /**
     * One instance is created per getProcessMedia call for a remote track, and it holds that
     * attempt's link, server and thread state.
     */
    private class RemoteProcessMedia extends AbstractProcessMedia {

        /**
         * Set when a probe of the direct URI still answers with content. It makes getErrorMessage
         * keep the link and report a playback failure.
         */
        private boolean linkStillAvailableForDownload = false;
        private MSH requestServer;
        /**
         * True once the data source was a filesystem path, which keeps such failures out of the
         * localhost failure flag.
         */
        private boolean localPath = false;
        private Thread getDirectLinkThread = null;

        protected RemoteProcessMedia(Track track) {
            super(track);
        }

        @Override
        protected String getErrorMessage() {
            // When the link no longer works, the cached direct URI is cleared so the next attempt
            // requests a fresh one. A cancellation with no message of its own reports an
            // interrupted request.
            if (linkStillAvailableForDownload) {
                return SecureConstants.getInstance().FAILED_TO_PLAYBACK;
            } else {
                trackToPlay.clearDirectUri();
                if (thisProcessShouldBeCanceled && errorMessage == null)
                    return SecureConstants.getInstance().REQUEST_INTERRUPTED;
                else
                    return errorMessage;
            }
        }

        @Override
        protected void treatExceptionBlock(Exception e) {
            // Exceptions that follow a cancellation are ignored, so no probe runs.
            if (thisProcessShouldBeCanceled)
                return;
            else {
                String em = e.getMessage();
                String ec = e.getClass().getSimpleName();
                debugger.append(" 9  ").append(ec).append(" :: ").append(em).append("   ");
                // The flag is set only for an IOException whose message contains both "Prepare
                // failed" and "status=0x1", when the current track's YT_HELPER is 1 and no local
                // path was used. Any other exception resets it to -1.
                mediaPlyaerPrepareFailsOnYTLocalhost =
                        (ec.equals("IOException") &&
                                em != null &&
                                em.contains("Prepare failed") &&
                                em.contains("status=0x1") &&
                                currentTrack.YT_HELPER == 1 &&
                                !localPath) ?
                                Integer.parseInt("24351") : -1;
                if (mediaPlyaerPrepareFailsOnYTLocalhost != -1) {
                    String originUri = trackToPlay.getDirectUri();
                    // The direct URI is probed with a fresh client that has its own timeouts, to
                    // learn whether the link itself still serves data.
                    CustomHttpClient hc = new CustomHttpClient(40000, 50000);
                    try {
                        hc.createRequest(new CustomHttpClient.RequestData(1, originUri));
                        hc.execute();
                        debugger.append("\n CL = ").append(hc.getContentLength()).append(" :: resp: ").append(hc.getResponseCode()).append(" : ").append(hc.getResponseMessage()).append("   ");
                        // Both conditions are required. For example, a 200 response with a content
                        // length of 12000 still counts as unavailable.
                        if (hc.getResponseCode() == 200 && hc.getContentLength() > 30000) {
                            linkStillAvailableForDownload = true;
                        } else linkStillAvailableForDownload = false;
                    } catch (Exception e1) {
                        linkStillAvailableForDownload = false;
                        debugger.append("\n").append(e1.getClass().getSimpleName()).append(" :: ").append(e1.getMessage()).append("   ");

                    } finally {
                        try {
                            // The request is aborted whatever the outcome, and errors from the
                            // abort are ignored.
                            hc.abortRequest();
                        } catch (Exception e1) {
                        }
                    }
                }
            }
        }

        @Override
        protected boolean setMediaPlayerDataSource(String filePath) {
            try {
                debugger.append("5.0 ");
                // YT_HELPER 1 tracks take one of three routes: an absolute path used directly, the
                // local HTTP stream, or the direct URI. Other tracks use the base data source.
                if (trackToPlay.YT_HELPER == 1) {
                    debugger.append("5.0.1 ");
                    if (filePath.startsWith("/")) {
                        mMediaPlayer.setDataSource(filePath);
                        debugger.append("5.0.2 ");
                        localPath = true;
                    } else {
                        if (useLocalHost) {
                            if (localhost == null) {
                                localhost = new StreamOverHttp();
                            }
                            // The track must be a RemoteTrack. A failed cast, like any other
                            // exception here, lands in the catch and returns false.
                            localhost.setResultObject((RemoteTrack) trackToPlay);
                            mMediaPlayer.setDataSource(localhost.getUri().toString());
                            debugger.append("5.0.3 ").append(localhost.getUri().toString()).append("  ");
                        } else {
                            if (Utils.isHigherThenQApi()) {
                                // On newer API levels, document URIs and URIs with the "media"
                                // authority use the Context and Uri overload, so they are opened
                                // through the content resolver rather than as a plain string.
                                if (DocumentsContract.isDocumentUri(MusicService.this, Uri.parse(trackToPlay.getDirectUri())) ||
                                        Uri.parse(trackToPlay.getDirectUri()).getAuthority().equals("media")) {
                                    mMediaPlayer.setDataSource(MusicService.this, Uri.parse(trackToPlay.getDirectUri()));
                                } else {
                                    mMediaPlayer.setDataSource(trackToPlay.getDirectUri());
                                }
                            } else {
                                mMediaPlayer.setDataSource(trackToPlay.getDirectUri());
                            }
                            debugger.append("5.0.3.1 ").append(trackToPlay.getDirectUri()).append("  ");
                        }
                    }
                    return true;
                } else {
                    debugger.append("5.0.100 ");
                    return super.setMediaPlayerDataSource(filePath);
                }
            } catch (Exception ex) {
                Utils.printStackTraceOnlyForDebug(ex);
                // Every data-source failure is reported the same way, with error code 9 and the
                // corrupted-file message.
                errorCode = 9;
                errorMessage = SecureConstants.getInstance().DIALOG_CORRUPTED_FILE;
                debugger.append("5.0.200 ").append("Corrupted file, impossible to play or download").append("   ").append(ex.getMessage()).append("   ").append(ex.getClass().getSimpleName()).append("  ");
                return false;
            }
        }

        @Override
        protected void getDirectUriAndPlay() {
            final String directUri = trackToPlay.getDirectUri();
            // A cached direct URI plays at once on the calling thread. Otherwise the link is
            // requested off the main thread.
            if (directUri == null) {
                getDirectLinkThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        debugger.append("1.1 ");
                        requestServer = MusicServersList.getInstance().getSelectedServer();
                        debugger.append("ser: ").append(requestServer.getId()).append(" ");
                        // A null return means success. Any returned message becomes the error
                        // shown when finallyProcess runs.
                        errorMessage = requestServer.updateTrackTags(currentTrack, mediaPlyaerPrepareFailsOnYTLocalhost);
                        if (errorMessage == null) {
                            debugger.append("1.2 ");
                            final String dUri = trackToPlay.getDirectUri();
                            if (dUri != null) {
                                // playMedia is posted to the main looper instead of being called
                                // on this worker thread.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        playMedia(dUri);
                                    }
                                });
                            } else {
                                // A successful request that still left no link ends the attempt
                                // through finallyProcess, with the debug message turned off.
                                sendDebugMessage = false;
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        finallyProcess();
                                    }
                                });
                            }
                            debugger.append("1.3 ");
                        } else {
                            debugger.append("1.1.1 ");
                            sendDebugMessage = false;
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    finallyProcess();
                                }
                            });
                        }
                        // The handle is cleared once the work is done, so a later cancel does not
                        // interrupt a finished thread.
                        getDirectLinkThread = null;
                    }
                });
                getDirectLinkThread.start();
            } else {
                playMedia(directUri);
            }
        }

        @Override
        public void cancelProcessMedia() {
            // Cancellation stops the server request and interrupts the link thread. Only a prepare
            // in progress is then marked as canceled, with its id cleared and SONG_PREPARE_FAILED
            // sent.
            if (requestServer != null) {
                requestServer.cancelRequest();
            }
            if (getDirectLinkThread != null) {
                getDirectLinkThread.interrupt();
                getDirectLinkThread = null;
            }
            if (currentlyPreparingTrackId != 0L) {
                // The flag is set before the callback, so getErrorMessage and treatExceptionBlock
                // already see the cancellation.
                thisProcessShouldBeCanceled = true;
                currentlyPreparingTrackId = 0;
                sendCallback(MusicServiceCallback.SONG_PREPARE_FAILED);
            }
        }

        @Override
        protected String getDebugID() {
            // Prefix that tags this process's entries in the debug log.
            return "RT: ";
        }
    }

    /**
     * Local binder whose getService hands bound clients this service instance.
     */
    public class MusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }
}
