/*
 * Runs a home-screen player widget. It draws the play, previous and next controls and the current
 * or last saved track into RemoteViews, and turns button broadcasts into calls on the
 * application's music service helper. Subclasses supply the layout and the base broadcast Intent.
 * updatePlayerWidget renders every widget id, while onReceive routes each action through
 * first-launch, activity, permission, loading, loaded and not-yet-loaded branches.
 * saveLastPlayedTrack writes the track and its cached cover to app-private files, which the
 * private readers load back so the widget can show and resume a track before media data exists.
 */
package com.mp3.music.player.invenio.musicplayer.widget;

import android.Manifest;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.mp3.music.player.invenio.LaunchActivity;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.imageloader.BitmapCache;
import com.mp3.music.player.invenio.musicplayer.AudioListActivity;
import com.mp3.music.player.invenio.musicplayer.DataLoaderProgress;
import com.mp3.music.player.invenio.musicplayer.models.LocalTrack;
import com.mp3.music.player.invenio.musicplayer.models.RemoteTrack;
import com.mp3.music.player.invenio.musicplayer.models.Track;
import com.mp3.music.player.invenio.musicplayer.utils.DataLoader;
import com.mp3.music.player.invenio.musicplayer.utils.DataLoaderFactory;
import com.mp3.music.player.invenio.preferences.GlobalPreferences;
import com.mp3.music.player.invenio.web.debug.DebugInfoSender;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Shared state lives in the RingtoneApplication singleton and in the private files named below, so
 * every subclass instance sees the same player and saved track.
 */
public abstract class PlayerWidget extends AppWidgetProvider {

    /**
     * Local and remote tracks each get an object file and a cover file in the app's files
     * directory. Saving a local track deletes the remote pair.
     */
    private static final String LOCAL_TRACK_FILE_NAME = "lcltrack";
    private static final String LOCAL_TRACK_BITMAP_NAME = "lcltrackbmp";
    private static final String REMOTE_TRACK_FILE_NAME = "rmttrack";
    private static final String REMOTE_TRACK_BITMAP_NAME = "rmttrackbmp";
    /**
     * Action set on the widget body's click intent; onReceive answers it by opening an activity
     * rather than controlling playback.
     */
    private static final String WIDGET_CALL_ACTIVITY = "-wca";
    private final String LOG_TAG = getClass().getSimpleName();


