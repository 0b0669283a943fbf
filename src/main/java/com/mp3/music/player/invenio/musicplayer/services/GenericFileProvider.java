/*
 * Subclasses the AndroidX FileProvider and inherits all its behaviour unchanged.
 */
package com.mp3.music.player.invenio.musicplayer.services;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider{
    public GenericFileProvider() {
    }
}
