/*
 * Wraps the platform MediaPlayer in the CustomPlayer contract. initialize creates the player with
 * a partial wake lock, music audio attributes and error and completion listeners, then binds the
 * audio effects to its session. Callers set a data source and call prepare, whose listener fires
 * the caller's callback when asynchronous preparation ends and then reapplies the effects' speed.
 * Errors and completion are forwarded to the service callback. Most methods call the MediaPlayer
 * without a null check, so they need initialize first.
 */
package com.mp3.music.player.invenio.musicplayer.player;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.mp3.music.player.invenio.AbstractMusicService;
import com.mp3.music.player.invenio.musicplayer.player.audioeffects.DefaultAudioEffects;

import java.io.FileDescriptor;

public class MyNativeMediaPlayer extends CustomPlayer
        implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
    /**
     * Same value the constructor passes to the superclass.
     */
    public static final int ID = 1;
    private MediaPlayer mMediaPlayer;
    /**
     * Last value from the buffering listener set in additionalInit; reset clears it, and it stays
     * 0 if additionalInit never runs.
     */
    private int bufferPercent = 0;

    MyNativeMediaPlayer() {
        super(1);
        audioEffects = new DefaultAudioEffects(this);
    }

    /**
     * The partial wake lock keeps the CPU awake while playing and needs the WAKE_LOCK permission.
     */
    @Override
    public void initialize(AbstractMusicService parent) {
        super.initialize(parent);
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setWakeMode(parent, PowerManager.PARTIAL_WAKE_LOCK);

        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        // AudioAttributes need API 21; older devices get the music stream type instead.
        if(Build.VERSION.SDK_INT > 20)
            mMediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setLegacyStreamType(AudioManager.STREAM_MUSIC).build());
        else
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);


        // Effects attach to the new player's session right after creation.
        audioEffects.init(mMediaPlayer.getAudioSessionId());

    }



    @Override
    public void release() {
        if (mMediaPlayer != null) {
            final MediaPlayer mp = mMediaPlayer;
            mMediaPlayer = null;// ensuring isInitialized() return correct value after this.
            // The player itself is released on a low-priority background thread
            final Runnable mpRelease = () -> {
                if (mp != null) {
                    try {
                        mp.release();
                    } catch (Exception ignored) {

                    }
                }
            };

            Thread thread = new Thread(mpRelease);
            thread.setName("MP release thread");
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
        }
        // Effects are released on the calling thread straight away, even when there was no player.
        this.audioEffects.release();

    }

    @Override
    public void stop() throws Exception {
        mMediaPlayer.stop();

    }

    @Override
    public int getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    @Override
    public boolean isPlaying() throws Exception {
        return mMediaPlayer.isPlaying();
    }

    @Override
    public void start() throws Exception {
        mMediaPlayer.start();
    }

    @Override
    public void pause() throws Exception {
        mMediaPlayer.pause();
    }

    @Override
    public void seekTo(int whereto) {
        mMediaPlayer.seekTo(whereto);
    }

    @Override
    public int getDuration() {
        return mMediaPlayer.getDuration();
    }

    /**
     * Buffer percent is cleared with the player, which returns to idle and needs a new data source
     * before prepare.
     */
    @Override
    public void reset() {
        bufferPercent = 0;
        mMediaPlayer.reset();
    }


    /**
     * Each call replaces the prepared listener; its message carries the name and "MNMP:empty",
     * then the effects reapply their speed. prepareAsync returns at once, and failures arrive
     * through onError.
     */
    @Override
    public void prepare(String name, final Handler.Callback callback) {
        mMediaPlayer.setOnPreparedListener(new CustomOnPreparedListener(name) {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Message msg = new Message();
                msg.obj = new Object[]{this.name, "MNMP:empty"};
                callback.handleMessage(msg);
                audioEffects.setAudioSpeed();
            }
        });
        mMediaPlayer.prepareAsync();
    }


    @Override
    public void setDataSource(String path) throws Exception {
        mMediaPlayer.setDataSource(path);
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws Exception {
        mMediaPlayer.setDataSource(context, uri);
    }

    @Override
    public void setDataSource(FileDescriptor fileDescriptor) throws Exception {
        mMediaPlayer.setDataSource(fileDescriptor);
    }

    /**
     * Registers buffering updates and sets attributes again: API 28 gets only the stream type,
     * other API 21+ versions get attributes without a legacy stream type, and older versions get
     * the stream type.
     */
    @Override
    public void additionalInit() {
        mMediaPlayer.setOnBufferingUpdateListener((mediaPlayer, i) -> bufferPercent = i);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P)
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        else if (Build.VERSION.SDK_INT > 20)
            mMediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        else
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    @Override
    public int getAudioSessionId() {
        return mMediaPlayer.getAudioSessionId();
    }

    @Override
    public int getBufferPercent() {
        return bufferPercent;
    }

    @Override
    public boolean isInitialized() {
        return mMediaPlayer != null;
    }

    @Override
    public void setVolume(float volume_left, float volume_right) {
        mMediaPlayer.setVolume(volume_left, volume_right);
    }

    @Override
    public void applyaux(int eqps) {

    }

    /**
     * PlaybackParams need API 23, so earlier versions ignore the speed; a failing call is printed
     * and ignored.
     */
    @Override
    public void setAudioPlaybackSpeed(float speed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                mMediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returning true marks the error handled, so MediaPlayer does not follow it with onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        serviceCallback.onError();
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        serviceCallback.onCompletion();
    }


    /**
     * Carries the name into the anonymous subclass built in prepare; its own onPrepared does
     * nothing.
     */
    private class CustomOnPreparedListener implements MediaPlayer.OnPreparedListener {
        protected String name;

        CustomOnPreparedListener(String name) {
            this.name = name;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {

        }

    }
}
