/*
 * Downloads queued remote tracks on four worker threads that share one bounded queue, and reports
 * progress and outcomes to a listener through a Handler tied to the looper of the thread that
 * built the singleton. Callers enqueue with downloadPersistently. Each worker takes a track,
 * checks connectivity, opens an HTTP or local stream, checks free space and picks an output
 * target, then copies the data in 8 KB chunks, reconnecting with a Range offset when the stream
 * ends early. After a socket failure a worker parks until treatConnectivityEvent or
 * resumeDownloadSimple calls releaseLoading. Every outcome is a numeric status that handleMessage
 * turns into a listener callback, after which the worker resets its per-track state.
 */
package com.mp3.music.player.invenio.web.downloader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import androidx.documentfile.provider.DocumentFile;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.audioconverter.AbstractAudioConverter;
import com.mp3.music.player.invenio.audioconverter.AudioFormat;
import com.mp3.music.player.invenio.audioconverter.ProgressCallback;
import com.mp3.music.player.invenio.audioconverter.converterfactory.AudioConverterFactory;
import com.mp3.music.player.invenio.audioconverter.encoder.MP3Encoder;
import com.mp3.music.player.invenio.fileexplorer.FileManagerFactory;
import com.mp3.music.player.invenio.musicplayer.models.RemoteTrack;
import com.mp3.music.player.invenio.musicplayer.utils.DataLoader;
import com.mp3.music.player.invenio.preferences.ApplicationPrefrences;
import com.mp3.music.player.invenio.utils.LoadLibrary;
import com.mp3.music.player.invenio.utils.MediaStoreUtils;
import com.mp3.music.player.invenio.utils.StorageHelper;
import com.mp3.music.player.invenio.utils.Utils;
import com.mp3.music.player.invenio.web.CustomHttpClient;
import com.mp3.music.player.invenio.web.SecureConstants;
import org.brotli.dec.BrotliInputStream;
import com.mp3.music.player.invenio.web.debug.DebugInfoSender;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.GZIPInputStream;

import libffmpeg.CommandResult;

/**
 * Singleton Handler.Callback: workers post status messages to mLocal, so handleMessage and every
 * listener callback run on the looper thread of whoever first called getInstance.
 */
final class Custom_ParallelDownloader implements Handler.Callback {

    /**
     * The constructor creates and starts this many workers, and mThreads keeps exactly this many
     * slots; a crashed worker is replaced in its own slot by its uncaught-exception handler.
     */
    private static final int PARALLELDOWNLOADER_THREADS = 4;
    private static Custom_ParallelDownloader mInstance = null;
    /**
     * Connectivity probe used only after a download fails with status 400 or above; the network
     * counts as working when it answers 204 with an empty body.
     */
    private final String CHECK_INTERNET_CONNECTION_URL = "http://clients3.google.com/generate_204";
    private final String CHECK_INTERNET_CONNECTION_HEADER_USER_AGENT = "Android";
    private final String CHECK_INTERNET_CONNECTION_HEADER_CONNECTION = "close";
    /**
     * Shared work queue capped at 512 entries; every worker blocks in take() on it, so each queued
     * track is downloaded by exactly one worker.
     */
    private volatile LinkedBlockingQueue<RemoteTrack> tracksToDownload;
    /**
     * Slots are read by cancel, resume and connectivity code on other threads and overwritten when
     * a crashed worker is restarted.
     */
    private ParallelDownload[] mThreads;
    /**
     * Created in the constructor with no Looper argument, so messages are delivered on the
     * constructing thread's looper.
     */
    private Handler mLocal;
    /**
     * Target of every callback in handleMessage; only the listener given to the first getInstance
     * call is ever stored.
     */
    private DownloadWorkerOld fileDownloadListener = null;
    private final boolean DEBUG = false;
    /**
     * Application instance used for system services, the content resolver and the files directory.
     */
    private RingtoneApplication inst = null;

    /**
     * Lazily builds the single instance; once it exists, the argument of later calls is not used.
     */
    static Custom_ParallelDownloader getInstance(DownloadWorkerOld downloader) {
        if (mInstance == null) {
            mInstance = new Custom_ParallelDownloader(downloader);
        }
        return mInstance;
    }

    /**
     * Only counts tracks still waiting in the queue; a track already taken by a worker is not
     * counted, so this can be false while a download is running.
     */
    public boolean isDownloadingNow() {
        return tracksToDownload.size() > 0;
    }

    /**
     * The queue and mLocal are created before the workers start, because each worker immediately
     * blocks on the queue and later posts to mLocal.
     */
    private Custom_ParallelDownloader(DownloadWorkerOld listener) {
        inst = RingtoneApplication.getApplicationInstance();
        tracksToDownload = new LinkedBlockingQueue<RemoteTrack>(512);
        mThreads = new ParallelDownload[PARALLELDOWNLOADER_THREADS];
        mLocal = new Handler(this);
        for (int ix = 0; ix < PARALLELDOWNLOADER_THREADS; ix++) {
            mThreads[ix] = new ParallelDownload(ix);
            mThreads[ix].start();
        }
        fileDownloadListener = listener;
    }

