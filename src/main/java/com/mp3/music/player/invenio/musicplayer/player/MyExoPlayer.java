/*
 * Adapts an ExoPlayer instance to the CustomPlayer contract the music service drives. initialize
 * builds the player on the main looper with a custom audio processor, music audio attributes and
 * two listeners. setDataSource turns a path or Uri into a progressive media source, and prepare
 * hands that source to the player while storing a one-shot callback. Reaching READY fires the
 * stored callback, ENDED reports completion, and errors go to the pending callback or to the
 * service. A StringBuilder trail of short markers grows throughout and is sent as a debug report
 * on playback errors and on the first load error of each data source.
 */
package com.mp3.music.player.invenio.musicplayer.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.audio.AudioProcessor;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.mp3.music.player.invenio.AbstractMusicService;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.player.audioeffects.DefaultAudioEffects;
import com.mp3.music.player.invenio.utils.Utils;
import com.mp3.music.player.invenio.web.debug.DebugInfoSender;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;

public class MyExoPlayer extends CustomPlayer {
    /**
     * Same value the no-argument constructor passes to the superclass.
     */
    public final static int ID = 2;
    private SimpleExoPlayer exoPlayer;
    private DefaultDataSourceFactory dataSourceFactory;
    private MediaSource mediaSource;
    /**
     * Trail of short markers (digits, letters and prefixed values) recording setup and data-source
     * steps; it is created in initialize, so release and setDataSource need initialize to have run
     * first.
     */
    private StringBuilder debugger;
    /**
     * Created in initialize and handed to the renderers factory as the only audio processor, so
     * setVolume reaches the audio through it.
     */
    private CustomAudioProcessor audioProcessor;
    /**
     * One-shot callback from prepare, cleared after the first READY state or error; errors
     * arriving while it is null go to the service instead.
     */
    private Handler.Callback callback = null;
    /**
     * Echoed back as the first element of every message object built for the callback.
     */
    private String threadName = "";
    /**
     * Load errors recorded since the last setDataSource or initialize; onLoadError acts only while
     * this is zero, so at most one report per data source.
     */
    private int loadErrorEvent = 0;

    /**
     * Uses id 2 and creates effects bound to this player; they get a session only in initialize.
     */
    MyExoPlayer() {
        super(2);
        audioEffects = new DefaultAudioEffects(this);
    }

    /**
     * Takes the id from the caller instead of 2 and logs it.
     */
    MyExoPlayer(int id) {
        super(id);
        audioEffects = new DefaultAudioEffects(this);
        Utils.logForDebug(getClass().getSimpleName(), ">>> ID " + id);
    }

