/*
 * Defines the contract every playback engine fulfils for MediaPlayerWrapper. An engine keeps a
 * fixed numeric id that the wrapper uses to tell engines apart. It also holds the service given to
 * initialize, which it uses for callbacks. The wrapper calls initialize right after construction,
 * so serviceCallback is null only before that call. The abstract operations mirror the platform
 * MediaPlayer's lifecycle of data source, then prepare, then start, pause, seek and stop. Several
 * of them throw checked exceptions that the wrapper lets through.
 */
package com.mp3.music.player.invenio.musicplayer.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.mp3.music.player.invenio.AbstractMusicService;
import com.mp3.music.player.invenio.musicplayer.player.audioeffects.AudioEffects;

import java.io.FileDescriptor;

/**
 * Base of the playback engines that MediaPlayerWrapper drives: the platform MediaPlayer (1),
 * ExoPlayer (2) and the native AudioTrack player (5). An engine reports the end of a track and
 * errors to the service, and prepare calls back once with msg.obj = {requestId, text} and
 * msg.arg1 != 0 on failure.
 */
public abstract class CustomPlayer implements AudioEffectCallback {
    /**
     * Set once by the constructor, so an engine's id never changes.
     */
    private final int id;
    protected AudioEffects audioEffects;
    protected AbstractMusicService serviceCallback;

    protected CustomPlayer(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void initialize(AbstractMusicService parent) {
        serviceCallback = parent;
    }

    /**
     * Package-private; MediaPlayerWrapper exposes this to the rest of the app and treats a missing
     * engine as null.
     */
    AudioEffects getAudioEffects() {
        return audioEffects;
    }

    protected abstract void additionalInit();

    protected abstract boolean isInitialized();

    protected abstract void release();

    protected abstract void stop() throws Exception;

    protected abstract int getBufferPercent();

    protected abstract int getCurrentPosition();

    protected abstract boolean isPlaying() throws Exception;

    protected abstract void start() throws Exception;

    protected abstract void pause() throws Exception;

    protected abstract void seekTo(int position);

    protected abstract int getDuration();

    protected abstract void reset();

    /**
     * requestId travels back in msg.obj, so the caller can tell which prepare request a callback
     * answers.
     */
    protected abstract void prepare(String requestId, Handler.Callback callback);

    protected abstract void setDataSource(String path) throws Exception;

    protected abstract void setDataSource(Context context, Uri uri) throws Exception;

    protected abstract void setDataSource(FileDescriptor fileDescriptor) throws Exception;

    protected abstract int getAudioSessionId();
}