    /**
     * Uses the legacy active-network query; returns false when the service is missing, no network
     * is active, or it is not connected.
     */
    public boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                inst.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null &&
                connectivityManager.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Offline events do nothing. When online, wakes every worker parked after a socket failure.
     * With an IP change the wake-up is posted 5000 ms later and the woken worker ends its track
     * with 412; without one it runs at once and the worker goes back to reading the same stream.
     */
    void treatConnectivityEvent(boolean currentlyOnline, final boolean ipWasChanged) {
        if (currentlyOnline) { // Release only when currently online
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    for (ParallelDownload mThread : mThreads) {
                        // isLoaded returns networkAccessFailed, so both tests check the same flag:
                        // only workers waiting inside the socket-failure branch are woken.
                        if (mThread.isLoaded() && mThread.networkAccessFailed) {
                            try {
                                // ipWasChanged is written under the worker's monitor before
                                // notify, and the worker reads it in the same synchronized block
                                // after waking, so it sees this value.
                                synchronized (mThread) {
                                    mThread.ipWasChanged = ipWasChanged;
                                    mThread.releaseLoading();
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            };
            long delay = ipWasChanged ? 5000 : 0;
            // A Handler built without a Looper binds to the calling thread, so this method must be
            // called from a thread that has a Looper.
            Handler mHandler = new Handler();
            mHandler.postDelayed(runnable, delay);
        }
    }

    boolean hasTracksToDownload() {
        // The queue is never null after construction; the result only reflects tracks not yet
        // taken by a worker.
        if (tracksToDownload != null && tracksToDownload.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Enqueues without checking for duplicates, so the same track can be queued twice; on a full
     * queue add throws IllegalStateException instead of blocking. The returned id is the one
     * cancel and resume calls match against.
     */
    long downloadPersistently(RemoteTrack track) {
        tracksToDownload.add(track);
        return track.getLongId();
    }

    //Returns true if we have at least one PD(parallel downloading) task waiting
    boolean hasLoadedThreads() {
        boolean isloaded = false;
        for (ParallelDownload thread : mThreads) {
            isloaded = thread.isLoaded();
            if (isloaded) {
                break;
            }
        }
        return isloaded;
    }

    /**
     * Returns 1 if the track is loading or queued, and 3 if it is not found. A queued track is
     * removed from the queue.
     */
    int cancelDownloadProcess(long trackId, boolean deleteDownloadedFile) {
        // A running track is canceled by recording its id in the worker and aborting its HTTP
        // client; a parked worker is also woken so its read loop sees the cancel and ends with
        // 300.
        int status = 3;
        ParallelDownload thread;
        for (int ix = 0; ix < PARALLELDOWNLOADER_THREADS; ix++) { //Trying to find in loading threads and cancel
            thread = mThreads[ix];
            if (thread.getCurrentProcessId() == trackId) {
                thread.cancelDownload(trackId, deleteDownloadedFile);
                if (thread.isLoaded()) {
                    thread.releaseLoading();
                }
                status = 1;
            }
        }
        // Removing while iterating is allowed here because LinkedBlockingQueue iterators are
        // weakly consistent; every queued copy with a matching id is removed.
        for (RemoteTrack track : tracksToDownload) { //Trying to find in waiting to loading list
            if (trackId == track.getLongId()) {
                tracksToDownload.remove(track);
                status = 1;
            }
        }
        return status;
    }

    /**
     * Returns 1 when the track's worker was parked and has been woken, 2 when the worker holds the
     * track but is not parked, and 3 when no worker holds it. Queued tracks are not searched.
     */
    int resumeDownloadSimple(int trackId) {
        ParallelDownload thread;
        for (int ix = 0; ix < PARALLELDOWNLOADER_THREADS; ix++) { //Trying to find in loading threads
            thread = mThreads[ix];
            RemoteTrack track = thread.currentlyDownloadedTrack;
            if (track != null) {
                if (track.getLongId() == trackId) {
                    if (thread.isLoaded()) {
                        // Forcing ipWasChanged makes the woken worker finish the track with 412
                        // rather than continue reading the old stream.
                        thread.ipWasChanged = true;
                        thread.releaseLoading();
                        return 1;
                    } else {
                        return 2;
                    }
                }
            }
        }
        return 3;
    }

    int resumeDownloadComplex() {
        // Always -1; does nothing else.
        return -1;
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean ret = false;

        switch (msg.what) {
            case 201: // progress
                // Progress messages carry the track id in arg1; those equal to -13, the value
                // getCurrentProcessId uses for no track, are dropped.
                if (msg.arg1 != -13) {
                    DownloadProgress progress = (DownloadProgress) msg.obj;
                    fileDownloadListener.onDownloadProgressUpdate(
                            progress.track, progress.totalWritten, progress.contentLength, progress.downloadCurrentTyme, msg.arg1);
                }
                ret = true;
                break;
            case 203: // completed
                if (msg.obj != null) {
                    fileDownloadListener.onDownloadComplete((RemoteTrack) msg.obj);
                }
                ret = true;
                break;
            case 204: // started
                if (msg.obj != null) {
                    fileDownloadListener.onDownloadStarted((RemoteTrack) msg.obj);
                }
                ret = true;
                break;
            case 300: // canceled
                fileDownloadListener.onDownloadCenceled((RemoteTrack) msg.obj);
                ret = true;
                break;
            // These statuses carry the bare track or, for 409 from the crash handler, no object,
            // so the listener may get a null track; the message is just "w:" plus the code.
            case 301:
            case 302:
            case 409:
                fileDownloadListener.onDownloadError(msg.obj != null ? (RemoteTrack) msg.obj : null,
                        msg.what, "w:" + msg.what);
                ret = true;
                break;
            // Statuses of 400 and above are sent from the end of run as an Object array of the
            // track and a connection-details string.
            case 400:
            case 401:
            case 402:
            case 403:
            case 404:
            case 405:
            case 406:
            case 407:
            case 408:
            case 412:
            case 413:
            case 415:
            case 416:
            case 417:
            case 418:
                if (msg.obj != null) {
                    Object[] data = (Object[]) msg.obj;
                    fileDownloadListener.onDownloadError((RemoteTrack) data[0], msg.what, (String) data[1]);
                }
                ret = true;
                break;
        }

        return ret;
    }

    /**
     * Chooses a decoder from the Content-Encoding header, looking it up first by the constant's
     * spelling and then in lower case; Brotli and gzip are wrapped, anything else is returned raw.
     * The stream argument is replaced, not wrapped.
     */
    private InputStream getInputStream(HttpURLConnection connection, InputStream inputStream) throws Exception {
        String contentEncoding = connection.getHeaderField(SecureConstants.getInstance().CONTENT_ENCODING);
        if (contentEncoding == null) {
            contentEncoding = connection.getHeaderField(SecureConstants.getInstance().CONTENT_ENCODING.toLowerCase());
        }

        if (contentEncoding != null && contentEncoding.equals(SecureConstants.getInstance().BROTLI)) {
            inputStream = new BrotliInputStream(connection.getInputStream());
        } else if (contentEncoding != null && contentEncoding.equals(SecureConstants.getInstance().GZIP)) {
            inputStream = new GZIPInputStream(connection.getInputStream());
        } else {
            inputStream = connection.getInputStream();
        }
        return inputStream;
    }

    /**
     * One download worker; its fields hold the state of the current track and are reset by
     * cleanDownloaderThread after each track, while cancel, resume and connectivity code on other
     * threads read or set some of them.
     */
    private class ParallelDownload extends Thread {
        /**
         * Reads fill this buffer from byteCounter upward; it is written out only when full or when
         * the stream ends.
         */
        private static final int HTTPREADBUFFERSIZE = 8192;
        private final String LOG_TAG = "ParallelDownload";
        private int threadIndex = 0;
        /**
         * Set by other threads; after a network wait it decides whether the track ends with 412 or
         * keeps reading.
         */
        private boolean ipWasChanged = false;
        /**
         * Read from other threads by cancel and resume to find which worker holds a track.
         */
        private RemoteTrack currentlyDownloadedTrack = null;
        private BufferedInputStream httpInputStream = null;
        private File outputFileForDownload = null;
        private File outputFileForBufferingCache;
        private OutputStream outputStream = null;
        private OutputStream debugOs = null;
        private byte[] mHttpReadBuffer;
        /**
         * True from a socket failure until the next successful read; while true the worker waits
         * and isLoaded reports it.
         */
        private boolean networkAccessFailed = false;
        /**
         * Set by releaseLoading and cleared after the wait, so a release that arrives before the
         * worker starts waiting is not lost.
         */
        private boolean loadingReleased = false;
        /**
         * Replaced by every openNewHttpStream call and set to null in cleanDownloaderThread.
         */
        private CustomHttpClient client;
        private boolean freeSpace = true;
        /**
         * Id of a track to abandon, 0 meaning none; the read loop compares it with the current
         * track id on every pass.
         */
        private long canceledDownload = 0;
        /**
         * Outcome of the current track: it starts at 200 and each stage runs only while it is
         * still 200; 203 marks completion and other values name the failure sent to handleMessage.
         */
        private int downloadStatusCode = 200;
        /**
         * totalRead counts bytes received, including those still in the buffer, totalWrite counts
         * bytes flushed to the output, and the times are milliseconds since startDownloadTime.
         */
        private long totalRead = 0, totalWrite = 0, startDownloadTime = 0, allDownloadTimeExcludingLastStep = 0,
                allDownloadTimeIncludingLastStep = 0;

        ParallelDownload(int threadIndex) {
            setPriority(Thread.MAX_PRIORITY);
            setName("PD(" + threadIndex + ")");
            this.threadIndex = threadIndex;
            // The handler is built inside the constructor, so the fields and cleanDownloaderThread
            // it uses belong to this worker, which is the thread that crashed.
            setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    // An uncaught exception reports 409 and frees the track. A replacement thread
                    // with the same index is started and stored in mThreads.
                    downloadStatusCode = 409;
                    // This 409 message carries no object, so the listener is told of an error with
                    // a null track.
                    mLocal.obtainMessage(downloadStatusCode).sendToTarget();
                    cleanDownloaderThread();
                    if (t instanceof ParallelDownload) { // Restart the crashed downloader thread
                        t.interrupt();
                        int index = ((ParallelDownload) t).getThreadIndex();
                        mThreads[index] = new ParallelDownload(index);
                        mThreads[index].start();
                    }
                }
            });
            currentlyDownloadedTrack = null;
        }

        /**
         * Besides interrupting, frees the phone lock held for the current track, since that track
         * will not reach cleanDownloaderThread through the normal path.
         */
        @Override
        public void interrupt() {
            super.interrupt();
            if (currentlyDownloadedTrack != null) {
                Custom_PhoneLock.getInstance().release(currentlyDownloadedTrack.getLongId());
            }
        }

        private int getThreadIndex() {
            return threadIndex;
        }

        /**
         * Reports a worker parked after a socket failure, not whether a track is loaded.
         */
        boolean isLoaded() {
            return networkAccessFailed;
        }

        /**
         * The flag is set before notify under the same monitor the waiting loop uses, so the
         * worker leaves its wait whether or not it was already waiting.
         */
        void releaseLoading() {
            synchronized (this) {
                loadingReleased = true;
                notify();
            }
        }

        long getCurrentProcessId() {
            // -13 means idle; cancel and progress code treat it as "no track".
            return (currentlyDownloadedTrack == null) ? -13L
                    : currentlyDownloadedTrack.getLongId();
        }

        /**
         * Aborting the client makes a blocked read throw; the loop then sees canceledDownload
         * equal to the current id and ends with 300. deleteDownloadedFile has no effect here.
         */
        void cancelDownload(long trackId, boolean deleteDownloadedFile) {
            this.canceledDownload = trackId;
            tryToReleaseHangingHttpProcess(canceledDownload);
        }

        void tryToReleaseHangingHttpProcess(long trackId) {
            this.canceledDownload = trackId;
            // Copies the field first so a concurrent reset to null between the check and the call
            // cannot cause a null dereference.
            CustomHttpClient currentClient = client;
            if (currentClient != null) {
                currentClient.abortRequest();
            }
        }

        /**
         * Opens the current track's source from startingPoint and returns the length the source
         * reports, leaving the outcome in downloadStatusCode. Paths beginning with "/" are read as
         * a local file and its full length is returned whatever the offset. Otherwise an HTTP
         * request with a Range header is sent; a failed execute gives 412 on the first open and
         * 413 on a reconnect.
         */
        private long openNewHttpStream(long startingPoint) throws IOException {
            // Server kind 3 can't continue from a non-zero offset
            if (startingPoint > 0 &&
                    currentlyDownloadedTrack != null && currentlyDownloadedTrack.getServerKind() == 3) {
                throw new IOException();
            }
            long result = 0;
            String url = currentlyDownloadedTrack.getDirectUri();

            if ((url != null) && url.startsWith("/")) {
                outputFileForBufferingCache = new File(url);
                httpInputStream = new BufferedInputStream(new FileInputStream(outputFileForBufferingCache));
                result = outputFileForBufferingCache.length();
                return result;
            }

            client = new CustomHttpClient(40000, 90000);
            client.createRequest(new CustomHttpClient.RequestData(1, url));
            // Asks the server for the bytes from the offset onward, so after 3,000,000 bytes have
            // been flushed a reconnect sends "bytes=3000000-" and the reported length is what
            // remains.
            client.addHeader("Range", "bytes=" + startingPoint + "-");
            try {
                client.setFollowRedirects(true);
                client.execute();
                downloadStatusCode = HttpURLConnection.HTTP_OK;
            } catch (Exception ex) {
                ex.printStackTrace();
                downloadStatusCode = (startingPoint == 0) ? 412 : 413;
            }
            if (downloadStatusCode == HttpURLConnection.HTTP_OK) {
                result = client.getContentLength();
                // An unknown length is accepted and its stream opened unless YT_HELPER is 3. In
                // that case it falls into the under-700 check and becomes 402.
                if (result == -1 && currentlyDownloadedTrack.YT_HELPER != 3) {
                    httpInputStream = new BufferedInputStream(client.getInputStream());
                    // Aligning totalRead with totalWrite drops any bytes still unflushed in the
                    // buffer; the callers also reset byteCounter, and the Range offset asks for
                    // those bytes again.
                    totalRead = totalWrite;
                    return result;
                }
                // Lengths under 700, including 0 and negative values other than the accepted -1,
                // fail with 402 before any stream is opened.
                if (result < 700) {
                    downloadStatusCode = 402;
                    return result;
                }

                // Closes the stream of the previous connection before it is replaced.
                if (httpInputStream != null) {
                    try {
                        httpInputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (result < 700 && result > 0) {
                    try {
                        client.abortRequest();
                    } catch (Exception ignored) {
                    }
                    if (downloadStatusCode == HttpURLConnection.HTTP_OK) {
                        client.createRequest(new CustomHttpClient.RequestData(1, currentlyDownloadedTrack.getDirectUri()));
                        try {
                            client.execute();
                        } catch (ConnectException ex) {
                            ex.printStackTrace();
                            downloadStatusCode = (startingPoint == 0) ? 412 : 413;
                        }
                        result = client.getContentLength();
                        if (result >= 700 || result <= 0) {
                            downloadStatusCode = HttpURLConnection.HTTP_OK;
                            httpInputStream = new BufferedInputStream(
                                    client.getInputStream());
                        } else {
                            downloadStatusCode = 402;
                            if (currentlyDownloadedTrack != null) {
                                currentlyDownloadedTrack.directLink = null; //To open new connection next time
                            }
                        }
                    }
                } else {
                    downloadStatusCode = HttpURLConnection.HTTP_OK;
                    // The normal path: lengths of 700 and over get a buffered stream from the
                    // client.
                    httpInputStream = new BufferedInputStream(
                            client.getInputStream());
                }
                // totalRead is realigned only when the open succeeded, matching the unknown-length
                // path above.
                if (downloadStatusCode == HttpURLConnection.HTTP_OK) {
                    totalRead = totalWrite;
                }
            }
            return result;
        }

        @Override
        public void run() {
            // These survive across iterations and are refreshed only by a successful first open of
            // the next track.
            long streamLength = -1;
            long contentLength = -1;
            String HomeFolder = null;

            ipWasChanged = false;
            while (!isInterrupted()) {
                File folder = null;
                Uri mediaStoreUri = null;
                try {
                    // Blocks until a track is queued.
                    currentlyDownloadedTrack = tracksToDownload.take();//can be interrupted here
                } catch (InterruptedException e) {
                    // Throwing InterruptedException clears the interrupt flag, so this check is
                    // normally true and the worker blocks again; a second interrupt during that
                    // retry is swallowed.
                    if (!isInterrupted()) {
                        try {
                            currentlyDownloadedTrack = tracksToDownload.take();
                        } catch (InterruptedException ignored) {
                        }
                    }
                } finally {
                    // Without a track the status becomes 400 and every later stage is skipped.
                    if (currentlyDownloadedTrack != null) {
                        startDownloadTime = 0;
                        allDownloadTimeExcludingLastStep = 0;
                        allDownloadTimeIncludingLastStep = 0;
                        // The phone lock is held per track id and released in
                        // cleanDownloaderThread or interrupt.
                        Custom_PhoneLock.getInstance().acquire(currentlyDownloadedTrack.getLongId());
                        ApplicationPrefrences preferences = ApplicationPrefrences.getInstance();
                        // The folder preference is read per track, so a change applies from the
                        // next download on.
                        HomeFolder = preferences.getHomeFolder("d_path");
                        // On Q and above nothing is created here; the output goes to MediaStore or
                        // the app's files directory.
                        if (!Utils.isHigherThenQApi()) {
                            folder = new File(HomeFolder);
                            if (!folder.exists()) {
                                if (Utils.pathIsWritable(HomeFolder)) {
                                    folder.mkdirs();
                                } else if (preferences.isTreeUriGranted()) {
                                    // Walk up until an accessible tree folder is found and create the missing folder there
                                    boolean containsStorage;
                                    // Each pass moves HomeFolder to the result of
                                    // getFolderPathFromFullPath and tries to create newFolderName
                                    // in that tree folder; it stops on success, on an exception,
                                    // or when the path no longer contains "storage". HomeFolder
                                    // keeps the changed value for the rest of this track.
                                    do {
                                        try {
                                            String newFolderName = DataLoader.getFileNameFromPath(HomeFolder, null);
                                            HomeFolder = DataLoader.getFolderPathFromFullPath(HomeFolder);
                                            DocumentFile file = Utils.getDocumentFileFromTree(HomeFolder);
                                            if (file != null && file.exists()) {
                                                file.createDirectory(newFolderName);
                                                break;
                                            }
                                            containsStorage = HomeFolder.contains("storage");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            break;
                                        }
                                    } while (containsStorage);
                                }
                            }
                        }
                    } else {
                        downloadStatusCode = 400;
                    }
                }

                //No internet connection
                try {
                    // An exception from the connectivity check counts as offline as well.
                    if (!isConnected()) {
                        downloadStatusCode = 401;
                    }
                } catch (Exception e) {
                    downloadStatusCode = 401;
                }
                //Open the stream we are reading from
                if (downloadStatusCode == 200) {
                    // Allocated lazily because cleanDownloaderThread drops the buffer after each
                    // track.
                    if (mHttpReadBuffer == null) {
                        mHttpReadBuffer = new byte[HTTPREADBUFFERSIZE];
                    }
                    try {
                        // The first open always starts at offset 0; any exception thrown while
                        // opening becomes 404.
                        streamLength = openNewHttpStream(0);
                        if (downloadStatusCode == 200) {
                            // Counters are zeroed and the expected length recorded only after a
                            // successful open.
                            totalRead = totalWrite = 0;
                            contentLength = streamLength;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        downloadStatusCode = 404;
                    }
                }
                //Check if free space is big enough
                if (downloadStatusCode == 200) {
                    StorageHelper.VolumeStorageData storageInfo = null;
                    // Volume 2 is queried when the SD card is readable and the home folder lies
                    // under the external storage directory path, otherwise volume 1.
                    if (StorageHelper.getInstance().isSdCardReadable() && HomeFolder.startsWith(StorageHelper.getInstance().getExternalStorageDirectory())) {
                        storageInfo = StorageHelper.getInstance().getVolumeStorageInfo(2);
                    } else {
                        storageInfo = StorageHelper.getInstance().getVolumeStorageInfo(1);
                    }
                    // Needs the stream length plus 10,485,760 bytes: a 5,000,000-byte track needs
                    // more than 15,485,760 bytes available; an unknown length of -1 needs more
                    // than 10,485,759.
                    if (storageInfo.available <= streamLength + 10485760) { // 10 MB reserve
                        downloadStatusCode = 301;
                    }
                }

                if (downloadStatusCode == 200) {
                    // A trailing slash is removed so the later path joins insert exactly one
                    // separator.
                    if (HomeFolder.endsWith("/")) {
                        HomeFolder = HomeFolder.substring(0, HomeFolder.length() - 1);
                    }

                    boolean writableExternal = false;
                    // On Q and above writableExternal stays false, but that branch is not used
                    // there because the later checks test the API level first.
                    if (!Utils.isHigherThenQApi()) {
                        try {
                            if (folder == null) {
                                folder = new File(HomeFolder);
                            }
                            writableExternal = folder.canWrite();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Names without a known audio extension get the track's ___format appended;
                    // the whole name is then checked against the folder's files.
                    String outputFilename = currentlyDownloadedTrack.getName();
                    if (!outputFilename.endsWith(".mp3") && !outputFilename.endsWith(".webm") && !outputFilename.endsWith(".wma")) {
                        outputFilename = outputFilename + currentlyDownloadedTrack.___format;
                    }
                    outputFilename = FileManagerFactory.initializeFileManager()
                            .getEditedFileNameIfSameNameExistsInCurrentDirectory(outputFilename, HomeFolder);

                    // On Q and above, tracks whose YT_HELPER is not 1, 3, 5 or 8 stream straight
                    // into a new MediaStore entry; those four kinds, which may be converted later,
                    // go to a plain file in the app's files directory.
                    if (Utils.isHigherThenQApi() && currentlyDownloadedTrack.YT_HELPER != 1
                            && currentlyDownloadedTrack.YT_HELPER != 3
                            && currentlyDownloadedTrack.YT_HELPER != 5
                            && currentlyDownloadedTrack.YT_HELPER != 8) {
                        Pair<Uri, OutputStream> mediaStoreStreamPair = MediaStoreUtils.openMediaStoreStreamForLoadAudioData(HomeFolder, outputFilename, currentlyDownloadedTrack.duration);
                        mediaStoreUri = mediaStoreStreamPair.first;
                        outputStream = mediaStoreStreamPair.second;
                    } else if (!writableExternal && !Utils.isHigherThenQApi()) {
                        DocumentFile mediaFolder = Utils.getDocumentFileFromTree(HomeFolder);
                        if (mediaFolder != null && mediaFolder.exists()) {
                            if (mediaFolder.canWrite()) {
                                DocumentFile newFile = mediaFolder.createFile("audio/mp3", outputFilename);
                                if (newFile != null) {
                                    try {
                                        outputStream = inst.getContentResolver().openOutputStream(newFile.getUri());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        downloadStatusCode = 417;
                                    }
                                } else {
                                    downloadStatusCode = 418;
                                }
                            } else {
                                downloadStatusCode = 416;
                            }
                        } else {
                            downloadStatusCode = 415;
                        }
                    } else {
                        // Plain-file target: the home folder below Q, the app's private files
                        // directory on Q and above.
                        String outputFolderPath = HomeFolder;
                        if (Utils.isHigherThenQApi()) {
                            outputFolderPath = inst.getFilesDir().getPath();
                        }
                        File outputFolder = new File(outputFolderPath);
                        if (!outputFolder.exists()) {
                            outputFolder.mkdirs();
                        }
                        outputFileForDownload = new File(outputFolder, outputFilename);
                        try {
                            if (!outputFileForDownload.exists()) {
                                outputFileForDownload.createNewFile();
                            }
                        } catch (Exception e) {
                        }
                        try {
                            // append is false, so an existing file with this name is truncated.
                            outputStream = new FileOutputStream(outputFileForDownload,
                                    false);
                        } catch (Exception fnf) {
                            fnf.printStackTrace();

                            try {
                                if (outputFileForDownload.exists()) {
                                    outputFileForDownload.delete();
                                }
                            } catch (Exception e) {
                            }

                            // The first failure's message decides the retry: EINVAL retries under
                            // a generated name, any other message retries in folder, and no
                            // message at all fails at once.
                            String firstFnfe = fnf.getMessage();
                            try {
                                outputFolder = new File(HomeFolder);
                                if (!outputFolder.exists()) {
                                    outputFolder.mkdirs();
                                }
                            } catch (Exception e) {
                            }

                            if (firstFnfe != null) {
                                if (firstFnfe.contains("EINVAL")) { //Invalid file name, retry with a generated one
                                    try {
                                        // Uses a random non-negative int with an .mp3 extension;
                                        // outputFilename is replaced, so the reported path also
                                        // uses it.
                                        outputFilename = "autogenereated_file_name" + new Random().nextInt(Integer.MAX_VALUE) + ".mp3";
                                        outputFileForDownload = new File(outputFolder, outputFilename);
                                        try {
                                            if (!outputFileForDownload.exists()) {
                                                outputFileForDownload.createNewFile();
                                            }
                                        } catch (Exception ignored) {
                                        }
                                        outputStream = new FileOutputStream(outputFileForDownload, false);

                                    } catch (Exception Efe) {
                                        // 302 when external storage is not mounted, 406 otherwise;
                                        // the same rule is used for every output-file failure
                                        // below.
                                        downloadStatusCode = !isExternalStoragePresent() ? 302 : 406;

                                        new DebugInfoSender().sendDebugMessage(35, "1 e:"
                                                + fnf.getClass().getSimpleName() + " message:" + fnf.getMessage() + "  status "
                                                + downloadStatusCode + "   path " + outputFileForDownload.getAbsolutePath());
                                    }
                                } else {
                                    try {
                                        if (outputFileForDownload.exists()) {
                                            outputFileForDownload.delete();
                                        }
                                    } catch (Exception e) {
                                    }

                                    try {
                                        // folder is null on Q and above; File with a null parent
                                        // is built from the bare name.
                                        outputFileForDownload = new File(folder, outputFilename);
                                        outputStream = new FileOutputStream(outputFileForDownload, false);
                                    } catch (Exception fnf3) {
                                        fnf3.printStackTrace();
                                        currentlyDownloadedTrack.message = fnf3.getMessage();
                                        downloadStatusCode = !isExternalStoragePresent() ? 302 : 406;

                                        new DebugInfoSender().sendDebugMessage(34, "3 e:"
                                                + fnf.getClass().getSimpleName() + " message:" + fnf.getMessage() + "  status "
                                                + downloadStatusCode + "   path " + outputFileForDownload.getAbsolutePath());
                                    }
                                }
                            } else {
                                downloadStatusCode = !isExternalStoragePresent() ? 302 : 406;
                            }
                        }
                    }

                    // The "started" message (204) is sent only once an output stream exists; a
                    // null stream fails with 406 instead.
                    if (downloadStatusCode == 200) {
                        if (outputStream != null) {
                            startDownloadTime = System.currentTimeMillis();
                            mLocal.obtainMessage(204, currentlyDownloadedTrack).sendToTarget();
                        } else {
                            downloadStatusCode = 406;
                        }
                    }

                    // Number of bytes already in the buffer and not yet written.
                    int byteCounter = 0;
                    BODY_READING:
                    while (!isInterrupted() && downloadStatusCode == 200) {
                        int read = -1;
                        try {
                            // Each read continues filling the buffer from byteCounter, so it never
                            // asks for more than the free space up to 8192.
                            read = httpInputStream.read(mHttpReadBuffer,
                                    byteCounter, HTTPREADBUFFERSIZE - byteCounter);
                            if (read != -1) {
                                totalRead += read;
                            }
                            // Early end of stream: for contentLength 1,000,000 the limit is
                            // 999,000 bytes. If the stream ends at 600,000 read with 598,016
                            // flushed, the 1,984 buffered bytes are dropped and the download
                            // resumes at 598,016. Unknown lengths (-1) and lengths up to 2048 are
                            // not resumed.
                            if (read == -1 && totalRead < (double) contentLength * 0.999 && contentLength > 2048) {
                                //Stream ended before the expected length, reconnect from the written position
                                streamLength = openNewHttpStream(totalWrite);
                                if (downloadStatusCode != 200) {
                                    break BODY_READING;
                                }
                                // The expected total is rebuilt from what was flushed plus what
                                // remains: 598,016 + 401,984 = 1,000,000.
                                contentLength = totalWrite + streamLength;
                                totalRead = totalWrite;
                                byteCounter = 0;
                                continue BODY_READING;
                            }
                            // A successful read after a network wait clears the failure flag.
                            if (networkAccessFailed) {
                                networkAccessFailed = false;
                            }
                        } catch (SocketException se) {
                            se.printStackTrace();
                            // A cancel aborts the client and also lands here; then the worker does
                            // not wait and the cancel check below ends the track.
                            if (canceledDownload != currentlyDownloadedTrack.getLongId()) {
                                // Server kind 3 cannot resume from an offset, so a dropped socket
                                // ends the track with 401.
                                if (currentlyDownloadedTrack.getServerKind() == 3) {
                                    downloadStatusCode = 401;
                                } else {
                                    // Makes isLoaded true so treatConnectivityEvent or
                                    // resumeDownloadSimple can wake this worker.
                                    networkAccessFailed = true;
                                    //Wait until releaseLoading() is called
                                    synchronized (this) {
                                        try {
                                            // The loop guards against spurious wake-ups, and a
                                            // release made before the wait began returns at once.
                                            while (!loadingReleased) {
                                                this.wait();
                                            }
                                            // An extra pause of up to 3000 ms, cut short by
                                            // another notify, before reading again.
                                            this.wait(3000);
                                            loadingReleased = false;
                                        } catch (Exception ignored) {
                                        } finally {
                                            // Runs even if the wait throws, so an IP change always
                                            // ends the track with 412.
                                            if (ipWasChanged) {
                                                downloadStatusCode = 412;
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (SocketTimeoutException ste) {
                            // A timeout gets one more read on the same stream; any IOException
                            // from it, including a reconnect failure, gives 407.
                            ste.printStackTrace();

                            try {
                                read = httpInputStream.read(mHttpReadBuffer, byteCounter, HTTPREADBUFFERSIZE
                                        - byteCounter);
                                if (read != -1) {
                                    totalRead += read;
                                }
                                if (read == -1) {
                                    if (totalRead < (double) contentLength * 0.999 && contentLength > 2048) {
                                        streamLength = openNewHttpStream(totalWrite);
                                        if (downloadStatusCode != HttpURLConnection.HTTP_OK) {
                                            break BODY_READING;
                                        }
                                        contentLength = totalWrite + streamLength;
                                        byteCounter = 0;
                                        totalRead = totalWrite;
                                        continue BODY_READING;
                                    }
                                }
                            } catch (IOException e) {
                                downloadStatusCode = 407;
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            // Only a message containing "unexpected end of stream" triggers a
                            // reconnect from the flushed offset; a failed reconnect, another
                            // message, or a null message ends with 407.
                            e.printStackTrace();
                            try {
                                if (e.getLocalizedMessage().contains("unexpected end of stream")) {
                                    //Stream was closed by server, reconnect to get the rest of the file
                                    streamLength = openNewHttpStream(totalWrite);
                                    if (downloadStatusCode == HttpURLConnection.HTTP_OK) {
                                        totalRead = totalWrite;
                                        contentLength = totalRead + streamLength;
                                        continue BODY_READING;
                                    }
                                }
                            } catch (Exception Ex) {
                                Ex.printStackTrace();
                                downloadStatusCode = 407;
                            }
                            downloadStatusCode = 407;
                        }
                        // Any pass where the cancel id matches the current track ends it with 300
                        // in the else branch.
                        if (canceledDownload != currentlyDownloadedTrack.getLongId()) {
                            if (networkAccessFailed) {
                                try {
                                    // After a network wait an IP change ends the track with 412;
                                    // an exception in this check gives 405.
                                    if (ipWasChanged) {
                                        downloadStatusCode = 412;
                                    }
                                } catch (Exception e) {
                                    downloadStatusCode = 405;
                                }
                                // After a network wait with no IP change the loop goes back to
                                // read again. byteCounter is kept, so the buffered bytes counted
                                // in totalRead are still written.
                                if (downloadStatusCode == 200) {
                                    continue BODY_READING;
                                }
                            }
                            if (downloadStatusCode == 200) {
                                // End of stream with the length reached: flush the partial buffer,
                                // then finish the track. Errors from this final write are ignored.
                                if (read < 0 && !networkAccessFailed) {
                                    new DebugInfoSender();
                                    try {
                                        outputStream.write(mHttpReadBuffer, 0, byteCounter);
                                        totalWrite = totalRead;
                                    } catch (Exception e) {
                                    }
                                    // Path reported for the track; on Q and above it names the
                                    // home folder even though the bytes may sit in the app's files
                                    // directory.
                                    String filePath = HomeFolder.endsWith("/") ? HomeFolder
                                            + outputFilename : HomeFolder
                                            + "/" + outputFilename;

                                    // 203 marks completion, and the read loop ends after this
                                    // pass.
                                    downloadStatusCode = 203;

                                    // No conversion unless YT_HELPER is 1, 3, 5 or 8 and the
                                    // transcode library is available; then the local URI is the
                                    // file path below Q and a MediaStore Uri on Q and above.
                                    if ((currentlyDownloadedTrack.YT_HELPER != 1
                                            && currentlyDownloadedTrack.YT_HELPER != 3
                                            && currentlyDownloadedTrack.YT_HELPER != 5
                                            && currentlyDownloadedTrack.YT_HELPER != 8)
                                            || !LoadLibrary.getInstance().isLibAvailable("transcode")) {
                                        Object localUri = filePath;
                                        if (Utils.isHigherThenQApi()) {
                                            // Plain-file downloads on Q and above are copied into
                                            // MediaStore here; MediaStore-streamed ones already
                                            // have their Uri.
                                            if (mediaStoreUri == null) {
                                                try {
                                                    mediaStoreUri = MediaStoreUtils.insertAudioToMediastore(HomeFolder, outputFilename,
                                                            currentlyDownloadedTrack.duration, new FileInputStream(outputFileForDownload));
                                                } catch (FileNotFoundException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            localUri = mediaStoreUri;
                                        }
                                        currentlyDownloadedTrack.setLocalDownloadedUri(String.valueOf(localUri));
                                        if (Utils.isHigherThenQApi()) {
                                            MediaStoreUtils.finishUpdate(mediaStoreUri);
                                        }
                                    } else {
                                        // Conversion to MP3 of the downloaded file; the outcome
                                        // chosen in finally decides which file or Uri is reported.
                                        boolean convertationHasError = false;
                                        CommandResult result = null;
                                        try {
                                            AbstractAudioConverter fc = AudioConverterFactory.getInstance();
                                            // Stops the converter when the track is canceled;
                                            // otherwise reports progress against the downloaded
                                            // file size, so v = 40 on a 5,000,000-byte file
                                            // reports 2,000,000 written. A value of exactly 100 is
                                            // not reported.
                                            fc.setFFmpegCallback(new ProgressCallback() {
                                                @Override
                                                public void onProgress(float v, String message) {
                                                    if (v != 100.0F) {
                                                        if (canceledDownload == currentlyDownloadedTrack.getLongId()) {
                                                            fc.stop();
                                                        } else {
                                                            allDownloadTimeIncludingLastStep = System.currentTimeMillis() - startDownloadTime;
                                                            DownloadProgress progress = new DownloadProgress();
                                                            progress.downloadCurrentTyme = allDownloadTimeIncludingLastStep;
                                                            progress.contentLength = outputFileForDownload.length();
                                                            progress.totalWritten = (long) (progress.contentLength * (v / 100));
                                                            progress.track = currentlyDownloadedTrack;
                                                            mLocal.obtainMessage(201, (int) currentlyDownloadedTrack.getLongId(), 0, progress).sendToTarget();
                                                        }
                                                    }
                                                }
                                            });
                                            // The original download is deleted after conversion.
                                            fc.removeOriginalFileAfterConversion(true);
                                            fc.setFormat(AudioFormat.MP3);
                                            fc.setMP3EncoderLib(MP3Encoder.getLibrary(1));
                                            fc.setOutputFolder(DataLoader.getFolderPathFromFullPath(filePath));
                                            // The converted name comes from the track name with
                                            // ".webm" replaced by ".mp3", so it can differ from
                                            // outputFilename when that was renamed to avoid a
                                            // clash.
                                            fc.setOutputFilename(currentlyDownloadedTrack.getName().replace(".webm", ".mp3"));
                                            fc.setTrack(currentlyDownloadedTrack);

                                            result = fc.convert(outputFileForDownload);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            String exceptionMessage = "\n" + e.getLocalizedMessage() + "   :  " + e.getClass().getSimpleName();
                                            convertationHasError = true;
                                        } finally {
                                            // A cancel during conversion gives 300. An exception
                                            // or null result keeps the original, copied into
                                            // MediaStore on Q and above. A positive commandResult
                                            // reports the path in result.message, falling back
                                            // below Q to the original when that file is missing or
                                            // at most 5000 bytes. Otherwise the original is used
                                            // on Q and above and filePath below Q.
                                            if (canceledDownload == currentlyDownloadedTrack.getLongId()) {
                                                downloadStatusCode = 300;
                                            } else if (convertationHasError || result == null) {
                                                if (Utils.isHigherThenQApi()) {
                                                    try {
                                                        mediaStoreUri = MediaStoreUtils.insertAudioToMediastore(HomeFolder, outputFilename,
                                                                currentlyDownloadedTrack.duration, new FileInputStream(outputFileForDownload));
                                                        currentlyDownloadedTrack.setLocalDownloadedUri(String.valueOf(mediaStoreUri));
                                                    } catch (FileNotFoundException e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    currentlyDownloadedTrack.setLocalDownloadedUri(outputFileForDownload.getAbsolutePath());
                                                }
                                            } else if (result.commandResult > 0) {
                                                currentlyDownloadedTrack.setLocalDownloadedUri(result.message);
                                                if (!Utils.isHigherThenQApi()) {
                                                    try {
                                                        File presumablyMP3File = new File(currentlyDownloadedTrack.getLocalDownloadedUri());
                                                        if (!presumablyMP3File.exists() || presumablyMP3File.length() <= 5000) {
                                                            //Converted file is missing or too small, keep the original file
                                                            currentlyDownloadedTrack.setLocalDownloadedUri(outputFileForDownload.getAbsolutePath());
                                                        }
                                                    } catch (Exception e) {
                                                        currentlyDownloadedTrack.setLocalDownloadedUri(outputFileForDownload.getAbsolutePath());
                                                    }
                                                }
                                            } else if (Utils.isHigherThenQApi()) {
                                                try {
                                                    mediaStoreUri = MediaStoreUtils.insertAudioToMediastore(HomeFolder, outputFilename,
                                                            currentlyDownloadedTrack.duration, new FileInputStream(outputFileForDownload));
                                                    currentlyDownloadedTrack.setLocalDownloadedUri(String.valueOf(mediaStoreUri));
                                                } catch (FileNotFoundException e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                currentlyDownloadedTrack.setLocalDownloadedUri(filePath);
                                            }
                                        }
                                    }
                                    // Deletes the cached copy of this track, a file named by its
                                    // string id under "cachedmedia" in the external files
                                    // directory; any failure, such as that directory being
                                    // unavailable, is ignored.
                                    try {
                                        String cacheFolderPath = RingtoneApplication.getApplicationInstance()
                                                .getExternalFilesDir(null).getAbsolutePath() + "/cachedmedia/";
                                        File cacheFolder = new File(cacheFolderPath);
                                        if (cacheFolder.exists() && cacheFolder.isDirectory()) {
                                            String currentDownLoadedTrackId = currentlyDownloadedTrack.getStringId();
                                            File cachedData = new File(cacheFolder,
                                                    currentDownLoadedTrackId);
                                            if (cachedData.exists()) {
                                                cachedData.delete();
                                            }
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                                // After a network wait read is not added, so byteCounter keeps the
                                // bytes already buffered. On the completing pass read is -1, but
                                // the status is already 203 and the loop ends.
                                if (!networkAccessFailed) {
                                    byteCounter += read;
                                }
                                // Flushes only a full buffer: reads of 3000, 3000 and 2192 bytes
                                // fill 8192 and trigger one write.
                                if (byteCounter == HTTPREADBUFFERSIZE) {
                                    try {
                                        outputStream.write(mHttpReadBuffer);
                                    } catch (IOException ioe2) {
                                        Utils.printStackTraceOnlyForDebug(ioe2);
                                        // A full disk gives 301; any other write error is retried
                                        // once and then gives 408.
                                        if (ioe2.getMessage().equals("No space left on device")) {
                                            downloadStatusCode = 301;
                                        } else {
                                            try {
                                                outputStream.write(mHttpReadBuffer);
                                            } catch (IOException ioe) {
                                                downloadStatusCode = 408;
                                            }
                                        }
                                    }
                                    // totalWrite moves up to totalRead after each flush; it is the
                                    // offset used when reconnecting.
                                    totalWrite = totalRead;
                                    byteCounter = 0;
                                }
                            }

                            // Progress is sent at most once per 1701 ms of elapsed download time,
                            // with the track id cast to int in arg1.
                            allDownloadTimeIncludingLastStep = System.currentTimeMillis() - startDownloadTime;
                            if (allDownloadTimeIncludingLastStep
                                    - allDownloadTimeExcludingLastStep >= 1701) { // Update ui
                                allDownloadTimeExcludingLastStep = allDownloadTimeIncludingLastStep;
                                DownloadProgress progress = new DownloadProgress();
                                progress.contentLength = contentLength;
                                progress.downloadCurrentTyme = allDownloadTimeIncludingLastStep;
                                progress.totalWritten = totalWrite;
                                progress.track = currentlyDownloadedTrack;
                                mLocal.obtainMessage(201, (int) currentlyDownloadedTrack.getLongId(), 0, progress).sendToTarget();
                            }
                        } else {
                            // A matching cancel id ends the track with 300 and zeroes the
                            // counters.
                            downloadStatusCode = 300;
                            totalRead = totalWrite = 0;
                            break BODY_READING;
                        }
                    }//While loader
                    // Every outcome except completion still records the intended output path on
                    // the track.
                    if (downloadStatusCode != 203) {
                        String filePath = HomeFolder.endsWith("/") ? HomeFolder
                                + outputFilename : HomeFolder
                                + "/" + outputFilename;
                        currentlyDownloadedTrack.setLocalDownloadedUri(filePath);
                    }
                }

                // Aborts the client for any opened stream so the connection is not left open.
                if (httpInputStream != null) {
                    try {
                        client.abortRequest();
                    } catch (Exception ignored) {
                    }
                }

                // Closing the output finishes the file, document or MediaStore write before the
                // result is reported.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                        outputStream = null;
                    } catch (Exception ignored) {
                    }
                }
                // For failures of 400 and above a probe runs with a 1500 ms connect timeout, but
                // only when the application reports being online; its result is attached to the
                // error.
                if (downloadStatusCode >= 400) {
                    boolean internetConnection = false;
                    if (RingtoneApplication.getApplicationInstance().isOnline()) {
                        try {
                            URL url = new URL(CHECK_INTERNET_CONNECTION_URL);
                            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                            connection.setRequestProperty(SecureConstants.getInstance().USER_AGENT, CHECK_INTERNET_CONNECTION_HEADER_USER_AGENT);
                            connection.setRequestProperty(SecureConstants.getInstance().CONNECTION, CHECK_INTERNET_CONNECTION_HEADER_CONNECTION);
                            connection.setConnectTimeout(1500);
                            connection.connect();
                            internetConnection = connection.getResponseCode() == 204 && connection.getContentLength() == 0;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // For example "ip: false  wifi/3g: true  connection: false   totread: 12345";
                    // handleMessage passes it to the listener as the error text.
                    String connectionDetails = "ip: " + String.valueOf(ipWasChanged)
                            + "  wifi/3g: " + RingtoneApplication.getApplicationInstance().isOnline()
                            + "  connection: " + internetConnection
                            + "   totread: " + totalRead;
                    Object[] result = new Object[2];
                    result[0] = currentlyDownloadedTrack;
                    result[1] = connectionDetails;
                    mLocal.obtainMessage(downloadStatusCode, result).sendToTarget();
                } else {
                    // Statuses from 300 to 399, such as a cancel or lack of space, delete any
                    // MediaStore entry already created; these and 203 are sent with the bare
                    // track.
                    if (downloadStatusCode >= 300) {
                        if (mediaStoreUri != null) {
                            RingtoneApplication.getApplicationInstance().getContentResolver().delete(mediaStoreUri, null, null);
                        }
                    }
                    mLocal.obtainMessage(downloadStatusCode, currentlyDownloadedTrack).sendToTarget();
                }
                // Resets per-track state so the next take starts clean.
                cleanDownloaderThread();
            }
        }

        /**
         * Releases the phone lock for the current track and resets counters, status, cancel id,
         * streams, client and buffer. It is called after each track and from the crash handler,
         * and needs a non-null current track for the lock release.
         */
        private void cleanDownloaderThread() {
            Custom_PhoneLock.getInstance().release(currentlyDownloadedTrack.getLongId());
            totalRead = totalWrite = 0;
            downloadStatusCode = 200;
            canceledDownload = 0;
            try {
                if (httpInputStream != null) {
                    httpInputStream.close();
                    httpInputStream = null;
                }
                // Exceptions from closing the stream or aborting the client are printed and the
                // reset goes on.
                client.abortRequest();
                client = null;
            } catch (Exception e){
                e.printStackTrace();
            }
            outputStream = null;
            // The buffer is dropped here and reallocated for the next track.
            mHttpReadBuffer = null;
            currentlyDownloadedTrack = null;
            System.gc();
        }

        private boolean isExternalStoragePresent() {
            // Decides between 302 and 406 when an output file cannot be opened: mounted storage
            // means 406.
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                return true;
            } else {
                return false;
            }
        }


    }

    /**
     * Progress snapshot carried in 201 messages; handleMessage passes its fields to
     * onDownloadProgressUpdate.
     */
    private class DownloadProgress {
        private RemoteTrack track;
        private long totalWritten;
        private long contentLength;
        private long downloadCurrentTyme;
    }
}
