/*
 * Gives the music service one object for playback, whichever engine is behind it. initialize picks
 * an engine by id, falls back from the AudioTrack player when its library is missing, and binds
 * the engine to the service. Almost every other method forwards to the current engine. stop and
 * isPlaying instead turn engine exceptions into a boolean.
 */
package com.mp3.music.player.invenio.musicplayer.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.mp3.music.player.invenio.AbstractMusicService;
import com.mp3.music.player.invenio.musicplayer.player.audioeffects.AudioEffects;
import com.mp3.music.player.invenio.utils.LoadLibrary;

import java.io.FileDescriptor;

/**
 * The service's handle on its playback engine: initialize(id) builds a new engine, 1 the platform
 * MediaPlayer, 2 ExoPlayer, 5 the AudioTrack player (which needs the native play2 library, and
 * gives way to ExoPlayer without it). Data-source and start/pause exceptions reach the service
 * unchanged, since it sorts them by kind and message.
 */
public class MediaPlayerWrapper {
    private final AbstractMusicService service;
    private CustomPlayer player;
    /**
     * Stays -1 until initialize runs, and keeps the last engine's id after release.
     */
    private int id = -1;
    /**
     * Cleared by release; isPlaying reports false while this is false.
     */
    private boolean initialized;

    public MediaPlayerWrapper(AbstractMusicService service) {
        this.service = service;
    }

    /**
     * For example, initialize(5) on a device without play2 becomes id 2 and builds the ExoPlayer
     * engine. Any id that is neither 5 nor 2 builds the platform MediaPlayer engine. The engine's
     * own id is stored afterwards, so getId reflects the fallback.
     */
    public void initialize(int id) {
        if (id == AudioTrackPlayer.ID && !LoadLibrary.getInstance().isLibAvailable("play2"))
            id = MyExoPlayer.ID;
        if (id == AudioTrackPlayer.ID)
            player = new AudioTrackPlayer();
        else if (id == MyExoPlayer.ID)
            player = new MyExoPlayer();
        else
            player = new MyNativeMediaPlayer();
        this.id = player.getId();
        player.initialize(service);
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** The current or last engine's id; -1 before the first. */
    public int getId() {
        return id;
    }

    public boolean isUseExoPlayer() {
        return id == MyExoPlayer.ID;
    }

    public boolean isUseNativePlayer() {
        return id == MyNativeMediaPlayer.ID;
    }

    public boolean isUseAudioTrackPlayer() {
        return id == AudioTrackPlayer.ID;
    }

    public void release() {
        // The flag makes a second release a no-op, so the engine is released at most once.
        if (initialized) {
            initialized = false;
            player.release();
        }
    }

    /** Stops playback; true only when the engine failed to stop. */
    public boolean stop() {
        // Any exception counts as a failure, including a NullPointerException when no engine was
        // ever built.
        try {
            player.stop();
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    public boolean isPlaying() {
        try {
            // The flag is checked first, so this is false without touching the engine before
            // initialize or after release.
            return initialized && player.isPlaying();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The forwarding methods below need initialize to have run at least once, since player is null
     * until then.
     */
    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public int getDuration() {
        return player.getDuration();
    }

    public void start() throws Exception {
        player.start();
    }

    public void pause() throws Exception {
        player.pause();
    }

    public void seekTo(int position) {
        player.seekTo(position);
    }

    public void reset() {
        player.reset();
    }

    public void setDataSource(String path) throws Exception {
        player.setDataSource(path);
    }

    public void setDataSource(Context context, Uri uri) throws Exception {
        player.setDataSource(context, uri);
    }

    public void setDataSource(FileDescriptor fileDescriptor) throws Exception {
        player.setDataSource(fileDescriptor);
    }

    public void prepare(String requestId, Handler.Callback callback) {
        player.prepare(requestId, callback);
    }

    public AudioEffects getAudioEffects() {
        // The only accessor that checks for a missing engine.
        return player == null ? null : player.getAudioEffects();
    }

    public void additionalInit() {
        player.additionalInit();
    }

    public int getBufferPercent() {
        return player.getBufferPercent();
    }
}
