/*
 * Scans device audio through the platform media scanner and reports completion to one listener.
 * The constructor prepares a MediaScannerConnection, and startScanner connects it; the connected
 * callback then runs the scan on a new thread. With null paths it scans the storage roots, or
 * walks the folders itself when deep search is on or an earlier system pass changed nothing.
 * Per-file callbacks count up to the number of paths, and complete tears everything down. A
 * content observer on the audio media store clears traditionalScannerFails whenever the store
 * changes, and that flag decides whether a finished root scan is followed by a manual rescan.
 */
package com.mp3.music.player.invenio.utils;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Toast;

import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.fileexplorer.AbstractFileManager;
import com.mp3.music.player.invenio.fileexplorer.FileManagerFactory;
import com.mp3.music.player.invenio.musicplayer.DataLoaderProgress;
import com.mp3.music.player.invenio.musicplayer.models.LocalTrack;
import com.mp3.music.player.invenio.musicplayer.models.Track;
import com.mp3.music.player.invenio.musicplayer.utils.DataLoader;
import com.mp3.music.player.invenio.musicplayer.utils.ListHolder;
import com.mp3.music.player.invenio.preferences.ApplicationPrefrences;

import java.io.File;
import java.util.ArrayList;

public final class ScannerWrapper {
    private final String LOG_TAG = getClass().getSimpleName();
    AbstractFileManager fileManager;
    private String[] mPaths;
    private String mMimeType = "audio/*";
    private MediaScannerConnection mConnection;
    private MediaScannerConnection.MediaScannerConnectionClient client;
    private int count = 0;
    private DataLoaderProgress dlp;
    private NeedPermissionActivity activity;
    private MyObserver contentObserver;
    /**
     * Set true after each root pass and cleared only by MyObserver, so it still reads true at the
     * end only if no media store change arrived during the pass.
     */
    private boolean traditionalScannerFails = false;
    private boolean rootScan = false;
    private long startTime;
    private boolean deepSearchEnabledApplicationWide = false;

    public interface CustomScannerListener {
        void _onScanCompleted(String path, Uri uri, ArrayList<String> supportedWma);
    }

    private CustomScannerListener customScannerListener = null;

    private int wmaCompatible = 0;
    /**
     * Holds the .wma paths that were accepted while WMA support is on; it stays null when there
     * are none and is passed to the listener as it is.
     */
    private ArrayList<String> mPathsWichAreSupportedUndirectly;
    ApplicationPrefrences appPrefsInstance = ApplicationPrefrences.getInstance();

