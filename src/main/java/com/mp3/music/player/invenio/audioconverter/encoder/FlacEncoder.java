/*
 * FLAC encoder settings: quality is the compression level, 0 to 12 with 5 recommended, passed to
 * ffmpeg with the flac codec, while the extension comes from AudioFormat.FLAC.
 */
package com.mp3.music.player.invenio.audioconverter.encoder;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.audioconverter.AudioFormat;

public class FlacEncoder extends AbstractEncoder {
    public static final int ID = AudioFormat.FLAC.hashCode();

    private final String ENCODE_FLAC = "flac";

    public FlacEncoder() {
        super(ID);
    }

    @Override
    protected String getDefaultEncoder() {
        return ENCODE_FLAC;
    }

    @Override
    public String[] getCommandString() {
        // Unlike the bitrate encoders, quality is passed unchanged, so 5 gives "-compression_level
        // 5".
        return new String[]{"-hide_banner",
                "-map", "0:a",
                "-map_metadata", "0:g",
                "-codec:a", library,
                "-compression_level", String.valueOf(quality),
                "-y"};
    }

    @Override
    public String getExtension() {
        return AudioFormat.FLAC.getFormat();
    }

    @Override
    public String getQualityValueByProgress(int quality) {
        // Progress maps one to one onto the level, with no clamping to 0..12.
        this.quality = quality;
        return String.valueOf(quality);
    }

    @Override
    public int getQualityLabelStringId() {
        return R.string.serevlpenmcoli_os;
    }

    @Override
    public int getRecommendQuality() {
        return 5;
    }

    @Override
    public int getMaxQuality() {
        return 12;
    }

    @Override
    public int getMinQuality() {
        return 0;
    }
}
