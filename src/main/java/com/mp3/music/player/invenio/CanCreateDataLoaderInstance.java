/*
 * Empty marker type for the caller passed to setDataLoaderInstance.
 */
package com.mp3.music.player.invenio;

public interface CanCreateDataLoaderInstance {
}
