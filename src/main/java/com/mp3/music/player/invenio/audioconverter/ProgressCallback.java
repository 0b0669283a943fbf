/*
 * Receives a converter's progress value together with its text.
 */
package com.mp3.music.player.invenio.audioconverter;

public interface ProgressCallback {
    public void onProgress(float progress, String progressText);
}