    /**
     * Only this constructor sets activity, which is what enables the error toast, the dialog calls
     * and the DataLoaderProgress UI.
     */
    public ScannerWrapper(NeedPermissionActivity activity, String[] path) {
        this(path);
        this.activity = activity;
        deepSearchEnabledApplicationWide = appPrefsInstance.getDeepSearchEnabled();
        // With deep search on, the plain dialog is skipped, because the manual walk creates its
        // own DataLoaderProgress instead.
        if (!deepSearchEnabledApplicationWide) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ScannerWrapper.this.activity.showProgressDialog();
                }
            });
        }
    }

    public ScannerWrapper(String[] paths) {
        wmaCompatible = appPrefsInstance.getSupportsWMA();
        // A null path array means a whole-device scan, and it is the only case that builds its
        // path list inside the scan thread.
        rootScan = paths == null;
        this.mPaths = paths;
        mConnection = new MediaScannerConnection(RingtoneApplication.getApplicationInstance(), client = new MediaScannerConnection.MediaScannerConnectionClient() {
            public void onMediaScannerConnected() {
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        startTime = System.currentTimeMillis();
                        // Uses StorageHelper16 directly, not StorageHelper.getInstance, so the
                        // roots come from that implementation on every API level.
                        StorageHelper storage = StorageHelper16.getInstance();
                        if (rootScan) {
                            // the system scanner did not pick up changes (or deep search is on): collect the audio files manually
                            if (traditionalScannerFails || deepSearchEnabledApplicationWide) {
                                // Created only on this branch, so per-file progress is shown only
                                // for manual walks.
                                dlp = new DataLoaderProgress(activity, true);
                                ArrayList<String> result = new ArrayList<String>();
                                ArrayList<String> failedList = new ArrayList<String>();
                                // Both walks share the same result and failure lists, so the final
                                // list holds internal files followed by SD card files.
                                scanFolderRecursively(new File(storage.getInternalStorageDirectory()), result, failedList);
                                if (storage.isSdCardReadable())
                                    scanFolderRecursively(new File(storage.getExternalStorageDirectory()), result, failedList);

                                if (failedList.size() > 0 && activity != null) {
                                    String message = "failed to read list files from :\n";
                                    for (String failed : failedList) {
                                        message += failed;
                                    }
                                    final String finalMessage = message;

                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            CustomToast.makeText(activity, finalMessage, Toast.LENGTH_LONG).show();
                                        }
                                    });

                                }

                                // Finds tracks that are known to the app but were not found by the
                                // walk: every full-list track whose path equals a found file is
                                // removed. For example, full list A, B, C and found files A, C
                                // leave only B in the holder.
                                DataLoader dataLoader = RingtoneApplication.getApplicationInstance().getDataLoaderInstance();
                                ListHolder<Track> holder = new ListHolder<Track>(dataLoader.getFullSongList());
                                for (String path : result) {
                                    for (int i = 0, size = holder.size(); i < size; ++i) {
                                        Track track = holder.get(i);
                                        if (track.getPath().equals(path)) {
                                            track = holder.remove(i);
                                            break;
                                        }
                                    }
                                }
                                // tracks left over were not found on disk; drop the stale media store entries
                                if (holder.size() > 0) {
                                    final ContentResolver resolver = RingtoneApplication.getApplicationInstance().getContentResolver();
                                    for (LocalTrack track : (ListHolder<LocalTrack>) (ListHolder) holder) {
                                        // A leftover track is deleted from the content resolver
                                        // only if its file is really gone, and a failed delete is
                                        // logged and skipped.
                                        if (!new File(track.getPath()).exists())
                                            try {
                                                resolver.delete(Utils.getUri(track), null, null);
                                            } catch (Exception e) {
                                                Utils.printStackTraceOnlyForDebug(e);
                                            }
                                    }
                                }
                                // The scanner is then fed every found audio file one by one, so
                                // mPaths.length equals the number of callbacks expected.
                                mPaths = result.toArray(new String[result.size()]);
                            } else {
                                // Without a manual walk, each storage root is handed to scanFile
                                // as a single path.
                                if (storage.isSdCardReadable())
                                    mPaths = new String[]{storage.getInternalStorageDirectory(),
                                            storage.getExternalStorageDirectory()};
                                else
                                    mPaths = new String[]{storage.getInternalStorageDirectory()};
                            }
                            // Armed after the path list is built; any media store change reported
                            // before the scan ends resets it through MyObserver.
                            traditionalScannerFails = true;
                        }
                        if (dlp != null)
                            dlp.setMaxProgress(mPaths.length);
                        // An empty list would never produce a callback, so completion is forced
                        // with a null path and uri, which onScanCompleted treats as the finish
                        // signal.
                        if (mPaths.length == 0)
                            client.onScanCompleted(null, null);
                        else
                            for (String path : mPaths)
                                if (path != null)
                                    mConnection.scanFile(path, mMimeType);
                    }
                };
                // Runs off the callback thread because the recursive walk and the media store
                // deletes can take a long time.
                new Thread(r).start();
            }

            @Override
            public void onScanCompleted(final String path, final Uri uri) {
                // The synthetic empty-scan signal goes straight to complete without touching the
                // counter.
                if (path == null && uri == null) {
                    complete(path, uri);
                    return;
                }
                if (path != null && path.endsWith(".wma")) {
                    // A setting of zero is read again from preferences, so support enabled after
                    // construction is still picked up.
                    if (wmaCompatible == 0)
                        wmaCompatible = appPrefsInstance.getSupportsWMA();
                    if (wmaCompatible > 0) {
                        if (mPathsWichAreSupportedUndirectly == null)
                            mPathsWichAreSupportedUndirectly = new ArrayList<String>();
                        mPathsWichAreSupportedUndirectly.add(path);

                        Uri reteivedUri = Uri.parse(path);

                        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                        mmr.setDataSource(RingtoneApplication.getApplicationInstance(), uri);
                        String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        String artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                        String title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);

                        int duration = durationStr != null ? Integer.parseInt(durationStr) : 0;
                    }
                }
                // One callback arrives per path handed to scanFile; a manual walk of 40 files
                // finishes when count reaches 40.
                ++count;
                if (dlp != null)
                    dlp.updateProgress(count, path);
                if (count == mPaths.length) {
                    // The observer is non-null only on the first root pass, so the rescan below
                    // can happen at most once per wrapper.
                    if (rootScan && contentObserver != null) {
                        RingtoneApplication.getApplicationInstance().getContentResolver().unregisterContentObserver(contentObserver);
                        contentObserver = null;
                        // no media store change was observed: rescan manually
                        if (traditionalScannerFails) {
                            // The dialog is closed, the counter is reset and the connected
                            // callback is run again. With traditionalScannerFails now true, that
                            // second run walks the folders manually over the same connection.
                            cancelProgressDialog();
                            count = 0;
                            client.onMediaScannerConnected();
                            return;
                        }
                    }
                    complete(path, uri);
                }
            }
        });
        // Registered on the main looper, and the observer's Handler is created there too, so
        // onChange callbacks are delivered on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                RingtoneApplication.getApplicationInstance().getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, contentObserver = new MyObserver(new Handler()));
            }
        });
    }

    /**
     * Unregisters the observer first so no late change reaches a finished wrapper, then notifies
     * the listener, disconnects the scanner and clears the UI.
     */
    private void complete(final String path, final Uri uri) {
        if (contentObserver != null) {
            RingtoneApplication.getApplicationInstance().getContentResolver().unregisterContentObserver(contentObserver);
            contentObserver = null;
        }
        if (customScannerListener != null)
            customScannerListener._onScanCompleted(path, uri, mPathsWichAreSupportedUndirectly);
        if (mConnection != null)
            mConnection.disconnect();
        // UI cleanup is guarded by activity, so a wrapper built with the path-only constructor
        // touches no UI.
        if (activity != null) {
            if (dlp != null) {
                dlp.finish();
                dlp = null;
            }
            cancelProgressDialog();
        }
    }

    /**
     * The listener must be stored before connect, because every callback, including completion,
     * comes only after the connection is made.
     */
    public void startScanner(CustomScannerListener customScannerListener) {
        this.customScannerListener = customScannerListener;
        mConnection.connect();
    }

    /**
     * Fills audioFiles in place and returns that same list; directories whose listing returns null
     * are added to dirNotAbleToAccess together with their readable flag.
     */
    private ArrayList<String> scanFolderRecursively(File directory, ArrayList<String> audioFiles, ArrayList<String> dirNotAbleToAccess) {
        String fileName;
        if (fileManager == null)
            fileManager = FileManagerFactory.initializeFileManager();
        // A folder marked with .nomedia is skipped together with all its subfolders, matching the
        // media store convention.
        if (directory.isDirectory() && !new File(directory, ".nomedia").exists()) {
            File[] fileList = directory.listFiles();
            if (fileList != null)
                for (File file : fileList) {
                    fileName = file.getName();
                    // Hidden entries, meaning names starting with a dot, are neither walked into
                    // nor collected.
                    if (!fileName.startsWith(".")) {
                        if (file.isDirectory()) {
                            scanFolderRecursively(file, audioFiles, dirNotAbleToAccess);
                        } else {
                            String mimeType = null;
                            // A file whose MIME type lookup throws is logged and skipped instead
                            // of ending the walk.
                            try {
                                mimeType = fileManager.getMimeType(file.getAbsolutePath());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Any type under the audio/ family counts as audio, so the result
                            // covers every audio format, not only .mp3 or .wma files.
                            if (mimeType != null)
                                if (mimeType.startsWith("audio"))
                                    audioFiles.add(file.getAbsolutePath());
                        }
                    }
                }
            else
                dirNotAbleToAccess.add(directory.getAbsolutePath() + "   (readable : " + directory.canRead() + ")+\n");
        }
        return audioFiles;
    }

    /**
     * dismissProgressDialog is posted to the UI thread, because this can be called from the
     * scanner or worker thread.
     */
    private void cancelProgressDialog() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.dismissProgressDialog();
                }
            });
        }
    }

    private final class MyObserver extends ContentObserver {
        public MyObserver(Handler h) {
            super(h);
        }

        @Override
        public void onChange(boolean selfChange) {
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Any change under the audio content URI, whoever made it, counts as proof that the
            // system scanner is working.
            traditionalScannerFails = false;
        }
    }
}
