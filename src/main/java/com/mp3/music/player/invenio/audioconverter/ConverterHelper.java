/*
 * Keeps one shared batch of audio conversions and runs it item by item on the conversion service's
 * worker thread. A caller first configures the template converter through the chained setters.
 * prepareToConvert then clones that template into one ConvertedItem per path or Uri, appends each
 * to workedList, and starts or reuses ConverterService; once bound, the service thread calls
 * startConvert, which walks workedList with completeCounter as the next index. Status and progress
 * go to the service notification and, on the UI thread, to the registered ConvertListActivity.
 * stopConversion drops the singleton, so the next getInstance builds a fresh helper with an empty
 * queue.
 */
package com.mp3.music.player.invenio.audioconverter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;

import com.mp3.music.player.invenio.CustomStringActivity;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.audioconverter.converterfactory.AudioConverterFactory;
import com.mp3.music.player.invenio.musicplayer.models.EntityUtils;
import com.mp3.music.player.invenio.musicplayer.models.LocalTrack;
import com.mp3.music.player.invenio.musicplayer.utils.DataLoader;
import com.mp3.music.player.invenio.preferences.ApplicationPrefrences;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConverterHelper {
    public static final int STATUS_STARTED = 0;
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_COMPLETED = 2;
    public static final int STATUS_ERROR = 3;
    /**
     * Besides being a status, this value is passed as the progress argument of
     * updateConvertItemStatus to signal a status change that carries no percentage.
     */
    public static final int STATUS_NEED_CONVERT = -1;
    private static ConverterHelper ourInstance = null;
    private String LOG_TAG = getClass().getSimpleName();
    /**
     * startConvert clears this flag when it begins, so a stop only ends the run in progress; it is
     * checked before each item and again just before the convert call.
     */
    boolean isStopped = false;
    /**
     * Index in workedList of the next item to convert, which is also the number of finished items;
     * removeConvertItem lowers it when an earlier item is removed, so it keeps pointing at the
     * same next item.
     */
    private int completeCounter = 0;
    /**
     * prepareToConvert uses paths when they are set and falls back to uris only when paths is
     * null.
     */
    private String[] paths;
    private AudioConverterActivity activity;
    private ConverterService service;
    private Uri[] uris;
    /**
     * List screen that receives per-item status updates; releaseInstance tells it to release its
     * objects and then forgets it.
     */
    private ConvertListActivity activityCallback;
    /**
     * After binding, this starts the worker thread and swaps the waiting AudioConverterActivity
     * for ConvertListActivity; activity is nulled afterwards so a later connection does not finish
     * that screen again.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        // Called when the connection with the service is established
        public void onServiceConnected(ComponentName className, IBinder service) {
            ConverterService.LocalBinder sBinder = (ConverterService.LocalBinder) (service);
            ConverterHelper.this.service = sBinder.getService();

            ConverterHelper.this.service.startConvertThread();

            if (ConverterHelper.this.activity != null && !ConverterHelper.this.activity.isFinishing()) {
                ConverterHelper.this.activity.dismissProgressDialog();

                Intent intent = new Intent(ConverterHelper.this.activity, ConvertListActivity.class);
                ConverterHelper.this.activity.startActivity(intent);
                ConverterHelper.this.activity.finish();
                ConverterHelper.this.activity = null;
            }
        }

        // Called when the connection with the service disconnect unexpectedly
        public void onServiceDisconnected(ComponentName className) {
            // With service null, startConvert skips its notification updates, and the next
            // prepareToConvert starts and binds the service again.
            ConverterHelper.this.service = null;
        }
    };
    /**
     * A copy-on-write list lets the UI read it while the worker runs, and the synchronized blocks
     * keep the compound steps (bounds check plus get, find plus remove) together.
     */
    private List<ConvertedItem> workedList = new CopyOnWriteArrayList<>();
    /**
     * Template that the setters configure; each queued item gets its own clone, so later setter
     * calls do not reach items already queued.
     */
    private AbstractAudioConverter converter;
    /**
     * Item being converted, which releaseInstance stops when a conversion is cancelled.
     */
    private ConvertedItem currentConvertedItem = null;

    private ConverterHelper() {
        converter = AudioConverterFactory.getInstance();
    }

    /**
     * Lazily creates the helper; after releaseInstance clears it, the next call builds a new
     * helper with a fresh template converter.
     */
    public static ConverterHelper getInstance() {
        if (ourInstance == null)
            ourInstance = new ConverterHelper();
        return ourInstance;
    }

    public static boolean hasInstance() {
        return (ourInstance != null);
    }

    /**
     * Sets the callback on the template only; startConvert gives every queued clone its own
     * callback before converting.
     */
    public void setProgressCallback(ProgressCallback callback) {
        converter.setFFmpegCallback(callback);
    }

    /**
     * Setters return this so configuration can be chained before prepareToConvert.
     */
    public ConverterHelper setPaths(String... paths) {
        this.paths = paths;
        return this;
    }

    public ConverterHelper setUris(Uri... uris) {
        this.uris = uris;
        return this;
    }

    public ConverterHelper setFormat(AudioFormat format) {
        converter.setFormat(format);
        return this;
    }

    public void setMP3EncoderLib(String MP3EncoderLib) {
        converter.setMP3EncoderLib(MP3EncoderLib);
    }

    /**
     * Returns the folder shared by all paths, or the home music folder from preferences when they
     * differ. For example, two files in one folder give that folder, while files in two folders
     * fall back. An empty array never sets the flag and also falls back; paths must be non-null.
     */
    public String getDefaultOutputFolder() {
        String path = null;

        boolean samePathWasDetected = false;
        for (String currentPath : paths) {
            if (path == null) {
                path = DataLoader.getFolderPathFromFullPath(currentPath);
                // The first path becomes the candidate, so a single path yields its own folder.
                samePathWasDetected = true;
                continue;
            } else {
                if (!path.equals(DataLoader.getFolderPathFromFullPath(currentPath))) {
                    samePathWasDetected = false;
                    break;
                }
            }
        }

        if (!samePathWasDetected) {
            path = ApplicationPrefrences.getInstance().getHomeFolder("music_path");
        }

        return path;
    }

    /**
     * Joins the format names in lower case with ", ", so two names A and B give "a, b".
     */
    public String getAvailableExtensionsToString() {
        String[] names = AudioFormat.names();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            if (i == 0) {
                builder.append(names[i].toLowerCase());
            } else {
                builder.append(", ").append(names[i].toLowerCase());
            }
        }
        return builder.toString();
    }

    /**
     * The quality slider runs from 0 to max minus min; for example, min 2 and max 9 give a slider
     * maximum of 7.
     */
    public int getQualityMaxProgress() {
        return converter.getMaxQuality() - converter.getMinQuality();
    }

    /**
     * Offsets the recommended quality by the same minimum; with min 2 and recommended 5 the slider
     * starts at 3.
     */
    public int getQualityDefaultProgress() {
        return converter.getRecommendQuality() - converter.getMinQuality();
    }

    /**
     * The converter maps the slider position back to a quality value, which is inserted into the
     * converter's quality string.
     */
    public String getQualityProgressToString(CustomStringActivity customStringActivity, int progress) {
        return customStringActivity.getCustomString(converter.getQualityStringId(), converter.getQualityValue(progress));
    }

    public boolean isMP3EncoderInit() {
        return converter.isMP3EncoderInit();
    }

    /**
     * A chosen name is applied only when exactly one path or one Uri is set, so setPaths or
     * setUris must be called first; for several paths, prepareToConvert names each output after
     * its source instead.
     */
    public ConverterHelper setOutputFilename(String filename) {
        if ((paths != null && paths.length == 1) || ((uris != null && uris.length == 1)))
            converter.setOutputFilename(filename);

        return this;
    }

    public void removeOriginalFileAfterConversion(boolean isRemoveFile) {
        converter.removeOriginalFileAfterConversion(isRemoveFile);
    }

    public ConverterHelper setOutputFolder(String path) {
        converter.setOutputFolder(path);
        return this;
    }

    /**
     * Appends to the queue rather than replacing it, so a batch queued while another runs is
     * picked up by the running loop, which re-reads the list size on every pass.
     */
    public void prepareToConvert(AudioConverterActivity activity) {
        this.activity = activity;

        synchronized (workedList) {
            if (paths != null) {
                for (String path : paths) {
                    // Each item gets its own converter cloned from the template, so per-item
                    // output names and progress callbacks do not clash.
                    AbstractAudioConverter converter = AudioConverterFactory.getInstance();
                    converter.clone(this.converter);
                    if (paths.length > 1) {//if we set one filename for more than one file
                        // The output name is the source's file name as DataLoader derives it, so
                        // several outputs do not share one name.
                        converter.setOutputFilename(DataLoader.getFileNameFromPath(path, "."));
                    }
                    ConvertedItem convertedItem = new ConvertedItem(path, converter);
                    workedList.add(convertedItem);
                }
            } else if (uris != null) {
                for (Uri uri : uris) {
                    AbstractAudioConverter converter = AudioConverterFactory.getInstance();
                    converter.clone(this.converter);
                    ConvertedItem convertedItem = new ConvertedItem(uri, converter);
                    workedList.add(convertedItem);
                }
            }
        }

        // With no bound service, the worker thread and the screen switch happen later, in
        // onServiceConnected.
        if (service == null) {
            startService();
        } else {
            // Does nothing if the worker thread is still running; the running loop will reach the
            // new items.
            service.startConvertThread();

            if (activity != null && !activity.isFinishing()) {
                activity.dismissProgressDialog();

                Intent intent = new Intent(activity, ConvertListActivity.class);
                activity.startActivity(intent);
                activity.finish();
            }
        }
    }

    /**
     * The explicit start keeps the service running apart from the binding, and bindService hands
     * the binder to mConnection, which begins the conversion.
     */
    private void startService() {
        RingtoneApplication ringtoneApplication = RingtoneApplication.getApplicationInstance();
        Intent serviceIntent = new Intent(ringtoneApplication, ConverterService.class);
        ringtoneApplication.startService(serviceIntent);

        ringtoneApplication.bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Runs on the service's worker thread. The loop condition reads workedList.size() on every
     * pass, so items added or removed during the run are taken into account.
     */
    public void startConvert() {
        isStopped = false;
        while (!isStopped && completeCounter < workedList.size()) {
            // Progress label of finished items over total, for example "2/5" when two of five are
            // done.
            final String completedText = completeCounter + "/" + workedList.size();

            if (service != null) {
                service.initNotification(0, RingtoneApplication.getApplicationInstance().getCustomString(R.string.nprreipga) + completedText);
            }

            // The bounds are checked again under the lock because removeConvertItem may shrink the
            // list between the loop check and the get.
            synchronized (workedList) {
                if (completeCounter >= workedList.size())
                    break;
                currentConvertedItem = workedList.get(completeCounter);
            }
            currentConvertedItem.status = STATUS_STARTED;
            // Status-only update: STATUS_NEED_CONVERT takes the place of a percentage.
            updateConvertItemStatus(currentConvertedItem, STATUS_NEED_CONVERT);

            // The callback keeps this pass's completedText, so notification updates during the
            // item show the count from before it finished.
            currentConvertedItem.converter.setFFmpegCallback(new ProgressCallback() {
                @Override
                public void onProgress(float progress, String progressText) {
                    if (service != null) {
                        service.initNotification(progress, completedText);
                    }

                    currentConvertedItem.status = STATUS_RUNNING;
                    updateConvertItemStatus(currentConvertedItem, (int) progress);
                }
            });

            if (!isStopped) {
                // Newer APIs convert from the item's Uri; older ones convert from its file path.
                if (com.mp3.music.player.invenio.utils.Utils.isHigherThenQApi()) {
                    currentConvertedItem.result = currentConvertedItem.converter.convert(currentConvertedItem.uri);
                } else {
                    currentConvertedItem.result = currentConvertedItem.converter.convert(new File(currentConvertedItem.path));
                }

                int doneCount;
                synchronized (workedList) {
                    // The counter is taken from the item's current position because removals
                    // during the conversion shift indices. For example, an item at index 3 that
                    // moved to 2 sets the counter to 3. If the item itself was removed, the
                    // counter is kept, and it already points at the item that followed.
                    int doneIndex = workedList.indexOf(currentConvertedItem);
                    completeCounter = doneIndex >= 0 ? doneIndex + 1 : completeCounter;
                    doneCount = completeCounter;
                }
                if (service != null)
                    service.initNotification(100, doneCount + "/" + workedList.size());

                // A positive commandResult counts as success, and result.message then holds the
                // output's path or content Uri string.
                if (currentConvertedItem.result.commandResult > 0) {
                    currentConvertedItem.status = STATUS_COMPLETED;
                    updateConvertItemStatus(currentConvertedItem, STATUS_NEED_CONVERT);

                    final String convertedPath = currentConvertedItem.result.message;

                    long lastModified;
                    boolean useLoaderService = com.mp3.music.player.invenio.utils.Utils.isHigherThenQApi();

                    if (useLoaderService) {
                        // On newer APIs the converter returns a content Uri, resolve it to a file path
                        String[] projection = {MediaStore.Files.FileColumns._ID, MediaStore.Audio.AudioColumns.RELATIVE_PATH, MediaStore.Files.FileColumns.VOLUME_NAME, MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.TITLE};
                        Cursor cursor = RingtoneApplication.getApplicationInstance().getContentResolver().query(Uri.parse(convertedPath), projection, null, null, null);
                        // If no row is found for the returned Uri, the converted file is not added
                        // to the library.
                        if (cursor != null && cursor.moveToFirst()) {
                            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID));
                            String volumeName = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.VOLUME_NAME));
                            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.RELATIVE_PATH));
                            String name = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME));
                            String title = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE));

                            // The primary volume maps to a fixed root, and any other volume maps
                            // to /storage/ plus its name. A relative path without a leading slash
                            // gets one, so volume 1234-ABCD, relative path Music/ and name a.mp3
                            // give /storage/1234-ABCD/Music/a.mp3.
                            String fullPath = (volumeName.equals(MediaStore.VOLUME_EXTERNAL_PRIMARY) ? "/storage/emulated/0" : "/storage/"
                                    + volumeName) + (!path.startsWith("/") ? "/" + path : path) + name;

                            LocalTrack track = new LocalTrack(id, title, fullPath);
                            addToTheLibrary(track);
                        }
                    } else {
                        File file = new File(convertedPath);
                        // The modification time and the path together feed the unique track id.
                        lastModified = file.lastModified();

                        long track_id = EntityUtils.getInstance().getLocalTrackUniqueId(lastModified, convertedPath);
                        String[] pathchunk = convertedPath.split("/");
                        // Takes the text before the first dot of the last path part, so
                        // /x/Music/song.live.mp3 gives the title "song".
                        String filenamewitoutex = pathchunk[pathchunk.length - 1].split("\\.")[0];
                        LocalTrack track = new LocalTrack(track_id, filenamewitoutex, convertedPath);
                        addToTheLibrary(track);

                        // Asks the media scanner to index the new file; the completion result is
                        // not used.
                        MediaScannerConnection.scanFile(RingtoneApplication.getApplicationInstance(), new String[]{convertedPath}, null /*mimeTypes*/, new MediaScannerConnection.OnScanCompletedListener() {

                            public void onScanCompleted(String path, Uri uri) {

                            }
                        });
                    }

                } else {
                    currentConvertedItem.status = STATUS_ERROR;
                    updateConvertItemStatus(currentConvertedItem, STATUS_NEED_CONVERT);
                }
            }
        }

        // Reached when the queue is exhausted or the run was stopped, and in both cases it shows
        // total over total.
        if (service != null) {
            service.initNotification(0, workedList.size() + "/" + workedList.size());
        }
    }

    /**
     * The library's lists show the loader's lists, so the track is added on the main thread, where
     * the lists are told of it at once.
     */
    private static void addToTheLibrary(LocalTrack track) {
        new Handler(Looper.getMainLooper()).post(() ->
                RingtoneApplication.getApplicationInstance().getDataLoaderInstance().addNewTrackToMediaStore(track));
    }

    /**
     * Sets the stop flag so the loop ends after the current item, then tears down the helper; the
     * service's cancel action calls this.
     */
    public void stopConversion() {
        isStopped = true;
        releaseInstance();
    }

    /**
     * The singleton is cleared first, so any getInstance from here on builds a new helper. The
     * method then stops the active converter, unbinds the service, drops the queue and screen
     * references, and tells the list screen to release its objects.
     */
    private void releaseInstance() {
        ourInstance = null;

        if (currentConvertedItem != null)
            currentConvertedItem.converter.stopConversion();

        if (service != null)
            RingtoneApplication.getApplicationInstance().unbindService(mConnection);

        service = null;
        workedList = null;
        activity = null;

        if (activityCallback != null) {
            activityCallback.releaseObjects();
            activityCallback = null;
        }
    }

    /**
     * Removes the item with this id, if any. When it lies before the counter, the counter is
     * lowered: with a counter of 3, removing index 1 leaves a counter of 2, which points at the
     * same next item. An unknown id changes nothing.
     */
    public void removeConvertItem(long id) {
        synchronized (workedList) {
            int index = -1;
            for (int i = 0; i < workedList.size(); i++) {
                if (workedList.get(i).ID == id) {
                    index = i;
                    break;
                }
            }

            if (index >= 0) {
                if (completeCounter > index)
                    completeCounter--;
                workedList.remove(index);
            }
        }
    }

    /**
     * Returns the live queue itself rather than a copy, and null after releaseInstance.
     */
    public List<ConvertedItem> getWorkedList() {
        return workedList;
    }

    public void setActivityCallback(ConvertListActivity activityCallback) {
        this.activityCallback = activityCallback;
    }

    /**
     * Posts the update to the UI thread; the callback is checked again inside the Runnable because
     * releaseInstance can clear it before the post runs.
     */
    private void updateConvertItemStatus(final ConvertedItem item, final int progress) {
        if (this.activityCallback != null) {
            this.activityCallback.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ConverterHelper.this.activityCallback != null)
                        ConverterHelper.this.activityCallback.updateConvertProgress(item, progress);
                }
            });
        }
    }
}
