/*
 * MP3 encoder settings for two libraries whose quality scales differ. For libmp3lame, quality is
 * an index from 0 to 9 sent as "-q:a" 9 minus quality, so a higher index means better output. For
 * libshine, it indexes SHINE_CBR and is sent as a constant bitrate. Range, recommended value,
 * label and getQuality all switch on the current library, and setLibrary resets quality, so the
 * library should be chosen before getQualityValueByProgress sets quality.
 */
package com.mp3.music.player.invenio.audioconverter.encoder;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.audioconverter.AudioFormat;

import libffmpeg.CpuArchHelper;

public class MP3Encoder extends AbstractEncoder {

    public static final int ID = AudioFormat.MP3.hashCode();
    private final static String ENCODER_LIBSHINE = "libshine";
    private final static String ENCODER_LIBMP3LAME = "libmp3lame";

    /**
     * Ten bitrate ranges indexed by lame's -q:a value, 9 - quality; index 0 gives "220-260".
     */
    private final String[] libMp3LameQuality = new String[]{"220-260", "190-250", "170-210", "150-195", "140-185", "120-150", "100-130", "80-120", "70-105", "45-85"};
    /**
     * Constant bitrates in kbit/s for libshine, indexed by quality 0 to 3.
     */
    private final int[] SHINE_CBR = new int[]{128, 160, 256, 320};

    public MP3Encoder() {
        super(ID);
    }

    public static String[] librariesNames() {
        RingtoneApplication application = RingtoneApplication.getApplicationInstance();
        return new String[]{application.getCustomString(R.string.eibllm3apm), application.getCustomString(R.string.ihenlbis)};
    }

    public static String getLibrary(int index) {
        // shine is never used on arm64-v8a
        if (new CpuArchHelper().isArm64v8a()) {
            return ENCODER_LIBMP3LAME;
        } else {
            // Index 0 selects libmp3lame and any other index selects libshine.
            return (index == 0) ? ENCODER_LIBMP3LAME : ENCODER_LIBSHINE;
        }
    }

    @Override
    protected String getDefaultEncoder() {
        return ENCODER_LIBMP3LAME;
    }

    @Override
    public String[] getCommandString() {
        // Library names other than libshine fall through to the libmp3lame arguments.
        switch (library) {
            case ENCODER_LIBMP3LAME:
            default:
                // Quality 9 gives "-q:a 0" and quality 0 gives "-q:a 9".
                return new String[]{"-hide_banner",
                        "-map", "0:a",
                        "-map_metadata", "0:g",
                        "-codec:a", library,
                        "-q:a", String.valueOf(9 - quality),
                        "-y"};
            case ENCODER_LIBSHINE:
                // quality must be 0 to 3 here or the SHINE_CBR lookup throws; quality 2 gives
                // "-b:a 256k".
                return new String[]{"-hide_banner",
                        "-map", "0:a",
                        "-map_metadata", "0:g",
                        "-codec:a", library,
                        "-b:a", SHINE_CBR[quality] + "k",
                        "-y"};
        }
    }

    @Override
    public String getExtension() {
        return AudioFormat.MP3.getFormat();
    }

    @Override
    public int getQualityLabelStringId() {
        return R.string.yuiqlta;
    }

    @Override
    public int getRecommendQuality() {
        // Recommended is 9, sent as "-q:a 0", for libmp3lame and 2, 256 kbit/s, for libshine.
        switch (library) {
            case ENCODER_LIBMP3LAME:
            default:
                return getMaxQuality();
            case ENCODER_LIBSHINE:
                return 2;
        }
    }


    @Override
    public int getMaxQuality() {
        switch (library) {
            case ENCODER_LIBMP3LAME:
            default:
                return 9;
            case ENCODER_LIBSHINE:
                return 3;
        }
    }

    @Override
    public int getMinQuality() {
        switch (library) {
            case ENCODER_LIBMP3LAME:
            case ENCODER_LIBSHINE:
            default:
                return 0;
        }
    }

    @Override
    public String getQualityValueByProgress(int progress) {
        switch (library) {
            case ENCODER_LIBMP3LAME:
            default:
                // Progress 0 gives quality 0, "-q:a 9", and libMp3LameQuality[9] is "45-85".
                quality = progress;
                // Returns the bitrate range label for the chosen setting rather than a number.
                return libMp3LameQuality[9 - quality];
            case ENCODER_LIBSHINE:
                quality = progress;
                // For libshine the label is the bitrate itself, e.g. progress 3 gives "320".
                return String.valueOf(SHINE_CBR[quality]);
        }
    }

    @Override
    public int getQuality() {
        // Returns the value as written into the command, the "-q:a" level for libmp3lame or kbit/s
        // for libshine, not the stored index.
        switch (library) {
            case ENCODER_LIBMP3LAME:
                return 9 - quality;
            case ENCODER_LIBSHINE:
                return SHINE_CBR[quality];
        }
        // Reached for any other library name, which getCommandString would treat as libmp3lame.
        return 0;
    }

}
