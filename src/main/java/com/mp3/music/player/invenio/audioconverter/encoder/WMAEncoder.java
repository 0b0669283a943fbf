/*
 * WMA encoder settings: quality is a bitrate in kbit/s from 24 to 576, recommended 180, sent as
 * "-b:a". No codec argument is given, so the default library stays null and ffmpeg chooses the
 * encoder from the output format.
 */
package com.mp3.music.player.invenio.audioconverter.encoder;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.audioconverter.AudioFormat;

public class WMAEncoder extends AbstractEncoder {

    public static final int ID = AudioFormat.WMA.hashCode();

    private final int CBR_MIN = 24;
    private final int CBR_MAX = 576;
    private final int CBR_RECOMMEND = 180;

    public WMAEncoder() {
        super(ID);
    }

    @Override
    protected String getDefaultEncoder() {
        return null;
    }

    @Override
    public String[] getCommandString() {
        // There is no "-codec:a" pair, so a library set through setLibrary does not reach the
        // command.
        return new String[]{"-hide_banner",
                "-map", "0:a",
                "-map_metadata", "0:g",
                "-b:a", quality + "k",
                "-y"};
    }

    @Override
    public String getExtension() {
        return AudioFormat.WMA.getFormat();
    }

    @Override
    public String getQualityValueByProgress(int progress) {
        // Progress is an offset from 24: 0 gives 24, 156 gives 180 and 552 gives 576.
        quality = CBR_MIN + progress;
        return String.valueOf(quality);
    }

    @Override
    public int getQualityLabelStringId() {
        return R.string.yuiqlta;
    }

    @Override
    public int getRecommendQuality() {
        return CBR_RECOMMEND;
    }

    @Override
    public int getMaxQuality() {
        return CBR_MAX;
    }

    @Override
    public int getMinQuality() {
        return CBR_MIN;
    }
}