    /**
     * Rebuilds everything on each call: any earlier player is released, the trail and load-error
     * count are reset, then the player, data source factory, audio attributes, effects and
     * listeners are set up in that order.
     */
    @Override
    public void initialize(AbstractMusicService parent) {
        super.initialize(parent);
        debugger = new StringBuilder();
        loadErrorEvent = 0;

        debugger.append("1");
        // A second initialize without release would otherwise leave the earlier player holding its
        // resources.
        if (exoPlayer != null) {
            debugger.append("2");
            exoPlayer.release();
        }

        debugger.append("3");
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(parent, trackSelectionFactory);
        debugger.append("4");
        audioProcessor = new CustomAudioProcessor();
        debugger.append("5");

        // The load control is built but not passed to the player
        final DefaultAllocator allocator = new DefaultAllocator(true, 65536);
        new DefaultLoadControl.Builder()
                .setAllocator(allocator)
                .setBufferDurationsMs(900 * 10000, 1800 * 10000,
                        2500, 5000)
                .setPrioritizeTimeOverSizeThresholds(true)
                .setTargetBufferBytes(-1)
                .createDefaultLoadControl();

        // The anonymous factory overrides buildAudioProcessors so the custom processor is the
        // whole audio chain, appending marker A when renderers are built; with the main looper
        // set, listener callbacks arrive on the main thread.
        exoPlayer = new SimpleExoPlayer.Builder(parent,
                new CustomDefaultRenderersFactory(parent) {
                    @Override
                    protected AudioProcessor[] buildAudioProcessors() {
                        MyExoPlayer.this.debugger.append("A");
                        return new AudioProcessor[]{MyExoPlayer.this.audioProcessor};
                    }

                }.setExtensionRendererMode(getExtensionMode()))
                .setTrackSelector(trackSelector).setLooper(Looper.getMainLooper()).build();
        // User agent comes from the package name; this factory is what createMediaSource uses for
        // both file and parsed Uris.
        dataSourceFactory = new DefaultDataSourceFactory(parent,
                Util.getUserAgent(parent, parent.getPackageName()));
        debugger.append("6");

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(C.CONTENT_TYPE_MUSIC)
                .setUsage(C.USAGE_MEDIA)
                .build();

        // Passing false leaves audio focus handling to the rest of the app rather than to
        // ExoPlayer.
        exoPlayer.setAudioAttributes(audioAttributes, false);
        // ExoPlayer 2.14 reports no session id change for the id it starts with, so the effects
        // are attached to that session here.
        audioEffects.release();
        audioEffects.init(exoPlayer.getAudioSessionId());
        exoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // READY recurs after seeks and rebuffering, but the callback is nulled on the
                // first, so it fires once per prepare.
                switch (playbackState) {
                    case Player.STATE_READY:
                        if (callback != null) {
                            Message msg = new Message();
                            // The second element "empty" marks success, where the error path puts
                            // the error text.
                            msg.obj = new Object[]{threadName, "empty"};
                            callback.handleMessage(msg);
                            callback = null;
                        }
                        break;

                    case Player.STATE_ENDED:
                        // Completion goes to the service regardless of any pending prepare
                        // callback.
                        serviceCallback.onCompletion();
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Error message and class name are added to the trail before it is logged.
                debugger.append("B:").append(error.getMessage()).append("|").
                        append(error.getClass().getName()).append("|");

                Utils.logForDebug(getClass().getSimpleName(), debugger.toString());
                // While a prepare is pending, the error goes to its callback as
                // "message-_-ClassName" with arg1 set to a fixed code; otherwise the trail is sent
                // as a debug report and the service is told.
                if (callback != null) {
                    Message msg = new Message();
                    msg.obj = new Object[]{threadName,
                            error.getMessage() + "-_-" + error.getClass().getSimpleName()};
                    msg.arg1 = 65464;
                    callback.handleMessage(msg);
                    callback = null;
                } else {
                    DebugInfoSender debugInfoSender = new DebugInfoSender();
                    debugInfoSender.sendDebugMessage(250, getId() + "___" + debugger.toString());
                    serviceCallback.onError();
                }
            }
        });

        exoPlayer.addAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onAudioSessionIdChanged(EventTime eventTime, int audioSessionId) {
                // Each new session id is recorded in the trail.
                debugger.append("C:").append(audioSessionId).append("|");

                int tempSessionId = audioSessionId;
                // Effects are torn down and rebuilt on the new session; if that throws, the trace
                // is printed and the notification is stopped.
                try {
                    MyExoPlayer.this.audioEffects.release();
                    MyExoPlayer.this.audioEffects.init(tempSessionId);
                } catch (Exception e) {
                    e.printStackTrace();
                    RingtoneApplication.getApplicationInstance().
                            getMusicServiceHelper().stopNotification();
                }

            }

            // Only the first load error after a new data source is reported
            @Override
            public void onLoadError(EventTime eventTime
                    , LoadEventInfo loadEventInfo
                    , MediaLoadData mediaLoadData
                    , IOException error
                    , boolean wasCanceled) {
                // Example: two errors on one source, where the first appends details and raises
                // the count to 1 and the second is skipped until setDataSource resets it.
                if (loadErrorEvent == 0) {
                    debugger.append("onloaderr: ").append(mediaLoadData.dataType).append("|");
                    debugger.append(mediaLoadData.trackType).append("|");
                    debugger.append(mediaLoadData.trackFormat).append("|");
                    debugger.append("e:").append(error.getClass().getSimpleName()).append("|");
                    debugger.append(error.getMessage()).append("|");
                    debugger.append("wc:").append(wasCanceled).append("|");
                    boolean bypass = false;
                    if (error.getMessage() != null) {
                        String message = error.getMessage();
                        // Errors whose message contains SSL or SocketTimeoutException stay in the
                        // trail and are counted, but no report is sent.
                        if (message.contains("SSL") || message.contains("SocketTimeoutException")) {
                            bypass = true;

                        }

                    }
                    if (!bypass) {
                        DebugInfoSender debugInfoSender = new DebugInfoSender();
                        debugInfoSender.sendDebugMessage(250, getId() + "___" + debugger.toString());
                    }

                    // Counted whether or not a report went out.
                    ++loadErrorEvent;
                }
            }
        });

    }


    /**
     * Drops the player and references so isInitialized returns false, and releases the effects; a
     * later initialize starts a fresh trail.
     */
    @Override
    public void release() {
        debugger.append("release");
        if (exoPlayer != null) {
            debugger.append("7");
            exoPlayer.release();
        }
        audioEffects.release();
        debugger.append("8");
        dataSourceFactory = null;
        mediaSource = null;
        serviceCallback = null;
        exoPlayer = null;

    }

    /**
     * stop(true) also resets the player, so prepare must pass the media source again before
     * playback.
     */
    @Override
    public void stop() throws Exception {
        if (isInitialized())
            exoPlayer.stop(true);
    }

    /**
     * Millisecond position narrowed from long to int; 0 once released.
     */
    @Override
    public int getCurrentPosition() {
        if (isInitialized())
            return (int) exoPlayer.getCurrentPosition();
        return 0;
    }

    /**
     * Counts buffering as playing: true when play-when-ready is set and the state is BUFFERING or
     * READY.
     */
    @Override
    public boolean isPlaying() throws Exception {
        return exoPlayer != null && exoPlayer.getPlaybackState() != Player.STATE_ENDED &&
                exoPlayer.getPlaybackState() != Player.STATE_IDLE &&
                exoPlayer.getPlayWhenReady();
    }

    /**
     * Playback starts as soon as the player is READY; no effect once released.
     */
    @Override
    public void start() throws Exception {
        if (isInitialized())
            exoPlayer.setPlayWhenReady(true);
    }

    @Override
    public void pause() throws Exception {
        if (isInitialized())
            exoPlayer.setPlayWhenReady(false);
    }

    @Override
    public void seekTo(int whereto) {
        if (isInitialized())
            exoPlayer.seekTo(whereto);
    }

    /**
     * TIME_UNSET, reported while the duration is unknown, becomes 0, as does a released player.
     */
    @Override
    public int getDuration() {
        if (isInitialized() && exoPlayer.getDuration() != C.TIME_UNSET)
            return (int) exoPlayer.getDuration();
        return 0;
    }

    /**
     * Has no isInitialized check; after release the resulting exception is caught and printed.
     */
    @Override
    public void reset() {
        try {
            exoPlayer.stop(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must follow setDataSource; callback and name are stored before preparing so the listener
     * sees them when READY or an error arrives.
     */
    @Override
    public void prepare(String threadName, Handler.Callback callback) {
        this.callback = callback;
        this.threadName = threadName;
        exoPlayer.prepare(mediaSource);

    }

    /**
     * Notes the uri and current song KIND in the trail, or the lookup's exception message, and
     * resets the load-error count; "/storage/emulated/0/a.mp3" becomes a file Uri, while anything
     * else is parsed as a Uri string.
     */
    @Override
    public void setDataSource(final String uri) throws Exception {
        try {
            debugger.append("s1:").append(uri).append("|--").
                    append(RingtoneApplication.getApplicationInstance().
                            getMusicServiceHelper().getSong().KIND).append("-|");
        } catch (Exception e) {
            debugger.append("s1:").append(uri).append("|").append(e.getMessage());
        }
        loadErrorEvent = 0;
        if (uri.startsWith("/storage")) {
            mediaSource = createMediaSource(Uri.fromFile(new File(uri)));
        } else {
            mediaSource = createMediaSource(Uri.parse(uri));
        }
    }

    /**
     * Same as the string form but without the /storage check; the context is not used.
     */
    @Override
    public void setDataSource(final Context context, final Uri uri) throws Exception {
        try {
            debugger.append("s2:").append(uri).append("|--").
                    append(RingtoneApplication.getApplicationInstance().
                            getMusicServiceHelper().getSong().KIND).append("-|");
        } catch (Exception e) {
            debugger.append("s2:").append(uri).append("|").append(e.getMessage());
        }
        loadErrorEvent = 0;
        mediaSource = createMediaSource(uri);
    }

    /**
     * Single-file progressive source over the factory built in initialize, so initialize must come
     * first.
     */
    private MediaSource createMediaSource(final Uri uri) {
        return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
    }

    /**
     * Always throws after noting s3, so this player accepts only paths and Uris.
     */
    @Override
    public void setDataSource(final FileDescriptor fileDescriptor) throws Exception {
        debugger.append("s3|");
        throw new Exception("Can't play from file descriptor");
    }

    @Override
    public void additionalInit() {
    }

    /**
     * Reads the player directly and needs initialize first.
     */
    @Override
    public int getAudioSessionId() {

        return exoPlayer.getAudioSessionId();

    }

    /**
     * Percent buffered, 0 once released; each call also logs it with the buffered position.
     */
    @Override
    public int getBufferPercent() {
        if (isInitialized()) {
            Utils.logForDebug(getClass().getSimpleName(), "BUFFER " + exoPlayer.getBufferedPercentage() + "   " + exoPlayer.getBufferedPosition());
            return exoPlayer.getBufferedPercentage();
        }
        return 0;
    }

    @Override
    public boolean isInitialized() {
        return exoPlayer != null;
    }

    /**
     * Left and right gains go to the custom processor, not to the player's volume.
     */
    @Override
    public void setVolume(float volume_left, float volume_right) {
        audioProcessor.setChannelVolume(new float[]{volume_left, volume_right});
    }

    /**
     * Extension renderers are off; subclasses may override to change the mode given to the
     * renderers factory.
     */
    protected int getExtensionMode() {
        return DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF;

    }

    /**
     * Changes speed only; this PlaybackParameters constructor keeps pitch at 1.
     */
    @Override
    public void setAudioPlaybackSpeed(float speed) {
        if (isInitialized()) {
            PlaybackParameters param = new PlaybackParameters(speed);
            exoPlayer.setPlaybackParameters(param);
        }

    }

    @Override
    public void applyaux(int eqps) {

    }


}
