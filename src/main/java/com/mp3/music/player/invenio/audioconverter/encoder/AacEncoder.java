/*
 * AAC encoder settings. It builds ffmpeg arguments that keep the first input's audio and global
 * metadata, encode with the selected library at a constant bitrate, and overwrite the output,
 * which gets the m4a extension. Quality holds a bitrate in kbit/s from 45 to 320, with 256
 * recommended.
 */
package com.mp3.music.player.invenio.audioconverter.encoder;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.audioconverter.AudioFormat;

public class AacEncoder extends AbstractEncoder {
    public static final int ID = AudioFormat.AAC.hashCode();

    private final String ENCODER_AAC = "aac";
    private final int CBR_MIN = 45;
    private final int CBR_MAX = 320;
    private final int CBR_RECOMMEND = 256;

    public AacEncoder() {
        super(ID);
    }

    @Override
    protected String getDefaultEncoder() {
        return ENCODER_AAC;
    }

    @Override
    public String[] getCommandString() {
        // Quality is written with a "k" suffix, so 256 gives "-b:a 256k".
        return new String[]{"-hide_banner",
                "-map", "0:a",
                "-map_metadata", "0:g",
                "-codec:a", library,
                "-b:a", quality + "k",
                "-y"};
    }

    @Override
    public String getExtension() {
        return "m4a";
    }

    @Override
    public String getQualityValueByProgress(int progress) {
        // Progress is an offset from CBR_MIN: 0 gives 45 and 275 gives 320, and the stored quality
        // is updated as a side effect.
        quality = progress + CBR_MIN;
        return String.valueOf(quality);
    }

    @Override
    public int getQualityLabelStringId() {
        return R.string.yuiqlta;
    }

    @Override
    public int getMaxQuality() {
        return CBR_MAX;
    }

    @Override
    public int getMinQuality() {
        return CBR_MIN;
    }

    @Override
    public int getRecommendQuality() {
        return CBR_RECOMMEND;
    }
}
