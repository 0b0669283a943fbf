/*
 * Plays audio by having native code decode a file into 16-bit PCM chunks and writing them to an
 * Android AudioTrack on a dedicated worker thread. setDataSource stores a path, and prepare starts
 * PlayerThread, which reads that path. The thread loads the file natively, builds the track from
 * the decoded sample rate and channel count, then loops decode-and-write until it is stopped or
 * the decoder returns a negative status. Pause, stop and seek only set fields on the worker, which
 * checks them between chunks. Results go to the callbacks by posting to the main looper, with a
 * StringBuffer debug trail attached to error messages.
 */
package com.mp3.music.player.invenio.musicplayer.player;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.player.audioeffects.FFmpegAudioEffects;
import com.mp3.music.player.invenio.musicplayer.utils.DataLoader;
import com.mp3.music.player.invenio.preferences.ApplicationPrefrences;
import com.mp3.music.player.invenio.utils.Utils;

import java.io.FileDescriptor;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AudioTrackPlayer extends CustomPlayer {
    public static final int ID = 5;
    private static final int STATUS_PAUSE = 1;
    private static final int STATUS_PLAYING = 0;
    private static final int STATUS_STOP = 2;
    /**
     * Size in bytes of the direct buffer the native decoder fills on each call; the decoder
     * returns how many of these bytes are valid.
     */
    private final int BYTE_BUFFER_SIZE = 192000;
    /**
     * Works out to 360,000,000 ms, which is 100 hours; durations above this are stored as -1.
     */
    private final int WRONG_DURATION_VALUE = 100 * 60 * 60 * 1000;
    private int duration;
    private PlayerThread workThread;
    private AudioTrack track;
    private Handler.Callback callback = null;
    private String threadName = "";
    private String path;
    private int sampleRate;
    /**
     * Debug trail of lifecycle events and errors. It is replaced on every setDataSource call and
     * appended to an error message before that message is sent to the callback.
     */
    private StringBuffer sb = new StringBuffer();

    public AudioTrackPlayer() {
        super(ID);
        audioEffects = new FFmpegAudioEffects(this);

    }

    private synchronized native int decodeFile(ByteBuffer buffer, int needSeek);

    private native String getErrorMessage();

    private native int getChannel();

    private native int getPosition();

    private native int getSampleRate();

    private synchronized native String loadFile(String path);

    private synchronized native void releaseContext();

    /**
     * Returns null if no layout is accepted. On success it also stores the track and sample rate
     * in fields that release, pause and the playback-speed setter use.
     */
    AudioTrack createAudioTrack(int sampleRateInHertz, int numberOfChannels) {
        sampleRate = sampleRateInHertz;
        int channelConfig;
        AudioTrack audio = null;
        int channels = numberOfChannels;
        // Falls back to stereo, then mono, when the device rejects the channel layout
        for (int attempt = 0; attempt < 3; attempt++) {
            // Counts of 7 or above 8 keep this stereo default.
            channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
            if (channels == 1) {
                channelConfig = AudioFormat.CHANNEL_OUT_MONO;
            } else if (channels == 2) {
                channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
            } else if (channels == 3) {
                channelConfig = AudioFormat.CHANNEL_OUT_STEREO | AudioFormat.CHANNEL_OUT_FRONT_CENTER;
            } else if (channels == 4) {
                channelConfig = AudioFormat.CHANNEL_OUT_QUAD;
            } else if (channels == 5) {
                channelConfig = AudioFormat.CHANNEL_OUT_QUAD | AudioFormat.CHANNEL_OUT_LOW_FREQUENCY;
            } else if (channels == 6) {
                channelConfig = AudioFormat.CHANNEL_OUT_5POINT1;
            } else if (channels == 8) {
                channelConfig = AudioFormat.CHANNEL_OUT_7POINT1;
            }
            int minBufferSize = AudioTrack.getMinBufferSize(sampleRateInHertz, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
            try {
                audio = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHertz, channelConfig, AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STREAM);
                track = audio;
                sb.append("CAT:").append(sampleRateInHertz).append("___").append(channels).append("___").append(channelConfig).append("___").append(minBufferSize).append(";");
                break;
            } catch (IllegalArgumentException e) {
                if (channels > 2) channels = 2;
                else if (channels > 1) channels = 1;
                else {
                    audio = null;
                    sb.append("WTF:").append(e.getMessage()).append(";");
                    break;
                }
            } catch (Exception e) {
                audio = null;
                sb.append("WTF2:").append(e.getMessage()).append(";");
                break;
            }
        }
        return audio;
    }

    @Override
    protected void additionalInit() {

    }

    /**
     * Clamps implausible lengths: 400,000,000 ms is above the 100-hour limit, so it becomes -1,
     * while 240,000 ms is kept as is.
     */
    void setDuration(int duration) {
        if (duration > WRONG_DURATION_VALUE) {
            this.duration = -1;
        } else {
            this.duration = duration;
        }
    }

    @Override
    protected boolean isInitialized() {
        return true;
    }

    void collectDebug(String data) {
        try {
            sb.append("_").append(data).append(";");
        } catch (OutOfMemoryError e) {
            Utils.printStackTraceOnlyForDebug(e);
        }
    }

    @Override
    protected void release() {
        // Setting STOP and then interrupting ends the worker even while it is blocked in wait()
        // for a pause: the InterruptedException is caught, and the STOP check after it breaks the
        // loop.
        if (workThread != null) {
            workThread.setStatus(STATUS_STOP);
            workThread.interrupt();
            workThread = null;
        }
        if (track != null) {
            track.flush();
            track.release();
            track = null;
        }
        audioEffects.release();
    }

    @Override
    protected void stop() throws Exception {
        Utils.logForDebug("AAA", "stop audio track");
        sb.append("STOP").append(";");

        if (workThread != null) {
            workThread.setStatus(STATUS_STOP);
            workThread.interrupt();
            workThread = null;
        }
        if (track != null) {
            track.stop();
            track.flush();
            track.release();
            track = null;
        }
    }

    @Override
    protected int getBufferPercent() {
        return 100;
    }

    @Override
    protected int getCurrentPosition() {
        // Seek positions reach the worker as position / 1000, and the native position is scaled
        // back up by 1000. So seekTo(75500) passes 75, and the reported position is a multiple of
        // 1000.
        return getPosition() * 1000;
    }

    @Override
    protected boolean isPlaying() throws Exception {
        return track != null && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
    }

    @Override
    protected void start() throws Exception {
        sb.append("START").append(";");
        workThread.setStatus(STATUS_PLAYING);
    }

    @Override
    protected void pause() throws Exception {
        Utils.logForDebug("AAA", "pause track");
        sb.append("PAUSE").append(";");
        // The worker only sees this flag after it finishes decoding its current chunk. The track
        // is paused and flushed at once so that queued audio stops.
        if (workThread != null) workThread.setStatus(STATUS_PAUSE);
        if (track != null) {
            track.pause();
            track.flush();
        }
    }

    @Override
    protected void seekTo(int position) {
        Utils.logForDebug(getClass().getSimpleName(), "POS TO SEEK " + position);
        sb.append("SEEK:").append(position).append(";");
        if (workThread != null) workThread.setSeekPosition(position / 1000);
    }

    @Override
    protected int getDuration() {
        return duration;
    }

    @Override
    public void setVolume(float left, float right) {

    }

    @Override
    protected void reset() {
        if (workThread != null) {
            workThread.setStatus(STATUS_STOP);
            workThread.interrupt();
            workThread = null;
        }
        if (track != null) {
            track.release();
            track = null;
        }
    }

    @Override
    protected void prepare(String name, Handler.Callback callback) {
        this.callback = callback;
        threadName = name;
        workThread = new PlayerThread();
        workThread.start();
    }

    @Override
    protected void setDataSource(String path) throws Exception {
        sb = new StringBuffer();
        sb.append("SDS:").append(path).append("___");
        Utils.logForDebug(getClass().getSimpleName(), "SET PATH " + path);
        if (path.startsWith("file://")) {
            path = path.replace("file://", "");
        }
        this.path = URLDecoder.decode(path, "UTF-8");
        sb.append(this.path).append(";");
    }

    @Override
    protected void setDataSource(Context context, Uri uri) throws Exception {
        sb = new StringBuffer();
        sb.append("SDSU:").append(uri).append("___");
        // On newer API levels the content URI is opened for reading and its descriptor is
        // detached. The path then becomes "pipe:" followed by the descriptor number for the native
        // loader.
        if (Utils.isHigherThenQApi()) {
            this.path = "pipe:" +RingtoneApplication.getApplicationInstance().getContentResolver()
                    .openFileDescriptor(uri, "r").detachFd();
        } else {
            this.path = DataLoader.getPath(uri);
        }
        Utils.logForDebug(getClass().getSimpleName(), "SET URI " + uri+"   "+path);
        sb.append(this.path).append(";");
    }

    @Override
    protected void setDataSource(FileDescriptor fd) throws Exception {
        sb = new StringBuffer();
        sb.append("SDSFD:").append(fd.valid()).append("___");
        // This player always rejects raw descriptors; the debug trail only records whether the
        // descriptor was valid.
        throw new Exception("Can't play from file descriptor.");
    }

    @Override
    protected int getAudioSessionId() {
        return track != null ? track.getAudioSessionId() : -1;
    }


    @Override
    public void setAudioPlaybackSpeed(float speed) {
        // Skipped until createAudioTrack has stored a sample rate. Otherwise the track rate
        // becomes the sample rate times the speed, so 44100 at 1.5 gives 66150.
        if(sampleRate==0)return;
        if (track != null)
            track.setPlaybackRate((int) (sampleRate * speed));
    }

    @Override
    public void applyaux(int auxId) {
        if (track != null)
            track.attachAuxEffect(auxId);
    }

    private class PlayerThread extends Thread {
        /**
         * Starts at 0, which equals STATUS_PLAYING.
         */
        int playingStatus; //Стaтус потока
        //Позиция для перемотки
        int seekPosition = -1;

        @Override
        public void run() {
            ApplicationPrefrences.getInstance().setTrackPathForNativeDebug(path);
            int status;
            String errorMessage = "";
            String er = loadFile(path);
            // A non-empty string from the native loader means the load failed. The LE_, TE_ and
            // RBE_ prefixes mark which stage failed in the final error message.
            if (!er.isEmpty()) {
                errorMessage = "LE_";
            } else if (createAudioTrack(getSampleRate(), getChannel()) == null) {
                errorMessage = "TE_";
            } else {
                duration = getDuration();
                if (duration > WRONG_DURATION_VALUE) {
                    duration = -1;
                }
                status = 0;
                ByteBuffer bbuf = ByteBuffer.allocateDirect(BYTE_BUFFER_SIZE)
                        .order(ByteOrder.nativeOrder());
                synchronized (this) {
                    // Any status other than STOP set before loading finished, including PAUSE, is
                    // overwritten here, so playback begins unless a stop was already requested.
                    if (playingStatus != STATUS_STOP) playingStatus = STATUS_PLAYING;
                }
                while (playingStatus != STATUS_STOP) {
                    // Copies the seek target before decoding. It is cleared afterwards only if it
                    // is unchanged, so a seek requested during the decode is kept for the next
                    // chunk.
                    int seek = seekPosition;
                    status = AudioTrackPlayer.this.decodeFile(bbuf, seek);
                    if (status < 0) {
                        break;
                    }
                    synchronized (this) {
                        if (seekPosition == seek) seekPosition = -1;
                    }
                    // Blocks on the thread's own monitor until setStatus calls notify with PLAYING
                    // or STOP, or until an interrupt arrives.
                    if (playingStatus == STATUS_PAUSE) {
                        synchronized (this) {
                            try {
                                wait();
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                    if (playingStatus == STATUS_STOP) break;
                    String er2 = "";
                    try {
                        er2 = "ST:" + (track != null ? track.getPlayState() : "null");
                        try {
                            // Restarts the track if pause stopped it. The write is retried once if
                            // the track throws IllegalStateException.
                            if (track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING)
                                track.play();
                            track.write(bbuf.array(), 0, status);
                        } catch (IllegalStateException e) {
                            Utils.printStackTraceOnlyForDebug(e);
                            er2 += " ILLEGAL ";
                            track.write(bbuf.array(), 0, status);
                        }
                        // Reusing er as null marks a successful write; any exception instead turns
                        // it into a description that ends the loop after it is reported.
                        er = null;
                    } catch (Exception e) {
                        er = er2 + "_er: " + e.getMessage() + "_" + e.getClass().getSimpleName();
                        Utils.printStackTraceOnlyForDebug(e);
                    }
                    // The callback is set to null after its first use, so only the first written
                    // chunk reports. On success it sends "empty" and starts the audio effects on
                    // the track's session; on failure it sends the debug trail with arg1 set to
                    // 65477.
                    if (callback != null) {
                        String finalEr1 = er;
                        new Handler(Looper.getMainLooper()).post(() -> {
                            if (callback != null) {
                                Message message = new Message();
                                message.obj = new Object[]{threadName, finalEr1 == null ? "empty" : sb.append(finalEr1).toString()};
                                if (finalEr1 != null) {
                                    message.arg1 = 65477;
                                } else {
                                    if (track != null)
                                        audioEffects.init(track.getAudioSessionId());
                                }
                                callback.handleMessage(message);
                                callback = null;
                                sb.append("PS:").append(audioEffects.getSettingsStringForDebug()).append(";");
                            }
                        });
                    }
                    if (er != null) {
                        break;
                    }
                }
                // Only a status of exactly -1 counts as a decode error and adds the native error
                // text. Other negative statuses end playback as a normal completion.
                if (status == -1) {
                    sb.append("ERMSG: ").append(getErrorMessage());
                    errorMessage = "RBE_";
                }
            }
            String finalErrorMessage = errorMessage;
            // The native context is released on every exit path, including load failures and
            // stops.
            releaseContext();
            // Nothing is reported after a stop. Otherwise an empty error message triggers
            // onCompletion, and a failure is sent only if the first-chunk callback has not already
            // used up the callback.
            if (playingStatus != STATUS_STOP) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (finalErrorMessage.isEmpty()) {
                        if (serviceCallback != null) {
                            serviceCallback.onCompletion();
                        }
                    } else if (callback != null) {
                        Message message = new Message();
                        message.obj = new Object[]{threadName, finalErrorMessage + "__" + sb.toString()};
                        message.arg1 = 65477;
                        callback.handleMessage(message);
                        callback = null;
                    }
                });
            }
        }

        /**
         * Устанавливает статус
         */
        public void setStatus(int status) {
            // notify wakes the worker if it is waiting on this monitor because of a pause.
            synchronized (this) {
                playingStatus = status;
                notify();
            }
        }

        public synchronized void setSeekPosition(int seekPosition) {
            this.seekPosition = seekPosition;
        }
    }
}