    /**
     * Builds and pushes one RemoteViews per widget id. cachedBitmap is shown only while the helper
     * has a current song; otherwise it is replaced by the saved local cover, or keeps the passed
     * value when no local track is saved.
     */
    public void updatePlayerWidget(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, Bitmap cachedBitmap) {
        RingtoneApplication app = RingtoneApplication.getApplicationInstance();
        for (int appWidgetId : appWidgetIds) {
            getIntent(context).setAction("_-ps");
            // All four PendingIntents use the widget id as request code. They stay distinct
            // because their actions differ, and PendingIntent matching compares actions.
            PendingIntent pendingIntentPlay = PendingIntent.getBroadcast(context, appWidgetId, getIntent(context).setAction("_-ps"), 0);
            PendingIntent pendingIntentPrev = PendingIntent.getBroadcast(context, appWidgetId, getIntent(context).setAction("_-pr"), 0);
            PendingIntent pendingIntentNext = PendingIntent.getBroadcast(context, appWidgetId, getIntent(context).setAction("_-cl"), 0);
            PendingIntent pendingIntentActvt = PendingIntent.getBroadcast(context, appWidgetId, getIntent(context).setAction(WIDGET_CALL_ACTIVITY), 0);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getWidgetLayout());
            remoteViews.setOnClickPendingIntent(R.id.btn_play, pendingIntentPlay);
            remoteViews.setOnClickPendingIntent(R.id.btn_prev, pendingIntentPrev);
            remoteViews.setOnClickPendingIntent(R.id.btn_next, pendingIntentNext);
            remoteViews.setOnClickPendingIntent(R.id.parent_layout, pendingIntentActvt);
            // While media data loads or the helper is preparing, a spinner replaces the play
            // button. The exception is when the helper's song equals the saved local track; then
            // visibility is not touched here.
            if ((app.getDataLoaderInstance() != null && app.isLoadingMediaData())
                    || (app.getMusicServiceHelper() != null && app.getMusicServiceHelper().isPreparingNow())) {
                if (app.getMusicServiceHelper() == null
                        || app.getMusicServiceHelper().getSong() == null
                        || !app.getMusicServiceHelper().getSong().equals(getLastPlayedLocalTrack())) {
                    remoteViews.setViewVisibility(R.id.btn_play, View.GONE);
                    remoteViews.setViewVisibility(R.id.load_track_progress, View.VISIBLE);
                }
            } else {
                remoteViews.setViewVisibility(R.id.btn_play, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.load_track_progress, View.GONE);
            }
            // With a loader and a current song, the play icon follows the playing state and the
            // texts come from that song. Otherwise the saved local track supplies the title,
            // artist and cover.
            if  (app.getDataLoaderInstance() != null
                    && app.getMusicServiceHelper().getSong() != null) {
                if (RingtoneApplication.getApplicationInstance().getMusicServiceHelper().isPlaying()) {
                    remoteViews.setImageViewResource(R.id.btn_play, R.drawable.kcesulai_acbp_);
                } else {
                    remoteViews.setImageViewResource(R.id.btn_play, R.drawable.acyclrr_pol_wbai_ak);
                }
                remoteViews.setTextViewText(R.id.tvTitle, app.getMusicServiceHelper().getSong().getName());
                remoteViews.setTextViewText(R.id.tvArtist, app.getMusicServiceHelper().getSong().artist);
            } else {
                Track lastPlayedSong = getLastPlayedLocalTrack();
                if (lastPlayedSong != null) {
                    remoteViews.setTextViewText(R.id.tvTitle, lastPlayedSong.getName());
                    remoteViews.setTextViewText(R.id.tvArtist, lastPlayedSong.artist);
                    cachedBitmap = getLastPlayedLocalTrackBitmap();
                }
            }
            // A recycled bitmap cannot be drawn into RemoteViews, so it is skipped and the icon
            // already on the widget stays.
            if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
                remoteViews.setImageViewBitmap(R.id.small_icon, cachedBitmap);
            }
            // Covers callers that pass no manager; onUpdate and onReceive both pass one.
            if (appWidgetManager == null) appWidgetManager = AppWidgetManager.getInstance(context);
            // A failing update for one id is reported through DebugInfoSender and the loop goes on
            // with the next id.
            try{
                // partiallyUpdateAppWidget merges into the views already shown, so views not set
                // in this pass keep their earlier state; updateAppWidget replaces them wholesale.
                if (Build.VERSION.SDK_INT >= 21) {
                    appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteViews); // Instruct the widget manager to update the widget
                } else {
                    appWidgetManager.updateAppWidget(appWidgetId, remoteViews); // Instruct the widget manager to update the widget
                }
            }catch (Exception e){
                // FOR LOGS COLLECTING
                new DebugInfoSender().sendDebugMessage(258, "WD: " + e.toString());
            }
        }
    }

    private Track getLastPlayedLocalTrack() {
        return getLastPlayedTrack(LOCAL_TRACK_FILE_NAME);
    }

    /**
     * Reads the remote track file; yields null when the file is missing or unreadable.
     */
    private Track getLastPlayedRemoteTrack() {
        return getLastPlayedTrack(REMOTE_TRACK_FILE_NAME);
    }

    /**
     * Decodes the saved local cover; returns null when the file is missing, since the exception is
     * swallowed, or when BitmapFactory cannot decode the data.
     */
    private Bitmap getLastPlayedLocalTrackBitmap() {
        Bitmap bitmap = null;
        FileInputStream fis = null;

        try {
            fis = RingtoneApplication.getApplicationInstance().openFileInput(LOCAL_TRACK_BITMAP_NAME);
            bitmap = BitmapFactory.decodeStream(fis);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != fis) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    /**
     * Deserializes a saved track. Any failure, such as a missing file, an incompatible class or a
     * wrong stored type, ends as a null return.
     */
    private Track getLastPlayedTrack(String fileName) {
        Track lastPlayedSong = null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;

        try {
            fis = RingtoneApplication.getApplicationInstance().openFileInput(fileName);
            ois = new ObjectInputStream(fis);
            // The cast is picked by reference comparison with the local constant, which
            // getLastPlayedLocalTrack passes. Other names read a RemoteTrack, and a stored object
            // of the other type throws ClassCastException, caught below.
            lastPlayedSong = (fileName == LOCAL_TRACK_FILE_NAME ? (LocalTrack) ois.readObject() : (RemoteTrack) ois.readObject());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != ois)
                    ois.close();
                if (null != fis)
                    fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return lastPlayedSong;
    }

    /**
     * Passes no bitmap, so a cover appears only from the saved file when the helper has no current
     * song.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        updatePlayerWidget(context, appWidgetManager, appWidgetIds, null);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }


    /**
     * super.onReceive first lets the base provider dispatch standard widget broadcasts. The branch
     * order then matters: update and enable redraw, first launch opens LaunchActivity for any
     * other action, and a body tap opens an activity. Missing storage permission blocks playback
     * controls, and only after these does playback state decide.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (intent.getAction() != null) {
            if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                    || intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_ENABLED)) {
                // Ids are looked up for this concrete subclass's component, so each subclass
                // refreshes only its own widgets.
                updatePlayerWidget(context, AppWidgetManager.getInstance(context), AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, getClass())), null);
            } else if (GlobalPreferences.getInstance().isFirstLaunch()) {
                startActivity(context, false);
            } else if(WIDGET_CALL_ACTIVITY.equals(intent.getAction())){
                startActivity(context, true);
            } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED){
                // FLAG_ACTIVITY_NEW_TASK is needed because a broadcast receiver's context is not
                // an activity.
                context.startActivity(new Intent(context, WidgetPermissionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else if (RingtoneApplication.getApplicationInstance().getDataLoaderInstance() != null
                    && RingtoneApplication.getApplicationInstance().isLoadingMediaData()) {
                // While media data is loading, only the play action is forwarded; previous and
                // next taps are dropped.
                if (RingtoneApplication.getApplicationInstance().isLoadingMediaData()) {
                    switch (intent.getAction()) {
                        case "_-ps":
                            RingtoneApplication.getApplicationInstance().getMusicServiceHelper().playSong();
                            break;
                        default:
                            break;
                    }
                }
            } else if (RingtoneApplication.getApplicationInstance().getDataLoaderInstance() != null
                    && RingtoneApplication.getApplicationInstance().getDataLoaderInstance().isLoaded()) {

                Track lastPlayedSong = null;
                // When the helper has no song, the saved local track becomes the list source and
                // starts. The tap that triggered this is then consumed by resuming, whatever
                // button it came from.
                if(RingtoneApplication.getApplicationInstance().getMusicServiceHelper().getSong() == null){
                    lastPlayedSong = getLastPlayedLocalTrack();
                    if (lastPlayedSong != null) {
                        RingtoneApplication.getApplicationInstance().getMusicServiceHelper().setEntitySourceForSongList_OR_filteredList(
                                null, lastPlayedSong, null, false);
                        RingtoneApplication.getApplicationInstance().getMusicServiceHelper().playSong(lastPlayedSong);
                    }
                }

                // Controls are handled only when no saved track was just started
                if(lastPlayedSong == null) {
                    switch (intent.getAction()) {
                        case "_-ps":
                            RingtoneApplication.getApplicationInstance().getMusicServiceHelper().playSong();
                            break;
                        case "_-cl":
                            RingtoneApplication.getApplicationInstance().getMusicServiceHelper().playNextSong();
                            break;
                        case "_-pr":
                            RingtoneApplication.getApplicationInstance().getMusicServiceHelper().playPrevSong();
                            break;
                        default:
                            break;
                    }
                }
            } else {
                // Reached when no loader exists, or when one exists but is neither loading nor
                // loaded. A new loader from the factory is registered on the application;
                // otherwise the existing one is reused.
                DataLoader loader;
                if (RingtoneApplication.getApplicationInstance().getDataLoaderInstance() == null) {
                    loader = DataLoaderFactory.getLoader(null);
                    RingtoneApplication.getApplicationInstance().setDataLoaderInstance(null, loader);
                } else {
                    loader = RingtoneApplication.getApplicationInstance().getDataLoaderInstance();
                }

                final DataLoader loaderForThread = loader;
                // The saved track starts at once, before the media scan, so resuming does not wait
                // for loading.
                final Track lastPlayedSong = getLastPlayedLocalTrack();

                if (lastPlayedSong != null) {
                    RingtoneApplication.getApplicationInstance().getMusicServiceHelper().setEntitySourceForSongList_OR_filteredList(
                            null, lastPlayedSong, null, false);
                    RingtoneApplication.getApplicationInstance().getMusicServiceHelper().playSong(lastPlayedSong);
                }

                // loadMediaData runs on a plain background thread, and its result is handled on
                // the main looper where the helper is used. Example: with no saved track and a
                // loaded list of 10 songs, index 0 becomes the source and playSong() starts it.
                // With a saved track, the helper only receives the stored player mode.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        loaderForThread.loadMediaData(new DataLoaderProgress(), -1, null, false);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // An empty song list after loading leaves playback untouched.
                                if (loaderForThread.getFullSongList().size() > 0) {
                                    if (lastPlayedSong == null) {
                                        RingtoneApplication.getApplicationInstance().getMusicServiceHelper().setEntitySourceForSongList_OR_filteredList(
                                                null, (Track) loaderForThread.getFullSongList().get(0), null, false);
                                        RingtoneApplication.getApplicationInstance().getMusicServiceHelper().playSong();
                                    } else {
                                        RingtoneApplication.getApplicationInstance().getMusicServiceHelper().setMusicMode(
                                                GlobalPreferences.getInstance().getPlayerMode());
                                    }
                                }
                            }
                        });
                    }
                }).start();

                // Redraws immediately only when nothing was resumed, so the widget reflects the
                // load that just started.
                if (lastPlayedSong == null) {
                    // Update widget
                    updatePlayerWidget(context, AppWidgetManager.getInstance(context), AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, getClass())), null);
                }
            }
        }
    }

    /**
     * Returns true only for a KIND 5 track whose server kind is 4. As a side effect it then
     * switches playback to the saved local track, or to the loaded list's first song when none is
     * saved. That fallback needs a registered loader. Null, KIND 3 and all other tracks return
     * false without side effects.
     */
    private boolean isYTTrack(Track track) {
        if(track == null) return false;
        if(track.KIND == 3) {
            return false;
        } else {
            if(track.KIND == 5 && ((RemoteTrack)track).getServerKind() == 4) {
                Track lastPlayedSong = getLastPlayedLocalTrack();
                if(lastPlayedSong == null) {
                    if(RingtoneApplication.getApplicationInstance().getDataLoaderInstance().getFullSongList().size() > 0)
                        lastPlayedSong = (Track) RingtoneApplication.getApplicationInstance().getDataLoaderInstance().getFullSongList().get(0);
                }

                if(lastPlayedSong != null) {
                    RingtoneApplication.getApplicationInstance().getMusicServiceHelper().setEntitySourceForSongList_OR_filteredList(
                            null, lastPlayedSong, null, false);
                    RingtoneApplication.getApplicationInstance().getMusicServiceHelper().playSong(lastPlayedSong);
                }

                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Opens AudioListActivity only when asked and the data is loaded and not reloading. Every
     * other case, including the first-launch branch, gets LaunchActivity.
     */
    private void startActivity(Context context, boolean openPlayerList) {
        RingtoneApplication app = RingtoneApplication.getApplicationInstance();
        Intent intent = new Intent(context, LaunchActivity.class);
        if (openPlayerList && app.getDataLoaderInstance() != null
                && app.getDataLoaderInstance().isLoaded() && !app.isLoadingMediaData()) {
            intent = new Intent(context, AudioListActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Layout resource for the RemoteViews. It must contain every view id that updatePlayerWidget
     * sets, or the update fails for that widget.
     */
    protected abstract int getWidgetLayout();

    /**
     * Called once per button per widget; each returned intent gets a button action via setAction,
     * and onReceive acts on those actions.
     */
    protected abstract Intent getIntent(Context context);

    /**
     * Persists the track so the widget can show and resume it later. KIND 3 tracks use the local
     * names and delete the remote pair. KIND 5 tracks use the remote names and leave the local
     * pair. Any other kind is not saved. A null track throws before any file is touched, and a
     * write failure is only printed.
     */
    public static void saveLastPlayedTrack(Track track) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        String FILE_NAME = "";
        String BITMAP_FILE_NAME = "";

        if(track.KIND == 3) {
            FILE_NAME = LOCAL_TRACK_FILE_NAME;
            BITMAP_FILE_NAME = LOCAL_TRACK_BITMAP_NAME;
            // Deleting the remote pair keeps a stale remote record from remaining beside the newer
            // local one.
            File fileremote = RingtoneApplication.getApplicationInstance().getFilesDir();
            File dir = new File(fileremote.getPath() + "/" + REMOTE_TRACK_FILE_NAME);
            if (dir.exists()) {
                dir.delete();
            }
            dir = new File(fileremote.getPath() + "/" + REMOTE_TRACK_BITMAP_NAME);
            if (dir.exists()) {
                dir.delete();
            }
        } else if(track.KIND == 5) {
            FILE_NAME = REMOTE_TRACK_FILE_NAME;
            BITMAP_FILE_NAME = REMOTE_TRACK_BITMAP_NAME;
        } else {
            return;
        }
        try {
            fos = RingtoneApplication.getApplicationInstance().openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(track);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != oos)
                    oos.close();
                if (null != fos)
                    fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Bitmap bitmap = null;
        try {
            // The cover comes only from the in-memory cache under the track's cache id. If it is
            // absent, no cover is written and any earlier cover file for that kind stays.
            Bitmap bmpCheck = BitmapCache.getInstance().getBitmapFromCache(track.getIdForCache());
            if(bmpCheck != null){
                bitmap = bmpCheck;
            }

            if(bitmap != null){
                fos = RingtoneApplication.getApplicationInstance().openFileOutput(BITMAP_FILE_NAME, Context.MODE_PRIVATE);
                // JPEG at quality 100, which getLastPlayedLocalTrackBitmap decodes back for local
                // tracks.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != fos)
                    fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
