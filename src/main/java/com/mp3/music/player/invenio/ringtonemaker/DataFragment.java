/*
 * Retained fragment that keeps a loaded SoundFile, the save parameters and a single lazily built
 * MediaPlayer across activity recreation. getMediaPlayer creates the player on first call and
 * prepares it asynchronously. It reads either a content Uri built from id or the file path, so the
 * matching source setter must be called before it. Readiness is reported through the static
 * isPrepared flag, which onPrepared sets and resetMediaPlayer clears.
 */
package com.mp3.music.player.invenio.ringtonemaker;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.ringtonemaker.Waveform.soundfile.SoundFile;
import com.mp3.music.player.invenio.utils.Utils;

import java.io.IOException;

public class DataFragment extends Fragment implements MediaPlayer.OnPreparedListener {
    private SoundFile soundFile;
    private MediaPlayer mp;
    private String path;
    private long id;
    /**
     * Static, so it is shared by every instance; it is reset to false by resetMediaPlayer but
     * not by onDestroy.
     */
    public static boolean isPrepared;
    private Uri uri;
    private String outPath;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps soundFile and mp across configuration changes instead of
        // rebuilding them.
        setRetainInstance(true);
    }
    public void setData(SoundFile s) {
        soundFile = s;
    }
    public SoundFile getSoundFile() {
        return soundFile;
    }


    public void setMediaPlayerSource(String path) {
        this.path = path;
    }

    public void setMediaPlayerSource(long id) {
        this.id = id;
    }
    public MediaPlayer getMediaPlayer() {
        // The source is read only when the player is first built. Changing path or id later has no
        // effect until resetMediaPlayer drops the player.
        if (mp == null) {
            mp = new MediaPlayer();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mp.setAudioAttributes(
                        new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .build()
                );
            } else {
                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
            try {
                // Utils.isHigherThenQApi decides whether id or path is used, so only the setter
                // for that case matters.
                if (Utils.isHigherThenQApi()) {
                    mp.setDataSource(RingtoneApplication.getApplicationInstance(), Utils.getUri(id));
                } else {
                    mp.setDataSource(path);
                }
                mp.setOnPreparedListener(this);
                // prepareAsync returns at once, so callers must check isPrepared before starting
                // playback. On an IOException the player is still returned, unprepared.
                mp.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return mp;
    }
    @Override
    public void onDestroy() {
        soundFile = null;
        if (mp != null) {
            mp.release();
            mp = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        isPrepared = true;
    }

    public static boolean isPrepared() {
        return isPrepared;
    }

    public void saveParameters(Uri uri, String outPath) {
        this.uri = uri;
        this.outPath = outPath;
    }
    public Uri getUri() {
        return uri;
    }
    public String getOutPath() {
        return outPath;
    }
    /**
     * reset then release frees the player, and the next getMediaPlayer builds a fresh one from the
     * current source. isPrepared is cleared only when a player existed.
     */
    public void resetMediaPlayer() {
        if (mp != null) {
            mp.reset();
            mp.release();
            mp = null;
            isPrepared = false;
        }
    }
}
