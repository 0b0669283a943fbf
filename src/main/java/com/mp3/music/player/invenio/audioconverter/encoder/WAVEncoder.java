/*
 * WAV encoder settings with no codec argument: getDefaultEncoder returns null, and the command
 * only maps audio and global metadata and overwrites, so ffmpeg chooses the codec from the output
 * format.
 */
package com.mp3.music.player.invenio.audioconverter.encoder;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.audioconverter.AudioFormat;

public class WAVEncoder extends AbstractEncoder {
    public static final int ID = AudioFormat.WAV.hashCode();

    public WAVEncoder() {
        super(ID);
    }

    @Override
    protected String getDefaultEncoder() {
        return null;
    }

    @Override
    public String[] getCommandString() {
        // Quality, though tracked from 0 to 8 with 1 recommended, does not appear in these
        // arguments.
        return new String[]{"-hide_banner",
                "-map",
                "0:a",
                "-map_metadata", "0:g",
                "-y"};
    }

    @Override
    public String getExtension() {
        return AudioFormat.WAV.getFormat();
    }

    @Override
    public String getQualityValueByProgress(int quality) {
        // Stores progress unchanged and echoes it back as text.
        this.quality = quality;
        return String.valueOf(this.quality);
    }

    @Override
    public int getQualityLabelStringId() {
        return R.string.serevlpenmcoli_os;
    }

    @Override
    public int getRecommendQuality() {
        return 1;
    }

    @Override
    public int getMaxQuality() {
        return 8;
    }

    @Override
    public int getMinQuality() {
        return 0;
    }
}
