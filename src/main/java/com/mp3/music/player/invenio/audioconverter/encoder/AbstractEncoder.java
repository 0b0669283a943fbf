/*
 * Base for the per-format encoder settings: it holds the chosen ffmpeg library and an integer
 * quality whose meaning each subclass defines, and declares the range, label and command-building
 * hooks.
 */
package com.mp3.music.player.invenio.audioconverter.encoder;

public abstract class AbstractEncoder {

    protected final String TAG = this.getClass().getSimpleName();

    public int ID;

    int quality;

    String library;

    AbstractEncoder(int id) {
        this.ID = id;
        // Calls overridable methods during construction, before subclass field initialisers run;
        // library is set first because MP3Encoder.getRecommendQuality switches on it.
        library = getDefaultEncoder();
        quality = getRecommendQuality();
    }

    public void setLibrary(String library) {
        this.library = library;
        // Changing the library resets quality to that library's recommended value, because ranges
        // differ per library.
        quality = getRecommendQuality();
    }

    public int getQuality() {
        return quality;
    }

    public String getLibrary() {
        return library;
    }

    public abstract String[] getCommandString();

    public abstract String getExtension();

    public abstract String getQualityValueByProgress(int quality);

    public abstract int getQualityLabelStringId();

    public abstract int getMaxQuality();

    public abstract int getMinQuality();

    public abstract int getRecommendQuality();

    protected abstract String getDefaultEncoder();
}
